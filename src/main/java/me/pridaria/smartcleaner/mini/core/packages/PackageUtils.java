package me.pridaria.smartcleaner.mini.core.packages;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.pridaria.smartcleaner.mini.core.SdkVersion;

/**
 * Static helpers around PackageManager. Hidden APIs are reached by reflection, and callbacks are
 * awaited with timed waits.
 */
public final class PackageUtils {
	
	/**
	 * Get package context with given parameters.
	 * @param context
	 * @param packageName
	 * @return
	 * @throws PackageException
	 */
	public static Context createPackageContext(Context context, String packageName) throws PackageException {
		// For the app's own package, the given context is returned unchanged.
		// CONTEXT_IGNORE_SECURITY lets another app's context be created, and an unknown name
		// becomes PackageException.
		if(!context.getPackageName().equals(packageName)) {
			try {
				context = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			} catch (NameNotFoundException e) {
				throw new PackageException(e);
			}
		}
		return context;
	}
	
	/**
	 * Get PackageInfo object with the path of this package.
	 * @param packageName The path of a package.
	 * @param flags Additional option flags, to modify the data returned.
	 * @return A PackageInfo object containing information about the package.
	 * @throws PackageException Thrown when an exception occurs.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName, int flags)  throws PackageException {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getPackageInfo(packageName, flags);
		} catch (NameNotFoundException | RuntimeException e) {
			// Only the message survives, so the original stack trace is lost.
			throw new PackageException(e.getMessage());
		}
	}
	
	public static List<PackageInfo> getInstalledPackages(Context context) throws PackageException {
		// GET_UNINSTALLED_PACKAGES also lists packages uninstalled with their data kept.
		return getInstalledPackages(context, PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	/**
	 * Get a list of PackageInfo objects must as requested by the flag.
	 * @param flags Additional option flags, to modify the data returned.
	 * @return A List of PackageInfo objects containing information about a
	 * package.
	 * @throws PackageException Thrown when an exception occurs.
	 */
	public static List<PackageInfo> getInstalledPackages(Context context, int flags) throws PackageException {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getInstalledPackages(flags);
		} catch(RuntimeException e) {
			throw new PackageException(e.getMessage());
		}
		
	}
	
	/**
	 * Get a list of installed package's name.
	 * @return a list of package names string
	 * @throws PackageException
	 */
	public static List<String> getInstalledPackageNames(Context context) throws PackageException {
		return getInstalledPackageNames(context, PackageManager.GET_UNINSTALLED_PACKAGES);
	}
	
	/**
	 * Get a list of installed package's name.
	 * @param flags Additional option flags, to modify the data returned.
	 * @return a list of package names string.
	 * @throws PackageException Thrown when an exception occurs.
	 */
	public static List<String> getInstalledPackageNames(Context context, int flags) throws PackageException {
		List<PackageInfo> packageList = getInstalledPackages(context, flags);
		// Presized to the package count. Names keep the package manager's order.
		List<String> packageNames = new ArrayList<String>(packageList.size());
		for(PackageInfo packageInfo : packageList) {
			packageNames.add(packageInfo.packageName);
		}
		return packageNames;
	}
	
	static class PackageSizeObserver extends IPackageStatsObserver.Stub {
		private final PackageSize stats;
		public PackageSizeObserver(PackageSize stats) {
			this.stats = stats;
		}

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// Runs on a binder thread. Holding the stats lock publishes the sizes to the waiting
			// caller before notify wakes it. succeeded is ignored.
			synchronized(stats) {
				stats.setCodeSize(pStats.codeSize);
				stats.setDataSize(pStats.dataSize);
				stats.setCacheSize(pStats.cacheSize);
				stats.notify();
			}
		}
	}
	
	/**
	 * Get special package's size information.
	 */
	public static PackageSize getPackageSize(Context context, String packageName) 
			throws InvocationTargetException, PackageException {
		PackageSize stats = new PackageSize();
		try {
			PackageManager pm = context.getPackageManager();
			// getPackageSizeInfo is not public API, so it is looked up by name and signature. Its
			// absence becomes PackageException.
			Method getPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", 
					new Class[]{String.class, IPackageStatsObserver.class});
			
			PackageSizeObserver observer = new PackageSizeObserver(stats);
			//wait 5s
			// The lock is taken before the call, so a callback from another thread cannot notify
			// before the wait.
			synchronized(stats) {
				// An exception thrown inside getPackageSizeInfo propagates as
				// InvocationTargetException, unwrapped.
				getPackageSizeInfoMethod.invoke(pm, packageName, observer);
				// Waits at most 5000 ms. On timeout the returned sizes stay 0.
				stats.wait(5000L);
			}
		} catch (NoSuchMethodException | IllegalAccessException | InterruptedException e) {
			throw new PackageException(e);
		}
		return stats;
	}
	
	/**
	 * Only wakes the waiter in freeStorage. packageName and succeeded are ignored.
	 */
	static class FreeStorageObserver extends IPackageDataObserver.Stub {

		private final Object lock;
		public FreeStorageObserver(Object lock) {
			this.lock = lock;
		}
		
		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) {
			synchronized(lock) {
				lock.notify();
			}
		}
	}
	
	/**
	 * Free system storage.
	 * @param context The Android context
	 * @throws PackageException
	 */
	public static void freeStorage(Context context) throws PackageException {
		Object lock = new Object();
		try {
			PackageManager pm = context.getPackageManager();
			// Matched by name because freeStorageAndNotify takes either two parameters, or three
			// with the first passed as null.
			Method[] methods = pm.getClass().getMethods();
			for(Method m : methods) {
				if(m.getName().equals("freeStorageAndNotify")) {
					// The lock is taken before the call, so a callback from another thread cannot
					// notify before the wait.
					synchronized(lock) {
						if(m.getGenericParameterTypes().length == 2) {
							// Asks for Long.MAX_VALUE free bytes, so the system frees as much cache
							// as it can.
							m.invoke(pm, Long.MAX_VALUE, new FreeStorageObserver(lock));
						} else if(SdkVersion.isNewerSdk() && m.getGenericParameterTypes().length == 3) {
							m.invoke(pm, null, Long.MAX_VALUE, new FreeStorageObserver(lock));
						}
						//wait ten seconds
						// Waits at most 10000 ms and returns normally on timeout. Only the first
						// matching method is used, and with no match the method returns without
						// waiting.
						lock.wait(10000L);
					}
					return;
				}
			}
		} catch (IllegalAccessException | InterruptedException | InvocationTargetException e) {
			throw new PackageException(e);
		}
	}
}
