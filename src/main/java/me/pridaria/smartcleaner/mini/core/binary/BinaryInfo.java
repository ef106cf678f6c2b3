/*
 * Holds an immutable description of an installed binary: its type, file name and absolute path, as
 * built by BusyboxInstaller.
 */
package me.pridaria.smartcleaner.mini.core.binary;

public final class BinaryInfo {
    public final BinaryType type;
    public final String name;
    public final String path;

    public BinaryInfo(BinaryType type, String name, String path) {
        this.type = type;
        this.name = name;
        this.path = path;
    }
}
