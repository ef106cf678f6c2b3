/*
 * Process-wide singleton that holds the ServiceConnection for ReportService and a bound flag that
 * the connection keeps current. Records do not travel through the binder: sendRecord and sendStop
 * call ReportManager directly, so they work whether or not the service is bound.
 */
package me.pridaria.smartcleaner.mini.report;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The activity's link to ReportService; records go to ReportManager, which uploads them.
 */
public final class ReportServiceClient {
    private static ReportServiceClient instance = null;

    /**
     * volatile because the connection callbacks and readers of isBound may run on different
     * threads.
     */
    private volatile boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    public static synchronized ReportServiceClient getInstance() {
        if (instance == null) {
            instance = new ReportServiceClient();
        }
        return instance;
    }

    public ServiceConnection getConnection() {
        return connection;
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * Lets the owner clear the flag itself after unbindService, since onServiceDisconnected is not
     * called on a normal unbind.
     */
    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void sendRecord(String dbName, String tableName, String key, String extra) {
        ReportManager.getInstance().addRecord(dbName, tableName, key, extra);
    }

    /**
     * Wakes the upload thread, which sends or saves what was recorded.
     */
    public void sendStop() {
        ReportManager.getInstance().notifyUploader();
    }
}
