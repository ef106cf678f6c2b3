/*
 * Holds fixed tables for promoted apps: drawable ids, title and subtitle string ids, package
 * names, and event names taken from EventNames. Each getter returns the static array itself rather
 * than a copy. A caller that writes into it changes it for every later reader.
 */
package me.pridaria.smartcleaner.mini.ui.data;

import me.pridaria.smartcleaner.mini.R;
import me.pridaria.smartcleaner.mini.ui.EventNames;

/**
 * The arrays below are read by position. Index i of iconResIds, packageNames, clickEventNames,
 * showEventNames, adPackageNamesAlt, titleStringIds and subtitleStringIds all describe the same
 * promoted app, so add, remove or reorder entries in every one of these arrays together.
 */
public class AdConfig {
	private static final String[] titleIconResIds = {
		"whatsappmedia",
		"Link2SD",
		"restoreimage",
		"filemanager"
	};

	/**
	 * Drawable resource ids, returned by getIconResIds; entry i is the icon for package i of
	 * getPackageNamesAlt.
	 */
	private static int[] iconResIds = {
		R.drawable.ads_whats_app_media,
		R.drawable.ads_link2sd,
		R.drawable.ads_restore_image,
		R.drawable.ads_file_manager,
        R.drawable.ads_pro_icon
	};

	private static String[] packageNames = {
		"knackforge.com.whatsappmedia",
		"com.buak.Link2SD",
		"alpacasoft.restoreimage",
        "com.asus.filemanager",
        "me.pridaria.smartcleaner.pro"
	};

	private static String[] clickEventNames = {
		EventNames.resultMoreManageWhatsapp,
		EventNames.resultMoreMoveToSdcard,
		EventNames.resultMoreRestoreFile,
		EventNames.resultMoreManageStorage,
        EventNames.resultMoreSmartCleanerPro
	};

	private static String[] showEventNames = {
		EventNames.resultMoreShowManageWhatsapp,
		EventNames.resultMoreShowMoveToSdcard,
		EventNames.resultMoreShowRestoreFile,
		EventNames.resultMoreShowManageStorage,
        EventNames.resultMoreShowSmartCleanerPro
	};

	private static String[] adPackageNamesAlt = {
		"knackforge.com.whatsappmedia",
		"com.buak.Link2SD",
		"alpacasoft.restoreimage",
		"com.asus.filemanager",
        "me.pridaria.smartcleaner.pro"
	};

	/**
	 * Title string ids; entry i is paired with entry i of subtitleStringIds and of the package
	 * arrays.
	 */
	private static int[] titleStringIds = {
		R.string.ads_title_whatsapp,
		R.string.ads_title_to_sd_card,
		R.string.ads_title_restore_file,
		R.string.ads_title_manage_storage,
        R.string.scp_ads_title
	};

	private static int[] subtitleStringIds = {
		R.string.ads_subtitle_whatsapp,
		R.string.ads_subtitle_to_sd_card,
		R.string.ads_subtitle_restore_file,
		R.string.ads_subtitle_manage_storage,
        R.string.scp_ads_subtitle
	};

	public static int[] getIconResIds() {
		return iconResIds;
	}

	public static String[] getClickEventNames() {
		return clickEventNames;
	}

	public static String[] getShowEventNames() {
		return showEventNames;
	}

	/**
	 * Returns the package list whose positions match the icon, title, subtitle and event arrays
	 * returned by the other getters.
	 */
	public static String[] getPackageNamesAlt() {
		return adPackageNamesAlt;
	}

	public static int[] getTitleStringIds() {
		return titleStringIds;
	}

	public static int[] getSubtitleStringIds() {
		return subtitleStringIds;
	}
}
