package me.pridaria.smartcleaner.mini.core.accessibility;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 可供点击的元素 ID及文本列表。<br>
 * 包含可点击项及弹出对话框可用的确认项。
 */
public final class ClickTargets {

	/**
	 * Each list is tried in insertion order, so earlier entries win. The lists are public and
	 * mutable, and any addition affects every handler.
	 */
	public static final List<String> forceStopIds = new ArrayList<String>();
	public static final List<String> forceStopTexts = new ArrayList<String>();
	public static final List<String> okButtonIds = new ArrayList<String>();
	public static final List<String> okTexts = new ArrayList<String>();
	public static final List<String> dialogClasses = new ArrayList<String>();
	static {
		forceStopIds.add("com.android.settings:id/force_stop_button");
		// 小米
		forceStopIds.add("miui:id/v5_icon_menu_bar_primary_item");
		
		okButtonIds.add("android:id/button1");

        // These entries are resource names in the settings package. They are resolved to display
        // text at lookup time; they are not literal labels.
        forceStopTexts.add("force_stop");
        forceStopTexts.add("common_force_stop");
        forceStopTexts.add("finish_application");
        
        okTexts.add("dlg_ok");
        okTexts.add("ok");

        // Each entry is compared exactly against the event class name, so it must be a fully
        // qualified class name.
        dialogClasses.add(AlertDialog.class.getName());
        dialogClasses.add("com.htc.widget.HtcAlertDialog");
        dialogClasses.add("com.yulong.android.view.dialog.AlertDialog");
	}
}
