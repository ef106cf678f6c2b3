/*
 * Lazily builds and then reuses, process-wide, the public obb and data directory lists, a system
 * data directory, the app cache directory, the root check result, busybox info and the storage
 * scanner. The obb and data lists are read from the scanner's storages, and the scanner needs the
 * root result and busybox info, so one first call can run that whole chain. setContext must run
 * before any getter that reads the context.
 */
package me.pridaria.smartcleaner.mini;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.pridaria.smartcleaner.mini.core.binary.BinaryInfo;
import me.pridaria.smartcleaner.mini.core.binary.BusyboxInstaller;
import me.pridaria.smartcleaner.mini.core.root.RootChecker;
import me.pridaria.smartcleaner.mini.core.root.RootResult;
import me.pridaria.smartcleaner.mini.core.storage.SecurityType;
import me.pridaria.smartcleaner.mini.core.storage.Storage;
import me.pridaria.smartcleaner.mini.core.storage.StoragePaths;
import me.pridaria.smartcleaner.mini.core.storage.StorageScanner;

/**
 * Singleton that lazily resolves and caches storage directories and the helpers
 * used to find them; each value is guarded by its own lock.
 */
public final class AppStorage
{

	private static AppStorage instance = null;

	/**
	 * Read by getCacheDir, getRootResult, getStorageScanner and getBusybox; values already cached
	 * keep whatever context they were built with.
	 */
	private Context context = null;

	private List<File> obbDirs = null;
	private Object obbLock = null;

	private List<File> dataDirs = null;
	private Object dataLock = null;

	private List<File> systemDirs = null;
	private Object systemLock = null;

	private File cacheDir = null;
	private Object cacheLock = null;

	private RootResult rootResult = null;
	private Object rootResultLock = null;

	private StorageScanner storageScanner = null;
	private Object storageScannerLock = null;

	private BinaryInfo busybox = null;
	private Object busyboxLock = null;

	/**
	 * Runs once when the class is initialised, so the native library is loaded before the first
	 * getInstance returns.
	 */
	static
	{
		System.loadLibrary("core");
	}

	private AppStorage()
	{
		obbLock = new Object();
		dataLock = new Object();
		systemLock = new Object();
		cacheLock = new Object();
		rootResultLock = new Object();
		storageScannerLock = new Object();
		busyboxLock = new Object();
	}

	public static AppStorage getInstance()
	{
		synchronized (AppStorage.class)
		{
			if (instance == null)
			{
				instance = new AppStorage();
			}
			return instance;
		}
	}

	public final void setContext(Context context)
	{
		this.context = context;
	}

	public final void init()
	{
	}

	public final List<File> getObbDirs()
	{
		synchronized (obbLock)
		{
			if (obbDirs == null)
			{
				// The list is cached before it is filled; if the scanner call throws, the empty
				// list stays cached and is returned from then on.
				obbDirs = new ArrayList<File>();
				for (Storage storage : getStorageScanner().storages)
				{
					if (storage.securityType == SecurityType.PUBLIC)
					{
						// Example: a public storage mounted at /storage/emulated/0 yields
						// /storage/emulated/0/Android/obb; storages of any other security type are
						// skipped.
						obbDirs.add(new File(storage.mountpoint.getAbsolutePath(), "Android/obb"));
					}
				}
			}
			return obbDirs;
		}
	}

	public final List<File> getDataDirs()
	{
		synchronized (dataLock)
		{
			if (dataDirs == null)
			{
				dataDirs = new ArrayList<File>();
				for (Storage storage : getStorageScanner().storages)
				{
					if (storage.securityType == SecurityType.PUBLIC)
					{
						dataDirs.add(new File(storage.mountpoint.getAbsolutePath(), "Android/data"));
					}
				}
			}
			return dataDirs;
		}
	}

	public final List<File> getSystemDirs()
	{
		synchronized (systemLock)
		{
			if (systemDirs == null)
			{
				systemDirs = new ArrayList<File>();
				// File joins the leading-slash child under the parent, giving one entry named data
				// inside StoragePaths.getDataDirectory().
				systemDirs.add(new File(StoragePaths.getDataDirectory(), "/data"));
			}
			return systemDirs;
		}
	}

	public final File getCacheDir()
	{
		synchronized (cacheLock)
		{
			if (cacheDir == null)
			{
				File cacheDir = context.getCacheDir();
				if (!cacheDir.exists())
				{
					cacheDir.mkdirs();
				}
				this.cacheDir = cacheDir;
			}
			return cacheDir;
		}
	}

	public final File getRootDataDir()
	{
		return Environment.getDataDirectory();
	}

	public final RootResult getRootResult()
	{
		synchronized (rootResultLock)
		{
			if (rootResult == null)
			{
				// Computed at most once; whatever the check reports, including no root, is reused
				// by the scanner and busybox.
				rootResult = new RootChecker(context).check();
			}
			return rootResult;
		}
	}

	/**
	 * Locks are taken in one order: obb or data, then storage scanner, then busybox, then
	 * root result. New getters must keep that order to avoid deadlock.
	 */
	public final StorageScanner getStorageScanner()
	{
		synchronized (storageScannerLock)
		{
			if (storageScanner == null)
			{
				// Both helpers are resolved first, each under its own lock, and refresh runs while
				// storageScannerLock is held, so concurrent callers wait for the first scan
				// instead of getting an unscanned scanner.
				storageScanner = new StorageScanner(context, getRootResult(), getBusybox());
				storageScanner.refresh();
			}
			return storageScanner;
		}
	}

	public final BinaryInfo getBusybox()
	{
		synchronized (busyboxLock)
		{
			if (busybox == null)
			{
				// Needs the root result, so rootResultLock is taken while busyboxLock is held.
				busybox = new BusyboxInstaller(context, getRootResult()).getBinaryInfo();
			}
			return busybox;
		}
	}
}
