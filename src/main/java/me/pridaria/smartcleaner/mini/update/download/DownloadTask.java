/*
 * Fetches one component over HTTP into file, rejects it unless its length and hash match the
 * values carried in component, and only then hands it to ComponentInstaller with sourceFile and
 * destFile. Every input arrives through a setter, so all of them must be called before run. The
 * IOException and NoSuchAlgorithmException that run catches are logged rather than thrown, so the
 * caller cannot tell these failures from success.
 */
package me.pridaria.smartcleaner.mini.update.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import me.pridaria.smartcleaner.mini.core.hash.FileHasher;
import me.pridaria.smartcleaner.mini.core.storage.FileUtils;
import me.pridaria.smartcleaner.mini.update.ComponentInfo;
import me.pridaria.smartcleaner.mini.update.ComponentInstaller;
import me.pridaria.smartcleaner.mini.utils.Logger;

/**
 * Downloads one component into its file, checks it against the reply's size and MD5, and
 * installs it.
 */
public class DownloadTask implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();

    private String url;
    /**
     * Receives the downloaded bytes and is the file that is checked; it is deleted only when the
     * check fails.
     */
    private File file;
    /**
     * Used only in log messages, to tell which component failed.
     */
    private int index;
    private Context context;
    private File destFile;
    private File sourceFile;
    private ComponentInfo component;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDestFile(File destFile) {
        this.destFile = destFile;
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setComponent(ComponentInfo component) {
        this.component = component;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 ends the task after a log entry, before file is opened, so
            // an earlier copy of file stays untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "component " + index + " download failed: " + connection.getResponseCode());
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            FileUtils.copyStream(in, out);
            // The output is closed before the size and hash are read, so the check runs on the
            // finished file.
            out.close();
            in.close();
            // The size is compared first and || short-circuits, so a download of the wrong length
            // is rejected without hashing it. The hash comparison ignores letter case.
            if (file.length() != component.downloadSize
                    || !component.downloadCheck.equalsIgnoreCase(FileHasher.hashFile(file))) {
                Logger.error(TAG, "component " + index + " failed its check");
                file.delete();
                return;
            }
            ComponentInstaller.installComponent(context, component, sourceFile, destFile);
        } catch (IOException | NoSuchAlgorithmException e) {
            // Both caught failures end the task here without installing.
            Logger.error(TAG, e.getMessage());
        }
    }
}
