/*
 * Posts the startup report, holding the ad ID, token and user ID, to sdk/report and turns the
 * reply into a Report.
 */
package report;

import android.content.Context;

import org.json.JSONObject;

import codec.TextCipher;
import config.AppConfig;
import config.AppPrefs;
import core.Request;
import http.Response;
import json.JsonData;
import model.Report;
import network.RequestFactory;

/** The SDK's startup report. */
public class ReportRequest extends Request<Report> {
    private final Context context;
    private final String adId;

    public ReportRequest(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    @Override
    public Report execute() {
        Response response = RequestFactory.post(context, "sdk/report", new JsonData().put("adId", adId)
                .put("token", AppConfig.getToken(context)).put("userId", AppPrefs.getInstance(context).getUserId()));
        try {
            // The body is run through TextCipher with -15 and then parsed as JSON. A null
            // response, a body that is not a String, bad JSON or a missing "result" key all throw,
            // and any of these gives null.
            return new Report(new JSONObject(TextCipher.transform((String) response.body(), -15)).getInt("result"));
        } catch (Exception e) {
            return null;
        }
    }
}
