/*
 * Static entry point to the rule library. It holds one shared backend, chosen by StorageMode, and
 * guards it with a read-write lock. load or reload must run before any query; until then, and
 * after close, every query returns null instead of failing. load copies the bundled populardb
 * asset into the app database path when no file exists there, while reload replaces that file from
 * a source given by the caller. Both then build and open the backend. Each query takes the read
 * lock and forwards to the backend, so queries can run together but never overlap a load, reload
 * or close.
 */
package me.pridaria.smartcleaner.mini.library;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import me.pridaria.smartcleaner.mini.core.storage.FileUtils;
import me.pridaria.smartcleaner.mini.library.model.ArchiveRecord;
import me.pridaria.smartcleaner.mini.library.model.CacheRule;
import me.pridaria.smartcleaner.mini.library.model.LongStringKey;
import me.pridaria.smartcleaner.mini.library.model.PackageEntry;
import me.pridaria.smartcleaner.mini.library.model.TokenKey;
import me.pridaria.smartcleaner.mini.utils.Logger;

/**
 * 规则库管理器，管理规则库的读取与查询
 * <p>
 * 默认使用应用数据库目录下的 populardb 数据库
 * </p>
 *
 */
public final class LibraryManager {
    /**
     * Current backend. It is null before load, after close, and during reload while the backend is
     * rebuilt. It is written only while the write lock is held.
     */
    private static LibraryBase store = null;
    /**
     * The write lock serialises load, reload and close, which replace or clear store; queries
     * hold the read lock, so none sees a closed backend. false requests non-fair ordering.
     */
    private static ReadWriteLock lock = null;

    static {
        lock = new ReentrantReadWriteLock(false);
    }



    public static Map<String, List<CacheRule>> queryBaseLibs(
            String[] packages) {
        lock.readLock().lock();
        try {
            // A null return means no library is loaded, which differs from an empty map. The
            // SQLite backend returns an empty map when no rule matches.
            if (store == null) {
                return null;
            } else {
                return store.queryBaseLibs(packages);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 关闭数据库
     */
    public static void close() {
        lock.writeLock().lock();
        if (store != null) {
            store.close();
            // Clearing the field makes later queries return null instead of reaching a closed
            // backend.
            store = null;
        }
        lock.writeLock().unlock();
    }

    /**
     * 加载规则库
     *
     * @param context     应用环境
     * @param storageType 读取方式
     */
    public static void load(final Context context, StorageMode storageType) {
        lock.writeLock().lock();
        try {
            // getDatabasePath resolves the name inside the app's database directory, and the same
            // name is used for the bundled asset.
            File dbFile = getDatabaseFile(context, "populardb");
            if (!dbFile.exists()) {
                // The parent directory must exist before FileOutputStream can create the file.
                dbFile.getParentFile().mkdirs();
                // 数据库文件不存在,将预置数据库写到指定路径
                copyAssetToFile(context, dbFile.getAbsolutePath());
                // Re-checks the file after the copy and turns a missing file into a
                // LibraryException.
                if (!dbFile.exists()) {
                    throw new LibraryException(
                            "Library Load Failed, Because Default Library Not Exist");
                }
            }

            if (storageType == StorageMode.BINARAY) {
                // An existing backend is reused rather than replaced, and open() runs on it again
                // below.
                if (store == null) {
                    store = new BinaryLibrary(dbFile);
                }
            } else if (storageType == StorageMode.SQLITE) {
                if (store == null) {
                    // The SQLite backend takes the current locale so it can choose a per-language
                    // table.
                    store = new SqliteLibrary(context, dbFile, context
                            .getResources().getConfiguration().locale);
                }
            }

            // store can still be null here only when storageType matched neither mode, for example
            // when it is null and no backend existed before.
            if (store == null) {
                throw new LibraryException("Library Load Failed, Because Create Library Error");
            } else {
                store.open();
            }

            Logger.debug(LibraryManager.class.getSimpleName(),
                    "Load Library Success");
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 重载规则库
     */
    public static void reload(final Context context, StorageMode storageType,
                              final File source) {
        lock.writeLock().lock();
        try {
            // The old backend is closed and dropped first, so the code below always builds a fresh
            // backend for the copied file.
            if (store != null) {
                store.close();
                store = null;
            }

            File dbFile = getDatabaseFile(context, "populardb");
            // An old database file is deleted first; source is copied in either way.
            if (dbFile.exists()) {
                dbFile.delete();
            }
            dbFile.getParentFile().mkdirs();
            // 删除旧数据库文件,将新数据库复制到指定路径
            FileUtils.copyFile(source, dbFile);
            // An IOException from copyFile is wrapped below. This check covers a copy that returns
            // without leaving a file.
            if (!dbFile.exists()) {
                throw new LibraryException(
                        "Library Reload Failed, Because Library Not Exist");
            }

            if (storageType == StorageMode.BINARAY) {
                // store was cleared above, so a new backend is always built on this path.
                if (store == null) {
                    store = new BinaryLibrary(dbFile);
                }
            } else if (storageType == StorageMode.SQLITE) {
                if (store == null) {
                    store = new SqliteLibrary(context, dbFile, context
                            .getResources().getConfiguration().locale);
                }
            }

            if (store == null) {
                throw new LibraryException("Library Reload Failed, Because Rewrite Library Error");
            } else {
                store.open();
            }

            Logger.debug(LibraryManager.class.getSimpleName(),
                    "Reload Library Success");
        } catch (IOException e) {
            // Wrapping keeps callers free of checked exceptions, and the finally block still
            // releases the write lock.
            throw new LibraryException(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 获取广告基础规则
     */
    public static Map<Long, LongStringKey> getAdLibs() {
        lock.readLock().lock();
        try {
            if (store == null) {
                return null;
            } else {
                return store.getAdLibs();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static Map<String, List<PackageEntry>> queryAppLibs(
            String[] packages) {
        lock.readLock().lock();
        try {
            if (store == null) {
                return null;
            } else {
                return store.queryAppLibs(packages);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 获取规则库版本
     */
    public static ArchiveRecord getVersion() {
        lock.readLock().lock();
        try {
            if (store == null) {
                return null;
            } else {
                return store.getVersion();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Chooses the backend implementation: BINARAY builds a BinaryLibrary and SQLITE builds a
     * SqliteLibrary.
     */
    public enum StorageMode {
        BINARAY, SQLITE;
    }

    private static File getDatabaseFile(final Context context, String name) {
        return context.getDatabasePath(name);
    }

    private static void copyAssetToFile(Context context, String pathname) {
        // try-with-resources closes both streams even when the copy throws, and the IOException is
        // then rethrown as a LibraryException.
        try (InputStream input = context.getAssets().open("populardb");
             OutputStream output = new FileOutputStream(pathname)) {
            FileUtils.copyStream(input, output);
        } catch (IOException e) {
            throw new LibraryException(e);
        }

    }

    public static Map<Long, TokenKey> getWhiteLibs() {
        lock.readLock().lock();
        try {
            if (store == null) {
                return null;
            } else {
                return store.getWhiteLibs();
            }
        } finally {
            lock.readLock().unlock();
        }
    }
}
