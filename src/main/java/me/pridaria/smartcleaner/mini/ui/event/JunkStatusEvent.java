/*
 * Pairs a list of drawables with one of three status stages.
 */
package me.pridaria.smartcleaner.mini.ui.event;

import android.graphics.drawable.Drawable;

import java.util.List;

public class JunkStatusEvent {

	public enum Status {
		/** 发现多个垃圾 */
		TRANSLATION_STATUS_1,
		/** 为清理分类正在扫描 */
		TRANSLATION_STATUS_2,
		/** 阶段1，2完成进入此阶段 */
		TRANSLATION_STATUS_3,
	}

	public List<Drawable> drawables;
	public Status status;

	/**
	 * Keeps the list reference as given, without copying it.
	 */
	public JunkStatusEvent(List<Drawable> drawables, Status status) {
		this.drawables = drawables;
		this.status = status;
	}
}
