package me.pridaria.smartcleaner.mini.library.model;

import java.io.Serializable;

public class ArchiveRecord implements Serializable, Cloneable {
    public String packageName;
    public String version;
    public String signature;
    public long timestamp;

    public ArchiveRecord(String packageName, String version, String signature, long timestamp) {
        this.packageName = packageName;
        this.version = version;
        this.signature = signature;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArchiveRecord that = (ArchiveRecord) o;

        if (!packageName.equals(that.packageName)) return false;
        if (!version.equals(that.version)) return false;
        return signature == null ? that.signature == null : signature.equals(that.signature);

    }

    @Override
    public int hashCode() {
        int result = packageName.hashCode();
        result = 31 * result + version.hashCode();
        result = 31 * result + (signature != null ? signature.hashCode() : 0);
        return result;
    }
}
