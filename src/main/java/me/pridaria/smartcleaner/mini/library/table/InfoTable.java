/*
 * Flatbuffers accessor for an info entry; init points it at table offset _i in _bb and returns
 * itself, so one object can be reused across entries.
 */
package me.pridaria.smartcleaner.mini.library.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * An info entry of the binary library; the code reads none of its fields.
 */
public final class InfoTable extends Table {
    public InfoTable init(int _i, ByteBuffer _bb) {
        this.bb_pos = _i;
        this.bb = _bb;
        return this;
    }
}
