package me.pridaria.smartcleaner.mini.core.accessibility;

/**
 * Called by CleanupWorker when the force-stop or OK click cannot be completed.
 */
public interface Cancellable {

	/**
	 * 取消当前处理
	 */
	public void cancel();

}
