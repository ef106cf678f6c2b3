/*
 * Keeps one random UUID in the "device_id" preferences under "uuid". The first call makes it and
 * stores it with apply, and later calls parse the stored string, so the same id comes back until
 * the app's data is cleared.
 */
package me.pridaria.smartcleaner.mini.report;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id for when the telephony ids are refused: a random UUID, kept once made.
 */
public final class DeviceIdFallback {
    private final SharedPreferences prefs;

    public DeviceIdFallback(Context context) {
        prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
    }

    public UUID getDeviceUuid() {
        String id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).apply();
        }
        // A stored value that is not a UUID string makes fromString throw
        // IllegalArgumentException.
        return UUID.fromString(id);
    }
}
