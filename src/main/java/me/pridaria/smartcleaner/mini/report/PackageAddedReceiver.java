/*
 * Listens for package-added broadcasts and logs an install-success analytics event when the new
 * package is the one stored under focused_package_name. The event is logged only if the stored
 * focused_time is less than an hour old. Both preferences are read here and must already have been
 * written before the install happens.
 */
package me.pridaria.smartcleaner.mini.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import me.pridaria.smartcleaner.mini.utils.Analytics;
import me.pridaria.smartcleaner.mini.utils.Logger;
import me.pridaria.smartcleaner.mini.utils.Prefs;

public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("PackageAddedReceiver", "onReceive");
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            // For this action the data string has the form package:<name>, which is why both forms
            // are compared below.
            String pkg = intent.getDataString();

            long focusedTime = (long)Prefs.getPreference(context, "focused_time", 0L);
            String focusedPackageName = (String)Prefs.getPreference(context, "focused_package_name", "");

            if(!focusedPackageName.isEmpty()){
                Logger.debug("PackageAddedReceiver", "onReceive" + focusedTime + "," + focusedPackageName + "," + pkg);

                // E.g. with focused_time t, any broadcast after t + 3,600,000 ms is ignored.
                if(System.currentTimeMillis() > focusedTime + DateUtils.HOUR_IN_MILLIS){
                    Logger.debug("PackageAddedReceiver", "Out of time");
                    return;
                }

                if(pkg.equals(focusedPackageName) || pkg.equals("package:" + focusedPackageName)){
                    Analytics.initAnalytics(context);
                    // Analytics is initialized and enabled before the event is logged;
                    // send-immediately is switched on afterwards.
                    Analytics.setEnabled(true);
                    Analytics.logEvent("INSTALL_SUCCESS_" + focusedPackageName);
                    Analytics.setSendImmediately(true);
                }
            }
        }
    }
}
