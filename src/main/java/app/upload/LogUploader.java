package app.upload;

import android.content.Context;

import org.json.JSONArray;

import json.JsonData;
import network.RequestFactory;

/** Uploads ad log lines to the server ("log/upload"), on the calling thread. */
public class LogUploader {
    private final Context context;
    private final JSONArray logs;

    public LogUploader(Context context, JSONArray logs) {
        this.context = context;
        this.logs = logs;
    }

    public void send() {
        RequestFactory.post(context, "log/upload", new JsonData().put("logs", logs));
    }
}
