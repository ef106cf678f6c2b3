/*
 * Collects counted records in memory and sends them to a report server from one background thread.
 * addRecord merges repeats under a composite key into a count, and notifyUploader wakes the
 * thread. The thread drains a batch into a JSON array and posts it. Off Wi-Fi or after a failed
 * post, the batch goes to a file whose name is queued in preferences; after a successful post,
 * queued files are retried in order. The records map is guarded by its own monitor, while lock
 * only signals wake-ups.
 */
package me.pridaria.smartcleaner.mini.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.pridaria.smartcleaner.mini.core.storage.FileUtils;

public final class ReportManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ReportManager instance = null;

    private Map<String, ReportRecord> records;
    /**
     * Volatile so the upload thread sees setStopping from other threads. It is checked only at the
     * top of each loop pass, after a wake-up.
     */
    private volatile boolean stopping;
    /**
     * Used only for wait/notify between notifyUploader and the upload thread; records has its own
     * monitor.
     */
    private Object lock;
    private String tag = getClass().getSimpleName();

    private ReportManager() {
        stopping = false;
        records = new HashMap<String, ReportRecord>();
        lock = new Object();
    }

    private String encodeBase64(String content) {
        return Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    private void accumulate(String dbName, String tableName, String key, String extra, long value) {
        // The merge key joins all four parts with underscores; e.g. db, tab, k, x gives
        // "db_tab_k_x".
        String record = dbName + "_" + tableName + "_" + key + "_" + extra;
        if (record.length() > 0) {
            if (records.containsKey(record)) {
                ReportRecord entry = records.get(record);
                // A repeat adds to the count but keeps the timestamp of the first occurrence.
                entry.count += value;
            } else {
                ReportRecord entry = new ReportRecord();
                entry.dbName = dbName;
                entry.tableName = tableName;
                entry.recordKey = key;
                entry.extra = extra;
                entry.count = value;
                entry.timestamp = System.currentTimeMillis();
                records.put(record, entry);
            }
        }
    }

    /**
     * Removes pending records and returns them as a JSON array string.
     */
    public String buildJsonBatch(long amount) {
        // Returns the empty string, not "[]", when nothing is pending.
        String result = "";
        synchronized (records) {
            int count = getRecordCount();
            if (count > 0) {
                result += "[";
                String json;
                boolean first = true;
                for (Iterator<String> iterator = records.keySet().iterator(); iterator.hasNext(); ) {
                    // A comma precedes every record after the first one written.
                    String prefix = first ? "" : ",";
                    String key = iterator.next();
                    if (key.length() > 0) {
                        ReportRecord entry = records.get(key);
                        if (entry != null) {
                            json = String.format(Locale.US, "{\"db\":\"%s\",\"tab\":\"%s\",\"rec\":\"%s\",\"ext\":\"%s\",\"count\":\"%d\"}",
                                    entry.dbName, entry.tableName, encodeBase64(entry.recordKey), encodeBase64(entry.extra), entry.count);
                            result = String.format("%s%s%s", result, prefix, json);
                            // Removing through the iterator is what allows deletion while walking
                            // the HashMap. Records come out in hash order, not insertion order.
                            iterator.remove();
                            // The zero check runs before the decrement. So a call with 2000 writes
                            // up to 2001 records, and a call with 0 writes exactly one.
                            if (amount == 0) {
                                break;
                            }
                            amount = amount - 1;
                            first = false;
                        }
                    }
                }
                result += "]";
            }
        }
        return result;
    }

    public List<String> getPendingFiles(Context context) {
        // Reads and clears the queue in one step, so the caller owns every returned name and must
        // re-queue any it cannot send.
        String pendingFiles = ReportUtils.getPrefString(context, "mrc", "mrcfiles");
        ReportUtils.putPrefString(context, "mrc", "mrcfiles", "");
        // Nothing pending is no file, not one file with an empty name.
        return pendingFiles.isEmpty() ? new ArrayList<String>() : Arrays.asList(pendingFiles.split(","));
    }

    public void saveBatch(Context context, String content) {
        // Files are named by the current millisecond count. The name is queued in preferences
        // before the content is written.
        String filename = "mrc_" + System.currentTimeMillis();
        String pendingFiles = ReportUtils.getPrefString(context, "mrc", "mrcfiles");
        // A blank queue starts over with this name; otherwise the name is appended after a comma,
        // so send order stays oldest first.
        if (pendingFiles.trim().isEmpty()) {
            pendingFiles = filename;
        } else {
            pendingFiles += "," + filename;
        }
        ReportUtils.putPrefString(context, "mrc", "mrcfiles", pendingFiles);
        FileUtils.writeFile(context, filename, content, 0);
    }

    public void addRecord(String dbName, String tableName, String key, String extra) {
        synchronized (records) {
            accumulate(dbName, tableName, key, extra, 1);
        }
    }

    public boolean isStopping() {
        return stopping;
    }

    public void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    /**
     * Unsynchronized; buildJsonBatch calls it while holding the records monitor.
     */
    int getRecordCount() {
        return records.size();
    }

    public void notifyUploader() {
        // notify wakes one waiting thread and is not remembered. A call made while the upload
        // thread is busy does not trigger an extra pass.
        synchronized (lock) {
            lock.notify();
        }
    }

    public Map<String, String> buildParams(Context context, String data) {
        // Builds the form fields sent with every batch. The JSON text travels in value, and ptid
        // is always empty.
        String version = DeviceUtils.getVersionName(context);
        String country = DeviceUtils.getCountry();
        String language = DeviceUtils.getLanguage();
        String channel = DeviceUtils.getChannel(context);
        String uuid = DeviceUtils.getDeviceUuid(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ver", version);
        params.put("lang", language);
        params.put("nation", country);
        params.put("ptid", "");
        params.put("channel", channel);
        params.put("pid", "smartCleaner");
        params.put("uid", uuid);
        params.put("value", data);
        return params;
    }

    public void startUploadThread(final Context context) {
        Thread uploadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each pass waits for a notify and then drains one batch. An interrupt is
                // swallowed and simply starts the pass early.
                while (!isStopping()) {
                    try {
                        synchronized (lock) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {

                    }
                    String batch;
                    // Re-entrant: buildJsonBatch takes the same records monitor again inside.
                    synchronized (records) {
                        batch = buildJsonBatch(2000);
                    }
                    // Nothing was pending, so the loop goes back to waiting.
                    if (batch.trim().isEmpty()) {
                        continue;
                    }

                    if (!ReportUtils.isWifiConnected(context)) {
                        saveBatch(context, batch);
                    } else {
                        String url = "http://op.reports.example/report/result";
                        Map<String, String> params = buildParams(context, batch);
                        // Seconds; httpPost turns this into a 120000 ms connect timeout.
                        int timeout = 120;
                        // A batch the server did not take is saved, as off Wi-Fi, and the saved
                        // ones wait for the next run.
                        if (!HttpUtils.isValidResponse(HttpUtils.httpPost(url, params, timeout))) {
                            saveBatch(context, batch);
                            continue;
                        }
                        // Queued files are retried only after a live post on Wi-Fi has succeeded.
                        List<String> files = getPendingFiles(context);
                        for (int i = 0; i < files.size(); i++) {
                            String filename = files.get(i);
                            String dataStr = FileUtils.readFile(context, filename);
                            // A file read as empty is deleted without being posted.
                            if (dataStr.length() > 0 && !HttpUtils.isValidResponse(
                                    HttpUtils.httpPost(url, buildParams(context, dataStr), timeout))) {
                                // This file and the ones after it stay pending.
                                ReportUtils.putPrefString(context, "mrc", "mrcfiles",
                                        TextUtils.join(",", files.subList(i, files.size())));
                                break;
                            }
                            // Reached after a successful post or for an empty file. On failure,
                            // the break above skips this line, so the file stays on disk.
                            context.deleteFile(filename);
                        }
                    }
                }
            }
        });
        uploadThread.start();
    }

    /**
     * One merged counter: the four strings identify it and count sums the added values. timestamp
     * records when it was first seen and is not written to the JSON.
     */
    private final class ReportRecord {
        String dbName;
        String tableName;
        String recordKey;
        String extra;
        long count;
        long timestamp;
    }
}
