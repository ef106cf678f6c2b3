/*
 * Reaches the platform storage manager's volume list and volume state lookups through reflection,
 * resolving both methods once in the constructor; each wrapper returns null when its method was
 * not found.
 */
package me.pridaria.smartcleaner.mini.core.storage;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective wrapper for StorageManager.
 */
public final class VolumeReflector {
    private StorageManager storageManager = null;
    private Method getVolumeListMethod = null;
    private Method getVolumeStateMethod = null;

    /**
     * Installs reflective handling for the volume stuff.
     */
    public VolumeReflector(Context context) {
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Without a storage manager both methods stay null, so both wrappers return null.
        if (storageManager == null) {
            return;
        }
        // Both lookups share one try block, so if getVolumeList is missing, getVolumeState is
        // never looked up.
        try {
            getVolumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            getVolumeListMethod.setAccessible(true);
            getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
            getVolumeStateMethod.setAccessible(true);
        } catch (NoSuchMethodException ignored) {
        }
    }

    /**
     * Wrapper for StorageManager.getVolumeState(String).
     */
    public String getVolumeState(String pathLike)
            throws IllegalAccessException, InvocationTargetException {
        if (getVolumeStateMethod == null) {
            return null;
        }
        return (String) getVolumeStateMethod.invoke(storageManager, pathLike);
    }

    /**
     * Wrapper for StorageManager.getVolumeList().
     */
    public Object[] getVolumeList() throws IllegalAccessException, InvocationTargetException {
        if (getVolumeListMethod == null) {
            return null;
        }
        // Unlike VolumeInfo, access and invocation failures here propagate to the caller.
        return (Object[]) getVolumeListMethod.invoke(storageManager);
    }
}
