/*
 * Gathers device, install and session facts into one encoded string that the request classes send
 * as a header. The small getters forward to the AppState singleton and DeviceUtils.
 * buildDeviceInfo reads them, plus advertising, channel, referrer and analytics tag data, into a
 * JSONObject with short keys and then encodes it. Install time, last login and session key are
 * read from AppState each time, so every header reflects whatever that state holds when its
 * request is built.
 */
package app.network.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;

import java.util.Locale;

import org.json.JSONObject;

import channel.ChannelUtil;
import codec.Base64Helper;
import codec.TextCipher;
import device.AdInfoHelper;
import device.AppState;
import device.DeviceUtils;
import referrer.ReferrerHelper;

public class DeviceInfo {
    public static long getInstallTime(Context context) {
        return AppState.getInstance(context).getInstallTime();
    }

    public static long getLastLoginTime(Context context) {
        return AppState.getInstance(context).getLastLoginTime();
    }

    public static String getSessionKey(Context context) {
        return AppState.getInstance(context).getSessionKey();
    }

    public static String getUserId(Context context) {
        return DeviceUtils.getUserId(context);
    }

    /** A short tag of this install, for the feedback mail. */
    public static String getDeviceTag(Context context) {
        return getUserId(context).substring(0, 8);
    }

    public static String getUuid(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static String buildDeviceInfo(Context context) {
        try {
            String googleAdId;

            // adInfo[0] is used as the advertising ID and adInfo[1] as a session key; an empty
            // first element switches both to fallbacks from DeviceUtils and AppState.
            String[] adInfo = AdInfoHelper.getAdInfo(context);
            boolean noAdInfo = TextUtils.isEmpty(adInfo[0]);

            if (noAdInfo) {
                googleAdId = DeviceUtils.getAdvertisingId(context);
            } else {
                googleAdId = adInfo[0];
            }

            JSONObject deviceJson = new JSONObject();
            String userId = DeviceUtils.getUserId(context);

            deviceJson.put("sv", Build.VERSION.SDK_INT);
            deviceJson.put("de", Build.MODEL);
            deviceJson.put("ud", userId);
            deviceJson.put("cn", ChannelUtil.getChannel(context));
            deviceJson.put("cv", DeviceUtils.getVersionName(context));
            // "ad" gets the Android ID only when no advertising ID was found and is an empty
            // string otherwise, so "ad" and "gd" are never both filled.
            deviceJson.put("ad", TextUtils.isEmpty(googleAdId) ? DeviceUtils.getAndroidId(context) : "");
            deviceJson.put("gd", googleAdId);
            deviceJson.put("nt", DeviceUtils.getNetworkType(context));
            deviceJson.put("it", getInstallTime(context));
            deviceJson.put("li", getLastLoginTime(context));
            deviceJson.put("hf", AdInfoHelper.hasFileInfo(context) ? 1 : 0);
            deviceJson.put("iv", AppState.getInstance(context).getInstalledVersion());
            deviceJson.put("hl", Locale.getDefault().toString());

            String refSource = ReferrerHelper.getReferrer(context);

            // "rs" and "ss" are always present, as empty strings when there is no value, while
            // "tags" is added only when the analytics group JSON is non-empty.
            if (!TextUtils.isEmpty(refSource)) {
                deviceJson.put("rs", refSource);
            } else {
                deviceJson.put("rs", "");
            }

            String sessionKey;

            if (noAdInfo) {
                sessionKey = getSessionKey(context);
            } else {
                sessionKey = adInfo[1];
            }

            if (!TextUtils.isEmpty(sessionKey)) {
                deviceJson.put("ss", sessionKey);
            } else {
                deviceJson.put("ss", "");
            }

            if (AnalyticsHelper.mUserGroupJson != null && AnalyticsHelper.mUserGroupJson.length() > 0) {
                deviceJson.put("tags", AnalyticsHelper.mUserGroupJson);
            }

            // The encoding runs in this order: encodePayload, then TextCipher.transform with 15,
            // then the platform-default bytes, then Base64.
            return Base64Helper.encode(TextCipher.transform(AdInfoHelper.encodePayload(deviceJson.toString()), 15).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception yields the four-character string "null", so callers still get a header
        // value rather than a Java null.
        return "null";
    }
}
