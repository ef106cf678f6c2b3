package me.pridaria.smartcleaner.mini.library.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class NamedSizeTable extends Table {
    public long getSize() {
        int o = this.__offset(4);
        return o != 0 ? (long) this.bb.getInt(o + this.bb_pos) & 4294967295L : 0L;
    }

    public NamedSizeTable init(int _i, ByteBuffer _bb) {
        this.bb_pos = _i;
        this.bb = _bb;
        return this;
    }

    public String getName() {
        int o = this.__offset(6);
        return o != 0 ? this.__string(o + this.bb_pos) : null;
    }
}
