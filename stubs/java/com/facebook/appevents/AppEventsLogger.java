// Stand-in for the Facebook SDK's app-events logger: activateApp and deactivateApp mark the app
// active and inactive, newLogger gives a logger, logEvent logs an event. The service is not
// rebuilt and nothing is sent.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Discards the event, which the real logger records.
     */
    public void logEvent(String eventName) {
    }
}
