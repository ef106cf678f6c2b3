/*
 * Static helpers that gather device, locale and app values used as report parameters. They read
 * from system settings, the telephony service, the package manager, app storage and an asset
 * property file. None of them keep state, so each call reads afresh. Several return an empty or
 * fallback string instead of throwing when their source is unavailable.
 */
package me.pridaria.smartcleaner.mini.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import me.pridaria.smartcleaner.mini.AppStorage;
import me.pridaria.smartcleaner.mini.core.packages.PackageException;
import me.pridaria.smartcleaner.mini.core.packages.PackageUtils;
import me.pridaria.smartcleaner.mini.utils.SmartBarUtil;

public final class DeviceUtils {

    public static String getRootFlag() {
        // Reports "1" or "0" from the root check result that AppStorage already holds; no check is
        // run here.
        return AppStorage.getInstance().getRootResult().isRooted() ? "1" : "0";
    }

    public static String getAndroidId(Context context) {
        // Concatenating with "" turns a null setting into the text "null" rather than returning
        // null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
    }

    public static String getTimestampSeconds() {
        // Whole seconds, truncated; e.g. 12,345 ms gives "12".
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    public static String getDeviceUuid(Context context) {
        String uuid;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Each "" prefix makes a null id become "null", so hashCode below never meets a null.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The most significant 64 bits come from the android id hash. The least significant
            // bits put the device id hash in the high 32 and the serial hash in the low 32. The
            // 0xffffffffL mask stops a negative serial hash from sign-extending over the high
            // half. The same three inputs always give the same UUID.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            uuid = deviceUuid.toString();
        } catch (SecurityException e) {
            // When the telephony reads throw SecurityException, the id comes from DeviceIdFallback
            // instead.
            uuid = new DeviceIdFallback(context).getDeviceUuid().toString();
        }
        return uuid;
    }

    public static String getCountry() {
        return  Locale.getDefault().getCountry();
    }

    public static String getNetworkCountry(Context context) {

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkCountryIso();
    }

    public static String getLanguage() {
        return  Locale.getDefault().getLanguage();
    }

    public static String getNetworkOperator(Context context){
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperator();
    }

    public  static  String getVersionName(Context context){
        String versionName = "";
        try {
            PackageInfo pi = PackageUtils.getPackageInfo(context, context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageException e) {

        }

        return versionName;
    }

    /**
     * Devices with a SmartBar need a system-alert window for the overlay.
     */
    public static boolean needsSystemAlertWindow() {
        return SmartBarUtil.hasSmartBar();
    }

    public static String getChannel(Context context){
        Properties customConfigs = ReportUtils.loadAssetProperties(context, "config");
        // With no config asset the channel is empty. A file without a cn entry returns null.
        if (customConfigs == null) {
            return "";
        }else{
            return (String) customConfigs.get("cn");
        }
    }

}
