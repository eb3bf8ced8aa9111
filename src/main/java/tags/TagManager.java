package tags;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;

import app.abtest.GroupInfo;
import app.network.request.TagQueryRequest;
import app.services.PrefsHelper;
import de.greenrobot.event.EventBus;
import json.JsonData;
import support.ContextHelper;
import usertag.UserTagEvent;

/**
 * Asks the server which group of an A/B test this user is in. The group joins the analytics
 * groups; a group other than the stored one is stored and announced with a UserTagEvent.
 */
public class TagManager {

    public static void setTag(boolean isNew, final String caseId) {
        final Context context = ContextHelper.getContext();
        new AsyncTask<Void, Void, JsonData>() {
            @Override
            protected JsonData doInBackground(Void... voids) {
                return new TagQueryRequest(context).request(caseId);
            }

            @Override
            protected void onPostExecute(JsonData resp) {
                JsonData data = resp == null ? null : resp.optObject("data");
                String group = data == null ? "" : data.optString("group");
                if (TextUtils.isEmpty(group)) {
                    return;
                }
                AnalyticsHelper.GROUP_MAP.put(caseId, new GroupInfo(group, data.getIntValue("realtime")));
                AnalyticsHelper.updateUserGroup();
                if (!group.equals(PrefsHelper.getString(context, "tag_group_" + caseId))) {
                    PrefsHelper.putString(context, "tag_group_" + caseId, group);
                    EventBus.getDefault().post(new UserTagEvent());
                }
            }
        }.execute();
    }
}
