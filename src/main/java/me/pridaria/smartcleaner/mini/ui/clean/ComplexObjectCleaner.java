/*
 * Wraps a Cleaner so that it follows the ComplexObject lifecycle. onCreate builds and wires the
 * Cleaner, startClean hands it the items of a ScanResult and starts it, and destroy resets it and
 * drops it. The end of cleaning is reported as a FinishEvent on the default EventBus. The
 * listener's onComplete posts it, or startClean posts it at once when there is nothing to clean.
 * Each ExecutorException is printed and rethrown unchecked.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;

import de.greenrobot.event.EventBus;
import me.pridaria.smartcleaner.mini.clean.Cleaner;
import me.pridaria.smartcleaner.mini.clean.CleanListener;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorException;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.utils.Logger;
import me.pridaria.smartcleaner.mini.utils.complex.ClearableObject;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObject;

public class ComplexObjectCleaner implements ClearableObject, ComplexObject {

	private static String TAG = ComplexObjectCleaner.class.getSimpleName();

	private Context context;
	private Cleaner deleter;


	/**
	 * The new RuntimeException carries only the message, so the original stack trace survives only
	 * in the printed output.
	 */
	private void handleError(ExecutorException e) {
		e.printStackTrace();
		throw new RuntimeException(e.getMessage());
	}

	@Override
	public void destroy() {
		Logger.debug(TAG, "onComplexObjectDestroy");
		try {
			if (deleter != null) {
				deleter.reset();
				Logger.debug(TAG, "deleter.reset()");
			}
		} catch (ExecutorException e) {
			handleError(e);
		}
		// With the reference gone, any later startClean takes the else branch and posts
		// FinishEvent instead of starting.
		deleter = null;
	}

	/**
	 * 启动清理垃圾
	 * 
	 * @param scanResult
	 * @see ScanResult
	 */
	public void startClean(ScanResult scanResult) {
		try {
			// Before onCreate or after destroy, deleter is null. A ScanResult that never had an
			// item added returns null from getItems. Either way a FinishEvent is posted, so the
			// flow still ends.
			if (deleter != null && scanResult.getItems() != null) {
				deleter.setItems(scanResult.getItems());
				deleter.start();
			} else {
				EventBus.getDefault().post(new Events.FinishEvent());
			}
		} catch (ExecutorException e) {
			handleError(e);
		}
	}

	@Override
	public boolean onCreate(Context context) {
		this.context = context;
		try {
			deleter = new Cleaner();
			deleter.setContext(context);
			deleter.setListener(new CleanListener() {

				@Override
				public void onFileDeleted(String path) {
					Logger.debug(TAG, "onFileDeleted() path = " + path);
				}

				@Override
				public void onError(int errorCode, Exception e) {

				}

				@Override
				public void onPause() {

				}

				@Override
				public void onResume() {

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onStop() {

				}

				@Override
				public void onComplete() {
					Logger.debug(TAG, "onComplete()");
					EventBus.getDefault().post(new Events.FinishEvent());
				}

				@Override
				public void onProgress(long total, long progress) {
				}
			});
		} catch (ExecutorException e) {
			handleError(e);
			return false;
		}
		return true;
	}
}
