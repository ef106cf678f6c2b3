/*
 * View over a FlatBuffers table of three unsigned 32-bit sizes; absent fields read as 0.
 */
package me.pridaria.smartcleaner.mini.library.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class SizeTable extends Table {
    public long getSize() {
        int o = __offset(4);
        // The 0xFFFFFFFFL mask reads the stored value as unsigned, so all 32 bits set give
        // 4294967295 rather than -1.
        return o != 0 ? bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L;
    }

    public SizeTable init(int _i, ByteBuffer _bb) {
        this.bb_pos = _i;
        this.bb = _bb;
        return this;
    }

    public long getMinSize() {
        int o = __offset(6);
        return o != 0 ? bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L;
    }

    public long getMaxSize() {
        int o = __offset(8);
        return o != 0 ? bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L;
    }
}
