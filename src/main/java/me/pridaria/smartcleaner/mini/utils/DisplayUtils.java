/*
 * Returns the screen width in pixels, cached in a static map after the first successful read.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.content.Context;
import android.view.WindowManager;

import java.util.Map;
import java.util.TreeMap;

public final class DisplayUtils {
	public enum ScreenDimension {
	    SCREEN_WIDTH, SCREEN_HEIGHT
    }
	
	static Map<ScreenDimension, Object> cache = new TreeMap<ScreenDimension, Object>();
	
	public static int getScreenWidth(Context context) {
		
		if (context == null)
			return 0;
		
		if (!cache.containsKey(ScreenDimension.SCREEN_WIDTH)) {
			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Only a successful read is cached. Afterwards the stored width is returned even if
			// the display changes, such as on rotation.
			if (wm != null) {
				int width = wm.getDefaultDisplay().getWidth();
				cache.put(ScreenDimension.SCREEN_WIDTH, width);
				return width;
			}
			return 0;
		}
		
		return (Integer) cache.get(ScreenDimension.SCREEN_WIDTH);
	}
}
