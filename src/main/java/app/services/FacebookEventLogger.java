/*
 * Logs a named Facebook app event, doing nothing when the logger is null.
 */
package app.services;

import com.facebook.appevents.AppEventsLogger;

public class FacebookEventLogger {
    public static void logEvent(AppEventsLogger logger, String eventName) {
        if (logger != null) {
            logger.logEvent(eventName);
        }
    }
}
