/*
 * Pairs a process id with its package name; UserAppAccelerator turns each one from
 * AppFlags.getRunningApps into an AppMessage.
 */
package me.pridaria.smartcleaner.mini.acceler;

public final class PackageEntry {

    private int pid;
    private String packageName;

    public PackageEntry(int pid, String packageName) {
        this.pid = pid;
        this.packageName = packageName;
    }

    public int getPid() {
        return pid;
    }

    public String getPackageName() {
        return packageName;
    }
}
