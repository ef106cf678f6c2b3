/*
 * Read-only view over one FlatBuffers table that holds an unsigned 32-bit size and a name; an
 * absent field reads as 0 or null.
 */
package me.pridaria.smartcleaner.mini.library.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class NamedSizeTable extends Table {
    public long getSize() {
        int o = __offset(4);
        return o != 0 ? bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L;
    }

    public NamedSizeTable init(int _i, ByteBuffer _bb) {
        this.bb_pos = _i;
        this.bb = _bb;
        return this;
    }

    public String getName() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }
}
