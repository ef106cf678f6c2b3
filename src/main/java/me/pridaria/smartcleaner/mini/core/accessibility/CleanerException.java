package me.pridaria.smartcleaner.mini.core.accessibility;

/**
 * 自定义异常
 */
public class CleanerException extends Exception {

	public CleanerException() {
	}

	/**
	 * Wraps the underlying failure, such as a PackageException from resolveStrings, as the cause.
	 */
	public CleanerException(Throwable throwable) {
		super(throwable);
	}

}
