/*
 * Flatbuffers accessor for a package header. init sets the position and buffer, and getPackageName
 * reads field 0, whose vtable slot is offset 4; it returns null when the buffer omits that field.
 */
package me.pridaria.smartcleaner.mini.library.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * A package header of the binary library; its one field is the package name.
 */
public final class PackageHeader extends Table {
    public PackageHeader init(int _i, ByteBuffer _bb) {
        this.bb_pos = _i;
        this.bb = _bb;
        return this;
    }

    public String getPackageName() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }
}
