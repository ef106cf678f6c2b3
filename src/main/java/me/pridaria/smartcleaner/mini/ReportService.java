/*
 * Bound service whose lifetime brackets ReportManager's upload thread: creation clears the
 * stopping flag and starts the thread, and destruction sets the flag and wakes the uploader so it
 * can finish.
 */
package me.pridaria.smartcleaner.mini;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import me.pridaria.smartcleaner.mini.report.ReportManager;

/**
 * Runs the report upload thread for as long as the service lives.
 */
public class ReportService extends Service
{
	private final IBinder binder = new Binder();

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The flag lives in the shared ReportManager, so it is cleared before the thread starts;
		// otherwise a true value left by an earlier onDestroy would reach the new loop.
		ReportManager.getInstance().setStopping(false);
		ReportManager.getInstance().startUploadThread(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// The Binder carries no methods; binding only ties the service's life to the client.
		return binder;
	}

	@Override
	public void onDestroy()
	{
		// Lets the upload loop send what is left and end.
		ReportManager.getInstance().setStopping(true);
		ReportManager.getInstance().notifyUploader();
		super.onDestroy();
	}
}
