package me.pridaria.smartcleaner.mini.core.accessibility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

import me.pridaria.smartcleaner.mini.core.packages.PackageException;
import me.pridaria.smartcleaner.mini.core.packages.PackageUtils;

/**
 * 节点操作
 * 
 */
public final class NodeFinder {

	/**
	 * 查找第一个命中元素，其余元素回收
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static AccessibilityNodeInfo findById(AccessibilityNodeInfo root, String viewId, NodeRecycler recycler) {
		// A null root gives null. The root is tracked so the recycler frees it together with the
		// unmatched results.
		if (root != null) {
			recycler.track(root);
			List<AccessibilityNodeInfo> list = root.findAccessibilityNodeInfosByViewId(viewId);
			if (list != null && !list.isEmpty()) {
				// Only the first match is returned untracked, so the caller owns it. The remaining
				// matches go to the recycler.
				AccessibilityNodeInfo target = list.remove(0);
				recycler.trackAll(list);
				return target;
			}
		}
		return null;
	}

	/**
	 * 查找第一个命中指定id列表的元素
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static AccessibilityNodeInfo findFirstById(AccessibilityNodeInfo root, List<String> viewIds, NodeRecycler recycler) {
		// Ids are tried in list order and the first hit wins, so earlier ids take priority. Each
		// attempt tracks the root again, but the map keeps equal nodes only once.
		if (root != null) {
			for (String viewId : viewIds) {
				AccessibilityNodeInfo target = findById(root, viewId, recycler);
				if (target != null) {
					return target;
				}
			}
		}
		return null;
	}

	/**
	 * 查找第一个命中指定文本
	 */
	public static AccessibilityNodeInfo findByText(AccessibilityNodeInfo root, String text, NodeRecycler recycler) {
		if (root != null) {
			recycler.track(root);
			List<AccessibilityNodeInfo> list = root.findAccessibilityNodeInfosByText(text);
			if (list != null && !list.isEmpty()) {
				AccessibilityNodeInfo target = list.remove(0);
				recycler.trackAll(list);
				return target;
			}
		}
		return null;
	}

	/**
	 * 查找第一个命中指定文本列表的元素
	 */
	public static AccessibilityNodeInfo findFirstByText(AccessibilityNodeInfo root, List<String> texts, NodeRecycler recycler) {
		if (root != null) {
			for (String text : texts) {
				AccessibilityNodeInfo target = findByText(root, text, recycler);
				if (target != null) {
					return target;
				}
			}
		}
		return null;

	}

	/**
	 * 根据字符串id解析资源，不存在则返回null
	 */
	public static String getStringByName(Resources resources, String name, String packageName) {
		// getIdentifier returns 0 for an unknown name. getString(0) then throws NotFoundException,
		// which is mapped to null.
		int id = resources.getIdentifier(name, "string", packageName);
		String value = null;
		try {
			value = resources.getString(id);
		} catch (Resources.NotFoundException e) {
			value = null;
		}
		return value;
	}

	/**
	 * 根据字符串id列表获取对应的资源值，忽略不存在的值
	 */
	public static List<String> resolveStrings(Context context, List<String> items, String packageName) throws CleanerException {
		// Names are resolved against the other package's resources, so the result is that
		// package's own display text. Missing or empty strings are dropped, and a null package
		// context yields an empty list.
		List<String> output = new ArrayList<String>();
		try {
			Context packageContext = PackageUtils.createPackageContext(context, packageName);
			if (packageContext != null) {
				Resources resources = packageContext.getResources();
				for (String item : items) {
					String value = getStringByName(resources, item, packageName);
					if (!TextUtils.isEmpty(value)) {
						output.add(value);
					}
				}
			}
			return output;
		} catch (PackageException e) {
			throw new CleanerException(e);
		}
	}

	/**
	 * 判断本应用的指定无障碍服务是否已启用
	 */
	public static boolean isServiceEnabled(Context context, String serviceName) {
		String packageName = context.getPackageName();

		boolean result = false;
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (manager != null) {
			// Only services registered with generic feedback appear in this list. The settings
			// fallback below catches the others.
			List<AccessibilityServiceInfo> list = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
			if (list != null && !list.isEmpty()) {
				for (AccessibilityServiceInfo info : list) {
					ResolveInfo resolve = info.getResolveInfo();
					if (resolve != null) {
						// Both the class name and this app's package must match, so a same-named
						// service in another package is not counted.
						if (serviceName.equals(resolve.serviceInfo.name) && packageName.equals(resolve.serviceInfo.packageName)) {
							result = true;
							break;
						}
					}
				}
			}
		}
		if (!result) {
			// Fallback: the secure setting holds colon-separated "package/serviceName" entries,
			// which are compared here ignoring case.
			String enabledServices = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (enabledServices != null && !enabledServices.isEmpty()) {
				TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
				splitter.setString(enabledServices);
				while (splitter.hasNext()) {
					String item = splitter.next();
					if (item.equalsIgnoreCase(packageName + "/" + serviceName)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
}
