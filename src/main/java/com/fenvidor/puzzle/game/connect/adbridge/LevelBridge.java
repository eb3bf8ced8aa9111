package com.fenvidor.puzzle.game.connect.adbridge;

import android.content.Context;
import android.text.TextUtils;

import model.LevelData;
import app.network.request.LevelInfoRequest;
import app.services.PrefsHelper;
import android.os.AsyncTask;

import com.fenvidor.puzzle.game.connect.MyApplication;
import com.fenvidor.puzzle.game.connect.UnityPlayerActivity;

import org.json.JSONObject;

public class LevelBridge {

    /**
     * Uses the application context so requests are not tied to an activity's lifecycle.
     */
    private static Context getContext() {
        return MyApplication.instance.getApplicationContext();
    }

    static Context getAppContext() {
        return getContext();
    }

    public static String getLevelInfo(int chapter, int id, int type) {
        return "";
    }

    /**
     * @param levelId level id
     * @return the level data, or an empty string if there is none
     */
    public static String getLevelData(int levelId) {
        LevelData level = new LevelInfoRequest(getContext()).fetch(String.valueOf(levelId));
        // A missing level yields "" instead of null, so callers always get a string.
        return level != null ? level.getContent() : "";
    }

    /**
     * request level config in current 200 levels
     */
    public static void reqLevelCf() {
        MyApplication myApplication = MyApplication.instance;
        int curLevel = myApplication.getPlayerPrefs().getInt("notif_cur_level", 0);
        // Rounds down to the first level of the current 200-level block, plus one. For example,
        // 0..199 gives 1 and 437 gives 401.
        final int level = ((curLevel / 200) * 200) + 1;
        new AsyncTask<Void, Void, LevelData>() {
            @Override
            protected LevelData doInBackground(Void... params) {
                return new LevelInfoRequest(getAppContext()).request(String.valueOf(level), "0");
            }

            @Override
            protected void onPostExecute(LevelData result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * @param levelId  level id
     * @param notifyUnity 1 to send Unity OnLevelInfoUpdate once the level has arrived
     */
    public static void requestLevelData(final int levelId, final int notifyUnity) {
        new AsyncTask<Void, Void, LevelData>() {
            @Override
            protected LevelData doInBackground(Void... params) {
                return new LevelInfoRequest(getAppContext()).request(String.valueOf(levelId),
                        String.valueOf(notifyUnity));
            }
        }.execute();
    }

    /**
     * Whether the given level is replaced, per the "level_replace" section of the config.
     */
    public static boolean isReplaceLevel(int level) {
        try {
            // A missing activity, a null config string or malformed JSON all throw here and end in
            // the catch below, which returns false.
            JSONObject replace_cf = new JSONObject(UnityPlayerActivity.sPlayerActivity.mConfigString).optJSONObject("level_replace");
            if (null == replace_cf) {
                return false;
            }
            int enable = replace_cf.optInt("enable");
            int start_level = replace_cf.optInt("start_level", 0);
            int interval = replace_cf.optInt("interval", 0);
            int remainder = replace_cf.optInt("remainder", 0);
            // interval must be positive to avoid modulo by zero. For example, start_level 10,
            // interval 5 and remainder 0 match 10, 15, 20 but not 5 or 12.
            if (enable > 0 && interval > 0 && level >= start_level && level % interval == remainder) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isTestLevel() {
        int curLevel = MyApplication.instance.getPlayerPrefs().getInt("notif_cur_level", 0);
        String versionId = PrefsHelper.getString(getContext(), "lvl_version_id" + (((curLevel / 200) * 200) + 1));
        // Checks for the letter "t" in either case anywhere in the stored id of the 200-level block
        // that reqLevelCf requests. An empty or missing id is never a test level.
        return !TextUtils.isEmpty(versionId) && versionId.toLowerCase().contains("t");
    }
}
