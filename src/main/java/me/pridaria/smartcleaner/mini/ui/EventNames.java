/*
 * Static string fields holding the names of analytics events. They cover junk and memory scanning
 * and cleaning, the ways a screen is closed, result-page extras, storage permission, accessibility
 * prompts and whether an SD card is present. ViewBinder passes accessibilitySuggestEnable to
 * Analytics.logEvent.
 */
package me.pridaria.smartcleaner.mini.ui;

public class EventNames {
    public static String junkDeleteStart = "junk_delete_start";
    public static String junkDeleteComplete = "junk_delete_complete";
    public static String junkScanStart = "junk_scan_start";

    /**
     * Memory events mirror the junk group above: a delete start, a delete complete and a scan
     * start.
     */
    public static String memoryDeleteStart = "memory_delete_start";
    public static String memoryDeleteComplete = "memory_delete_complete";
    public static String memoryScanStart = "memory_scan_start";

    public static String scanStart = "scanstart";
    public static String scanStartNoJunk = "scanstart_nojunk";

    /**
     * The "2" names are separate strings, so they are counted apart from the memory events above
     * and never merged with them.
     */
    public static String memoryScanStart2 = "memory_scan_start2";
    public static String memoryScanComplete2 = "memory_scan_complete2";
    public static String memoryDeleteStart2 = "memory_delete_start2";
    public static String memoryDeleteComplete2 = "memory_delete_complete2";


    /**
     * Close reasons and the finish-screen positions where the user can leave.
     */
    public static String resultClose = "result_close";
    public static String scanClose = "scan_close";
    public static String autoClose = "auto_close";
    public static String backClose = "back_close";
    public static String clickClose = "click_close";
    public static String finishRightTop = "finish_right_top";
    public static String finishRightMiddle = "finish_right_middle";
    public static String finishBottomButton = "finish_bottom_button";

    /**
     * Each click name here has a matching "show" name in the next group that differs only by
     * "_show".
     */
    public static String resultMore = "result_more";
    public static String resultMoreMoveToSdcard = "result_more_movetosdcard";
    public static String resultMoreManageStorage = "result_more_managestorage";
    public static String resultMoreManageWhatsapp = "result_more_managewhatsapp";
    public static String resultMoreRestoreFile = "result_more_restorefile";
    public static String resultMoreSmartCleanerPro = "result_more_smart_cleaner_pro";

    public static String resultMoreShowMoveToSdcard = "result_more_show_movetosdcard";
    public static String resultMoreShowManageStorage = "result_more_show_managestorage";
    public static String resultMoreShowManageWhatsapp = "result_more_show_managewhatsapp";
    public static String resultMoreShowRestoreFile = "result_more_show_restorefile";
    public static String resultMoreShowSmartCleanerPro = "result_more_show_smart_cleaner_pro";

    /**
     * Outcome of the storage permission request.
     */
    public static String permissionStorageGranted = "permission_storage_granted";
    public static String permissionStorageDenied = "permission_storage_denied";

    /**
     * Logged by ViewBinder.bindAccessibilityClicks each time a bound view is clicked, before
     * accessibility settings open.
     */
    public static String accessibilitySuggestEnable = "accessibility_suggest_enable";
    /**
     * The logged value is this literal string, not the field name, so renaming the field leaves
     * reported events unchanged.
     */
    public static String accessibilitySuggestSkip = "getAccessibility_suggest_skip";

    public static String accessibilityDeleteFail = "accessibility_delete_fail";

    public static String reportHaveSdcard = "report_have_sdcard";
    public static String reportNotHaveSdcard = "report_not_have_sdcard";
}
