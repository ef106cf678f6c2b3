// Stand-in for the Facebook SDK's initialiser, under the name the app calls; the service is not
// rebuilt and nothing is sent.
package com.facebook;

import android.content.Context;

public final class b_2 {
    public static void a(Context context) {
    }
}
