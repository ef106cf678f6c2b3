/*
 * Stateless helpers that the report code uses to encode fields, edit flags kept as decimal
 * strings, join records, read asset and preference settings, check the network and pause its loop.
 */
package me.pridaria.smartcleaner.mini.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import me.pridaria.smartcleaner.mini.utils.StringCrypto;

public final class ReportUtils {

    public static String encodeByType(EncryptType type, String value) {
        // A null value or type passes through unchanged, so callers need not check first.
        if (value == null || type == null) {
            return value;
        }
        switch (type) {
            case RSA:
                return StringCrypto.encrypt(value);
            case BASE64:
                // getBytes uses the platform charset, which is UTF-8 on Android; NO_WRAP keeps the
                // output on one line.
                return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
            default:
                return value;
        }
    }

    /**
     * key is a decimal int; the result has the given bit set to value (1) or cleared (0).
     */
    public static String setBit(String key, int value, int bit) {
        int flags = Integer.parseInt(key);
        // Example: key "5" at bit 2 with value 0 gives 5 & ~4 = 1, so "1"; value 1 on key "1"
        // gives 1 | 4 = 5. Any nonzero value sets the bit, and a non-numeric key throws
        // NumberFormatException.
        flags = value == 0 ? flags & ~(1 << bit) : flags | (1 << bit);
        return Integer.toString(flags);
    }

    public static String base64Decode(String data) {
        // DEFAULT tolerates line breaks in the input; the decoded bytes are read with the platform
        // charset.
        return new String(Base64.decode(data, Base64.DEFAULT));
    }

    /**
     * Concatenates the parts; dropLast leaves out the last one, the trailing separator.
     */
    public static String joinRecords(List<String> parts, boolean dropLast) {
        StringBuilder builder = new StringBuilder();
        // Example: ["a", ";", "b", ";"] with dropLast gives "a;b". An empty list with dropLast
        // makes count −1, so the loop does not run and the result is an empty string.
        int count = dropLast ? parts.size() - 1 : parts.size();
        for (int i = 0; i < count; i++) {
            builder.append(parts.get(i));
        }
        return builder.toString();
    }

    /**
     * Null when the asset is absent.
     */
    public static Properties loadAssetProperties(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            Properties properties = new Properties();
            properties.load(in);
            in.close();
            return properties;
        } catch (IOException e) {
            return null;
        }
    }

    public static String getPrefString(Context context, String file, String key) {
        // A missing key reads as an empty string, not null.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putPrefString(Context context, String file, String key, String value) {
        // commit writes synchronously, so the value is stored before this returns.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only an active, connected Wi-Fi network counts; mobile data, no network or a network
        // still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets a loop that calls sleep notice the interrupt and
            // stop; the sleep itself only ends early.
            Thread.currentThread().interrupt();
        }
    }
}
