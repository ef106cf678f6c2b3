// Stand-in for the Facebook SDK's app-events logger, under the names the app calls: a(Context)
// and b(Context) mark the app active and inactive, c(Context) gives a logger, a(String) logs an
// event. The service is not rebuilt and nothing is sent.
package com.facebook.c;

import android.content.Context;

public final class a_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static a_2 c(Context context) {
        return new a_2();
    }

    public void a(String eventName) {
    }
}
