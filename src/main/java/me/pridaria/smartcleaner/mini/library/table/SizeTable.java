package me.pridaria.smartcleaner.mini.library.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class SizeTable extends Table {
    public long getSize() {
        int o = this.__offset(4);
        return o != 0 ? (long) this.bb.getInt(o + this.bb_pos) & 4294967295L : 0L;
    }

    public SizeTable init(int _i, ByteBuffer _bb) {
        this.bb_pos = _i;
        this.bb = _bb;
        return this;
    }

    public long getMinSize() {
        int o = this.__offset(6);
        return o != 0 ? (long) this.bb.getInt(o + this.bb_pos) & 4294967295L : 0L;
    }

    public long getMaxSize() {
        int o = this.__offset(8);
        return o != 0 ? (long) this.bb.getInt(o + this.bb_pos) & 4294967295L : 0L;
    }
}
