/*
 * FlatBuffers view that only records its buffer and table position; it has no field accessors.
 */
package me.pridaria.smartcleaner.mini.library.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class ReferenceTable extends Table {
    public ReferenceTable init(int _i, ByteBuffer _bb) {
        this.bb_pos = _i;
        this.bb = _bb;
        return this;
    }
}
