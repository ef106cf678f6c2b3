// Stand-in for the Facebook SDK's initialiser; the service is not rebuilt and nothing is sent.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Does nothing here; the real call initialises the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
