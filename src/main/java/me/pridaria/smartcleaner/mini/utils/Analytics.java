/*
 * Sends named events to Flurry, Facebook or both, and opens and closes their sessions around a
 * stored context. initAnalytics must run first: it configures and starts Flurry, initializes the
 * Facebook SDK, creates the Facebook logger and saves the context that every session method
 * checks. logEvent and trackClick send each event through logTypedEvent, once per backend.
 * endSession clears the stored context, after which the session methods do nothing until
 * initAnalytics runs again.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryEventRecordStatus;

import me.pridaria.smartcleaner.mini.report.DeviceUtils;

public class Analytics {
    private static final String tag = Analytics.class.getSimpleName();
    private static AppEventsLogger facebookAnalytics;
    private static Context appContext;

    public static void startTracking() {
        if (appContext != null) {
            AppEventsLogger.activateApp(appContext);
        }
    }

    /**
     * The low two bits of type pick the backend: 1 is Flurry, 2 is Facebook, and 0 or 3 logs
     * nothing. For example, type 5 gives 5 & 3 = 1, so only Flurry.
     */
    public static void logTypedEvent(int type, String eventId) {
        if ((type & 3) == 1) {
            FlurryEventRecordStatus flurryEventRecordStatus = FlurryAgent.logEvent(eventId);
            Logger.verbose(tag, "type=" + type + " event=" + eventId + " flurryEventRecordStatus=" + flurryEventRecordStatus);
        }
        if ((type & 3) == 2) {
            // Needs initAnalytics to have run, since facebookAnalytics is only assigned there.
            facebookAnalytics.logEvent(eventId);
            Logger.verbose(tag, "type=" + type + " event=" + eventId);
        }
    }

    public static void initAnalytics(Context context) {
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setFlurryAgentListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
                Logger.debug(tag, "onSessionStarted, Session Id = " + FlurryAgent.getSessionId());
            }
        });
        FlurryAgent.setVersionName(DeviceUtils.getVersionName(context));
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");

        FacebookSdk.sdkInitialize(context.getApplicationContext());
        facebookAnalytics = AppEventsLogger.newLogger(context);
        // The saved context is what startTracking, startSession, stopTracking and endSession test
        // for null before doing anything.
        appContext = context;
    }

    public static void logEvent(String eventId) {
        // Two calls, with types 1 and 2, so each event reaches Flurry and Facebook separately.
        logTypedEvent(1, eventId);
        logTypedEvent(2, eventId);
    }

    public static void trackClick(String eventId) {
        logEvent(eventId);
    }

    /**
     * Opens a session for a caller that logs outside the activity's session.
     */
    public static void setEnabled(boolean enabled) {
        startSession(enabled);
    }

    /**
     * Ends that session, which sends what was logged in it.
     */
    public static void setSendImmediately(boolean immediately) {
        endSession(immediately);
    }

    public static void startSession(boolean enabled) {
        if (appContext != null && enabled) {
            FlurryAgent.onStartSession(appContext);
            AppEventsLogger.activateApp(appContext);
        }
    }

    public static void stopTracking() {
        if (appContext != null) {
            AppEventsLogger.deactivateApp(appContext);
        }
    }

    public static void endSession(boolean enabled) {
        if (appContext != null) {
            if (enabled) {
                FlurryAgent.onEndSession(appContext);
                AppEventsLogger.deactivateApp(appContext);
            }
            // Runs even when enabled is false, so setSendImmediately(false) drops the context
            // without ending either session.
            appContext = null;
        }
    }
}
