package com.yz.base.ptoes;

import android.app.IntentService;
import android.content.Intent;

import dispatch.Dispatcher;
import events.Event;

/** The SDK's analytics service: reports that the app is online. */
public class NaLs extends IntentService {
    public NaLs() {
        super("NaLs");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Dispatcher.getInstance().dispatchEvent(new Event("online"));
    }
}
