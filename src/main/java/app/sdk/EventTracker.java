/*
 * Gives callers a fluent facade over global tracking state: each setter writes one value into the
 * static ConfigStore and returns this for chaining, so values set through any instance are seen by
 * all. trackEvent and trackError hand events to the Dispatcher singleton. The listener field holds
 * a Callback that SdkInitializer installs and reads back through getAdCallback.
 */
package app.sdk;

import dispatch.Dispatcher;
import events.ErrorEvent;
import events.Event;
import codec.Base64Helper;
import core.ConfigStore;

public class EventTracker {
    /**
     * Protected so that same-package code such as SdkInitializer.getAdCallback can read it; null
     * until setListener is called.
     */
    protected Callback listener;
    /**
     * The native library ExpJ loads; decoded once, when the class is loaded.
     */
    public static String libraryName = Base64Helper.decode("Y3Jhc2gtY29tcGF0", "utf8");

    public EventTracker setExtra(String key, String value) {
        ConfigStore.setExtra(key, value);
        return this;
    }

    public EventTracker setCustomParam(String key, String value) {
        ConfigStore.setCustomParam(key, value);
        return this;
    }

    public void trackError(ErrorEvent errorDetail) {
        Dispatcher.getInstance().dispatchError(errorDetail);
    }

    protected void setListener(Callback callback) {
        this.listener = callback;
    }

    public void trackEvent(Event event) {
        Dispatcher.getInstance().dispatchEvent(event);
    }

    public EventTracker setUserId(String userId) {
        ConfigStore.setUserId(userId);
        return this;
    }

    public EventTracker setUserProperty(String propertyName, String propertyValue) {
        ConfigStore.setUserProperty(propertyName, propertyValue);
        return this;
    }

    public EventTracker setCampaign(String campaign) {
        ConfigStore.setCampaign(campaign);
        return this;
    }

    public EventTracker setSource(String source) {
        ConfigStore.setSource(source);
        return this;
    }

    public EventTracker setMedium(String medium) {
        ConfigStore.setMedium(medium);
        return this;
    }

    public EventTracker setContent(String content) {
        ConfigStore.setContent(content);
        return this;
    }

    public EventTracker setTerm(String term) {
        ConfigStore.setTerm(term);
        return this;
    }

    public EventTracker setChannel(String channel) {
        ConfigStore.setChannel(channel);
        return this;
    }

    public EventTracker setAdvertiser(String advertiserTag) {
        ConfigStore.setAdvertiser(advertiserTag);
        return this;
    }

    public EventTracker setDeviceId(String deviceId) {
        ConfigStore.setDeviceId(deviceId);
        return this;
    }


    public EventTracker setAppKey(String appKey) {
        // Unlike the other setters, this writes straight to the public ConfigStore field, which
        // SdkInitializer reads when sending referrer data.
        ConfigStore.appKey = appKey;
        return this;
    }

    public EventTracker setTimeout(long timeout) {
        ConfigStore.setTimeout(timeout);
        return this;
    }

    public interface Callback {
        void onResult(String result);
    }
}
