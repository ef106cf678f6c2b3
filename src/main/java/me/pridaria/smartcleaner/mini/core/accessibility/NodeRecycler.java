package me.pridaria.smartcleaner.mini.core.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects the nodes obtained during one item so they can be recycled together. Keys use the
 * node's own equality, so equal nodes are held once.
 */
public class NodeRecycler {

	private final Map<AccessibilityNodeInfo, AccessibilityNodeInfo> nodeCache;

	public NodeRecycler() {
		nodeCache = new HashMap<AccessibilityNodeInfo, AccessibilityNodeInfo>();
	}

	/**
	 * 回收缓存到的节点信息
	 */
	private void recycleNodes() {
		// Each entry is removed as soon as it is recycled, so a node is never recycled twice
		// across clear calls.
		Iterator<Map.Entry<AccessibilityNodeInfo, AccessibilityNodeInfo>> it = nodeCache.entrySet().iterator();
		while (it.hasNext()) {
			AccessibilityNodeInfo node = it.next().getValue();
			if (node != null) {
				node.recycle();
			}
			it.remove();
		}
	}

	/**
	 * 清理缓存
	 */
	public void clear() {
		if (!nodeCache.isEmpty()) {
			recycleNodes();
			nodeCache.clear();
		}
	}

	/**
	 * 跟踪指定节点
	 */
	public void track(AccessibilityNodeInfo node) {
		if (node != null) {
			nodeCache.put(node, node);
		}
	}

	/**
	 * 缓存查找到的多个目标节点
	 */
	public void trackAll(List<AccessibilityNodeInfo> nodes) {
		for (AccessibilityNodeInfo node : nodes) {
			track(node);
		}
	}
}
