/*
 * Builds ad impression records and sends them off the calling thread. onImpression fills an AdLog
 * and hands it to sendLog. sendLog turns the record into a one-element JSON array on a new thread
 * and passes it to LogUploader. sendImpressionLog takes a separate path: it writes a debug line
 * and calls ImpressionLogger directly.
 */
package com.fenvidor.puzzle.game.connect.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.adlog.AdLog;
import app.impression.ImpressionLogger;
import app.upload.LogUploader;
import app.util.CommonInfo;

import com.fenvidor.puzzle.game.connect.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLogUtils {

    /**
     * adType fills both slotType and adType. cacheUsage, callToAction and slotVariant are not set
     * here, so sendLog uses whatever AdLog holds by default.
     */
    public static void onImpression(String adsResId, int adType, int platformCode) {
        AdLog adLog = new AdLog();
        adLog.placement = adsResId;
        adLog.slotType = adType;
        adLog.adType = adType;
        adLog.platformCode = platformCode;

        sendLog(MyApplication.instance, adLog);
    }

    public static void sendImpressionLog(String placement, String adsource, int adtype) {
        Log.d("imp", placement + "," + adsource + "," + adtype);
        ImpressionLogger.log(MyApplication.instance,
                placement, "imp", adsource, adtype, "");
    }

    /**
     * Each call starts its own thread. The CommonInfo source lookup and the upload both happen
     * there, not on the caller's thread.
     */
    public static void sendLog(final Context context, final AdLog adLog) {
        new Thread() {
            @Override
            public void run() {
                String source = CommonInfo.getInstance(context).getSource();
                JSONArray logEntry = new JSONArray();
                try {
                    JSONObject logIm = new JSONObject();
                    logIm.put("logType", 1);
                    logIm.put("placement", adLog.placement);
                    logIm.put("source", source);
                    logIm.put("adType", adLog.adType);
                    logIm.put("count", 1);
                    logIm.put("callToAction", adLog.callToAction);
                    if (!TextUtils.isEmpty(adLog.cacheUsage))
                        logIm.put("cache_usage", adLog.cacheUsage);
                    // slot id is "type-platform", with the variant appended when set
                    String slot = adLog.slotType + "-" + adLog.platformCode;
                    // For example, slotType 3, platformCode 5 and slotVariant 2 give "3-5-2",
                    // while a negative variant gives "3-5".
                    if (adLog.slotVariant >= 0)
                        slot = slot + "-" + adLog.slotVariant;
                    logIm.put("slotId", slot);
                    logEntry.put(logIm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a JSONException the array stays empty and is still handed to LogUploader.
                new LogUploader(context, logEntry).send();
            }
        }.start();
    }
}
