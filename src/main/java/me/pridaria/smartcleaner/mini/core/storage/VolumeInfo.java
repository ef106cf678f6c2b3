/*
 * Wraps a platform storage volume object through reflection, so each accessor works whether or not
 * the running platform exposes the method behind it. The constructor resolves each public method
 * once; each wrapper then invokes its method on the held object and returns false or null when the
 * method was not found or the call failed. Callers such as loadRoots therefore read an unknown
 * state as not mounted and a missing UUID as no root id.
 */
package me.pridaria.smartcleaner.mini.core.storage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective wrapper for StorageVolume.
 */
public final class VolumeInfo {
    /**
     * The platform volume object that every resolved method is invoked on.
     */
    private Object target = null;
    /**
     * Each stays null when the running platform has no public method of that name taking no
     * parameters.
     */
    private Method
            isPrimaryMethod = null,
            isRemovableMethod = null,
            isEmulatedMethod = null,
            getUuidMethod = null,
            getStateMethod = null,
            getPathMethod = null,
            getPathFileMethod = null,
            getUserLabelMethod = null;

    /**
     * Leaves the target and every method null, so an instance made this way answers false or null
     * to every call.
     */
    private VolumeInfo() {

    }

    public VolumeInfo(Object volume) {
        target = volume;
        // Each lookup has its own try block, so one missing method does not stop the others from
        // resolving; getMethod also finds public methods inherited from superclasses.
        try {
            isPrimaryMethod = target.getClass().getMethod("isPrimary");
        } catch (NoSuchMethodException ignored) {
        }
        try {
            isRemovableMethod = target.getClass().getMethod("isRemovable");
        } catch (NoSuchMethodException ignored) {
        }
        try {
            isEmulatedMethod = target.getClass().getMethod("isEmulated");
        } catch (NoSuchMethodException ignored) {
        }
        try {
            getUuidMethod = target.getClass().getMethod("getUuid");
        } catch (NoSuchMethodException ignored) {
        }
        try {
            getStateMethod = target.getClass().getMethod("getState");
        } catch (NoSuchMethodException ignored) {
        }
        try {
            getPathMethod = target.getClass().getMethod("getPath");
        } catch (NoSuchMethodException ignored) {
        }
        try {
            getPathFileMethod = target.getClass().getMethod("getPathFile");
        } catch (NoSuchMethodException ignored) {
        }
        try {
            getUserLabelMethod = target.getClass().getMethod("getUserLabel");
        } catch (NoSuchMethodException ignored) {
        }
    }

    /**
     * Wrapper for StorageVolume.isRemovable()
     */
    public final boolean isRemovable() {
        if (isRemovableMethod == null) {
            return false;
        }
        try {
            // The Boolean result is unboxed; access and invocation failures both fall through to
            // false.
            return (Boolean) isRemovableMethod.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return false;
        }
    }

    /**
     * Wrapper for StorageVolume.isPrimary()
     */
    public final boolean isPrimary() {
        // A false here, whether from the volume or from a missing method, keeps loadRoots from
        // giving this volume the primary id.
        if (isPrimaryMethod == null) {
            return false;
        }
        try {
            return (Boolean) isPrimaryMethod.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return false;
        }
    }

    /**
     * Wrapper for StorageVolume.isEmulated()
     */
    public final boolean isEmulated() {
        if (isEmulatedMethod == null) {
            return false;
        }
        try {
            return (Boolean) isEmulatedMethod.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return false;
        }
    }

    /**
     * Wrapper for StorageVolume.getUuid()
     */
    public final String getUuid() {
        // A null here makes loadRoots skip any volume other than the primary emulated one.
        if (getUuidMethod == null) {
            return null;
        }
        try {
            return (String) getUuidMethod.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Wrapper for StorageVolume.getState()
     */
    public final String getState() {
        // Null when unavailable, which loadRoots treats as an unmounted volume, since null matches
        // neither mounted state.
        if (getStateMethod == null) {
            return null;
        }
        try {
            return (String) getStateMethod.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Wrapper for StorageVolume.getPath()
     */
    public final String getPath() {
        if (getPathMethod == null) {
            return null;
        }
        try {
            return (String) getPathMethod.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Wrapper for StorageVolume.getPathFile()
     */
    public final File getPathFile() {
        // loadRoots takes each root directory from this wrapper rather than from getPath.
        if (getPathFileMethod == null) {
            return null;
        }
        try {
            return (File) getPathFileMethod.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Wrapper for StorageVolume.getUserLabel()
     */
    public final String getUserLabel() {
        // loadRoots uses this as the title of every root except the primary one, so a null here
        // leaves that root without a title.
        if (getUserLabelMethod == null) {
            return null;
        }
        try {
            return (String) getUserLabelMethod.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }
}
