package me.pridaria.smartcleaner.mini.ui.event;

/**
 * No constructor sets totalSize; the poster assigns it after creating the event.
 */
public class TotalSizeEvent {

	/**
	 * 发现 totalSize 字节的垃圾
	 */
	public long totalSize;
}
