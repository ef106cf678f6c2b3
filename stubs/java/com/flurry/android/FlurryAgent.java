// Stand-in for the Flurry analytics SDK, which is not served here and is not rebuilt: it keeps the
// session state and the events of this process in memory and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class FlurryAgent {
    private static final List<String> events = new ArrayList<>();
    private static FlurryAgentListener listener;
    private static String sessionId;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setFlurryAgentListener(FlurryAgentListener agentListener) {
        listener = agentListener;
    }

    public static void setVersionName(String versionName) {
    }

    /**
     * Empty here; the real init starts the agent with this API key.
     */
    public static void init(Context context, String apiKey) {
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static synchronized FlurryEventRecordStatus logEvent(String eventId) {
        events.add(eventId);
        // Always reports recorded; the real agent can also return failure statuses.
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    /** The events recorded in this process, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public static void onStartSession(Context context) {
        sessionId = UUID.randomUUID().toString();
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    public static void onEndSession(Context context) {
        sessionId = null;
    }
}
