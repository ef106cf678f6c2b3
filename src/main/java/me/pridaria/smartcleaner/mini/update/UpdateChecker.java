/*
 * Builds an update request for this device and hands it to UpdateClient. Client details come from
 * DeviceUtils, and the request holds 99 item slots, of which only slot 88 is marked active.
 * checkUpdateAsync repeats the check every ten minutes on a background thread.
 */
package me.pridaria.smartcleaner.mini.update;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import me.pridaria.smartcleaner.mini.report.DeviceUtils;
import me.pridaria.smartcleaner.mini.report.ReportUtils;

public class UpdateChecker {
    /**
     * Each slot gets its own temp file in the app-private update directory, e.g. index 5 maps to
     * temp5.
     */
    private static File getTempFile(Context context, int index) {
        File dir = context.getDir("update", Context.MODE_PRIVATE);
        return new File(dir, "temp" + index);
    }

    public static void checkUpdate(Context context) {
        ClientInfo info = new ClientInfo();
        info.channel = DeviceUtils.getChannel(context);
        info.language = DeviceUtils.getLanguage();
        info.country = DeviceUtils.getCountry();
        info.appName = "isafe";
        info.extra = "";
        info.product = "isafe";
        info.uuid = DeviceUtils.getDeviceUuid(context);
        info.versionName = DeviceUtils.getVersionName(context);

        UpdateRequest request = new UpdateRequest();
        request.items = new ArrayList<UpdateItem>();
        // Every slot starts at version "0" with status 0, so only the slot set to 1 below counts
        // as active for writeConfig.
        for (int i = 0; i < 99; i++) {
            UpdateItem item = new UpdateItem();
            item.index = i;
            item.version = "0";
            item.type = StepType.type_start;
            item.tempFile = getTempFile(context, i);
            request.items.add(item);
        }

        // Slot 88 carries the popular database
        request.items.get(88).status = 1;
        request.items.get(88).version = DbVersion.get(context);
        request.items.get(88).targetFile = getPopularDbPath(context);

        request.type = StepType.type_start;
        request.componentCount = 1;
        request.dir = getUpdateDir(context);
        UpdateClient.getInstance().request(context, "http://updates.example/Request2/update", info, request);
    }

    public static void checkUpdateAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    checkUpdate(context);
                    // 10 * 60 * 1000 milliseconds is ten minutes between checks; the loop ends
                    // only once the thread is interrupted.
                    ReportUtils.sleep(10 * 60 * 1000);
                }
            }
        }).start();

    }

    private static File getUpdateDir(Context context) {
        return context.getDir("update", Context.MODE_PRIVATE);
    }

    private static File getPopularDbPath(Context context) {
        return context.getDatabasePath("populardb");
    }
}
