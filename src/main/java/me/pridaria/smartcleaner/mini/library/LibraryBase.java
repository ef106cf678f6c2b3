/*
 * Declares the backend contract that the manager drives. A backend holds the rule database file
 * and must be opened before any query. It answers package-rule, ad-rule, whitelist and version
 * queries, and is closed when it is dropped.
 */
package me.pridaria.smartcleaner.mini.library;

import java.io.File;
import java.util.List;
import java.util.Map;

import me.pridaria.smartcleaner.mini.library.model.ArchiveRecord;
import me.pridaria.smartcleaner.mini.library.model.CacheRule;
import me.pridaria.smartcleaner.mini.library.model.LongStringKey;
import me.pridaria.smartcleaner.mini.library.model.PackageEntry;
import me.pridaria.smartcleaner.mini.library.model.TokenKey;

abstract class LibraryBase {
    /**
     * Path of the database file, fixed at construction; subclasses open it in open().
     */
    protected final File file;

    public LibraryBase(File dbFile) {
        this.file = dbFile;
    }

    /**
     * 根据指定的包名，查询基础库中的规则
     */
    public abstract Map<String, List<CacheRule>> queryBaseLibs(String[] packages);

    public abstract void open();

    /**
     * 查询不属于指定包名的规则
     */
    public abstract Map<String, List<PackageEntry>> queryAppLibs(String[] packages);

    public abstract void close();

    /**
     * 获取广告基础规则
     */
    public abstract Map<Long, LongStringKey> getAdLibs();

    public abstract Map<Long, TokenKey> getWhiteLibs();

    public abstract ArchiveRecord getVersion();
}
