/*
 * Keeps a shuffled list of package names taken from running process names and hands out their
 * icons a few at a time. onCreate registers with EventBus and fills the list. Each
 * ProgressChangeEvent removes one package, and a ResultEvent replaces the list with the result's
 * apps. nextDrawables walks the list in a circle from a moving index and loads each icon on first
 * use. The entries list and index are guarded by the instance lock.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import me.pridaria.smartcleaner.mini.acceler.AppMessage;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.utils.AppInfoUtil;
import me.pridaria.smartcleaner.mini.utils.Logger;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObject;

public class MemoryCleaner implements ComplexObject {

	private static String TAG = MemoryCleaner.class.getSimpleName();

	/**
	 * Once an icon fails to load, packageName is set to null, and nextDrawables skips that entry
	 * from then on.
	 */
	class Entry {
		public Entry(String packageName, Drawable icon) {
			this.packageName = packageName;
			this.icon = icon;
		}

		public String packageName;
		public Drawable icon;
	}

	/**
	 * One list is reused: each nextDrawables call clears and refills it, so a previously returned
	 * result changes too.
	 */
	List<Drawable> drawables;
	Context context;
	/**
	 * When nextDrawables fills count, it sets this to the position of the last icon returned, and
	 * the next call starts one past it.
	 */
	int index = 0;
	List<Entry> entries = new LinkedList<Entry>();

	private void removeEntry(String packageName) {
		synchronized (this) {
			for (Iterator<Entry> iterator = entries.iterator(); iterator.hasNext(); ) {
				Entry entry = iterator.next();
				if (packageName.equals(entry.packageName)) {
					iterator.remove();
					break;
				}
			}
		}
	}

	private void addEntries(List<String> packageNames) {
		synchronized (this) {
			for (String pn : packageNames) {
				entries.add(new Entry(pn, null));
			}
		}
	}

	/**
	 * Picks elements at random until the argument list is empty, so that list is consumed. Each
	 * name is cut at its first ':' and repeats are dropped. Example: [a, a:x, b] can give [b, a].
	 */
	private List<String> shuffleUnique(List<String> list) {
		List<String> shuffled = new LinkedList<String>();
		Random random = new Random();
		while (!list.isEmpty()) {
			int value = random.nextInt(list.size());
			String outPackageName = list.get(value);

			int index = outPackageName.indexOf(":");
			if (-1 != index) {
				outPackageName = outPackageName.substring(0, index);
			}

			if (!shuffled.contains(outPackageName)) {
				shuffled.add(outPackageName);
			}
			list.remove(value);
		}
		return shuffled;
	}

	private void clearEntries() {
		synchronized (this) {
			entries.clear();
		}
	}

	/**
	 * 获取随机的<code>count</code>个图标
	 *
	 * @param count 返回的个数
	 * @return
	 */
	public List<Drawable> nextDrawables(int count) {
		if (drawables == null) {
			drawables = new ArrayList<Drawable>(count);
		}
		drawables.clear();

		synchronized (this) {
			if (entries.isEmpty()) {
				return drawables;
			}

			int size = 0;
			// Advances by one, or wraps to 0 once index has reached or passed the size. Example:
			// with 5 entries, index 2 starts the scan at 3, and index 5 starts it at 0.
			if (index < entries.size()) {
				index++;
			} else {
				index = 0;
			}
			for (int i = index; i < entries.size(); i++) {
				Entry entry = entries.get(i);
				if (entry.packageName != null) {
					if (entry.icon != null) {
						drawables.add(entry.icon);
						size++;
						if (size == count) {
							index = i;
							break;
						}
					} else {
						Drawable drawable = AppInfoUtil.getAppIcon(context, entry.packageName);
						if (drawable == null) {
							entry.packageName = null;
						} else {
							entry.icon = drawable;
							drawables.add(entry.icon);
							size++;
							if (size == count) {
								index = i;
								break;
							}
						}
					}
				}
			}

			// Wraps around to fill the rest of count from entries before the start. Example: count
			// 3, 5 entries, start 3, icons at 3 and 4. The second loop takes index 0 and leaves
			// index at 0.
			if (size < count) {
				for (int i = 0; i < index; i++) {
					Entry entry = entries.get(i);
					if (entry.packageName != null) {
						if (entry.icon != null) {
							drawables.add(entry.icon);
							size++;
							if (size == count) {
								index = i;
								break;
							}
						} else {
							Drawable drawable = AppInfoUtil.getAppIcon(context, entry.packageName);
							if (drawable == null) {
								entry.packageName = null;
							} else {
								entry.icon = drawable;
								drawables.add(entry.icon);
								size++;
								if (size == count) {
									index = i;
									break;
								}
							}
						}
					}
				}
			}
		}
		return drawables;
	}

	@Override
	public void destroy() {
		EventBus.getDefault().unregister(this);
		clearEntries();
	}

	@Override
	public boolean onCreate(Context context) {
		this.context = context;
		EventBus.getDefault().register(this);
		addEntries(shuffleUnique(AppInfoUtil.getRunningProcessNames(context)));
		return true;
	}

	@Subscribe
	public void onEventMainThread(Events.ProgressChangeEvent message) {
		Logger.debug(TAG, "MemoryCleanProgressChangeEvent");
		String packagename = message.packageName;
		// A process name like pkg:svc is cut to pkg so it matches the names stored in entries.
		int index = packagename.indexOf(":");
		if (index != -1) {
			packagename = packagename.substring(0, index);
		}
		removeEntry(packagename);
	}

	@Subscribe
	public void onEventMainThread(Events.ResultEvent message) {
		Logger.debug(TAG, "MemoryCleanCompleteEvent");
		// The list is rebuilt from the result without shuffling or removing repeats. With no apps
		// it stays empty, and nextDrawables then returns an empty list.
		clearEntries();

		List<AppMessage> apps = message.result.getApps();
		if (apps != null && !apps.isEmpty()) {
			List<String> packagenames = new LinkedList<String>();
			for (AppMessage app : apps) {
				String packagename = app.mPackageName;
				int index = packagename.indexOf(":");
				if (-1 != index) {
					packagename = packagename.substring(0, index);
				}
				packagenames.add(packagename);
			}
			addEntries(packagenames);
		}
	}
}
