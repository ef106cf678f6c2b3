package me.pridaria.smartcleaner.mini.acceler;

/**
 * Source of package names for Accelerator. getData must return a List of Strings, and a count of 0
 * skips the data.
 */
public interface DataSource {

    /**
     * 获取待处理的数据
     * @return 待处理数据
     */
    Object getData();

    /**
     * 获取需要处理的任务总数
     * @return 任务总数
     */
    int getCount();
}
