/*
 * Groups EventBus message types as static nested classes. Each keeps its data in public fields set
 * by its constructor, and the empty ones serve as plain signals.
 */
package me.pridaria.smartcleaner.mini.ui.event;

import me.pridaria.smartcleaner.mini.ui.clean.CleanList;
import me.pridaria.smartcleaner.mini.ui.clean.ScanResult;

public class Events {

    /**
     * 垃圾扫描结果
     */
    public static class ScanResultEvent {
        /**
         * @see ScanResult
         */
        public ScanResult scanResult;

        public ScanResultEvent(ScanResult scanResult) {
            this.scanResult = scanResult;
        }
    }

    /**
     * 清理进度事件
     */
    public static class PercentEvent {
        /**
         * JunkScanner fills this with a truncated whole percent, for example 18 for progress 37 of
         * 200.
         */
        public int percent;

        public PercentEvent(int percent) {
            this.percent = percent;
        }
    }

    /**
     * 清理结束
     */
    public static class FinishEvent {
    }

    /**
     * 用户返回中断操作事件
     */
    public static class AbortEvent {
    }

    /**
     * 清理结果
     */
    public static class ResultEvent {
        /**
         * @see CleanList
         */
        public CleanList result;

        public ResultEvent(CleanList result) {
            this.result = result;
        }
    }

    /**
     * 预计清理的结果
     */
    public static class SizeEvent {
        public long size;

        public SizeEvent(long size) {
            this.size = size;
        }
    }

    /**
     * 清理进度
     */
    public static class ProgressChangeEvent {
        /**
         * MemoryCleaner cuts this at the first ':' before matching it against its stored package
         * names.
         */
        public String packageName;
        public int progress;

        public ProgressChangeEvent(String packageName, int progress) {
            this.packageName = packageName;
            this.progress = progress;
        }
    }

    /**
     * 扫描停止
     */
    public static class ScanStopEvent {
    }

    /**
     * 已经选择的垃圾大小
     */
    public static class CleanedSizeEvent {
        /**
         * 已经选择清理的垃圾大小
         */
        public long cleanedSize;

        /**
         * JunkScanner sets this to the running ScanResult total: the sum of fileSize over CLEAN
         * items found so far.
         */
        public CleanedSizeEvent(long cleanedSize) {
            this.cleanedSize = cleanedSize;
        }
    }

}
