/*
 * Collects found clean items and keeps a running sum of their fileSize values.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import me.pridaria.smartcleaner.mini.clean.CleanItem;

import java.util.LinkedList;
import java.util.List;

/**
 * 扫描结果
 */
public class ScanResult {

    private long totalSize = 0;

    private List<CleanItem> items;

    /**
     * 获取CleanItem集合
     *
     * @return
     * @see CleanItem
     */
    public List<CleanItem> getItems() {
        return items;
    }

    public void add(CleanItem item) {
        totalSize += item.fileSize;
        // The list is created on first add, so getItems returns null before any add and again
        // after clear.
        if (items == null) {
            items = new LinkedList<CleanItem>();
        }
        items.add(item);
    }

    public void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
        totalSize = 0;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
