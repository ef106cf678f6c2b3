/*
 * Read-only FlatBuffers accessor for a package root table: version, name and path strings, an
 * unsigned total size, and five vectors of nested tables. getRootAsPackage positions it on a
 * buffer. After that, each indexed getter follows a vector entry to a child table and initialises
 * a view of it.
 */
package me.pridaria.smartcleaner.mini.library.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PackageTable extends Table {
    public static PackageTable getRootAsPackage(ByteBuffer _bb) {
        return getRootAsPackage(_bb, new PackageTable());
    }

    public static PackageTable getRootAsPackage(ByteBuffer _bb, PackageTable obj) {
        // Switches the buffer to little-endian, the FlatBuffers byte order, which also changes the
        // caller's buffer. The root table then lies at the int read at the current position plus
        // that position.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        return obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    }

    public static boolean PackageBufferHasIdentifier(ByteBuffer _bb) {
        // Compares only the four identifier bytes that follow the root offset.
        return __has_identifier(_bb, "SC01");
    }

    public String getVersion() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String getName() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String getPath() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public long getTotalSize() {
        int o = __offset(10);
        return o != 0 ? bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L;
    }

    /**
     * Each count getter returns the length of the vector at the same slot its indexed getter
     * reads, whatever the getter's name: 12 headers, 14 components, 16 file nodes, 18 references,
     * 20 infos. An absent vector gives 0.
     */
    public int getCount() {
        int o = __offset(12);
        return o != 0 ? __vector_len(o) : 0;
    }

    public int getFlags() {
        int o = __offset(14);
        return o != 0 ? __vector_len(o) : 0;
    }

    public int getOptions() {
        int o = __offset(16);
        return o != 0 ? __vector_len(o) : 0;
    }

    public int getLevel() {
        int o = __offset(18);
        return o != 0 ? __vector_len(o) : 0;
    }

    public int getMode() {
        int o = __offset(20);
        return o != 0 ? __vector_len(o) : 0;
    }

    public PackageHeader getHeader(PackageHeader obj, int j) {
        int o = __offset(12);
        // Vector elements are 4-byte offsets, so entry j sits at the vector start plus j * 4, and
        // __indirect follows it to the child table. j is not checked, so callers must keep it
        // below the matching count. Passing a reused obj avoids allocating a view per element.
        return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public PackageHeader getHeaderAt(int j) {
        return getHeader(new PackageHeader(), j);
    }

    public SizeTable getComponent(SizeTable obj, int j) {
        int o = __offset(14);
        return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public SizeTable getComponentAt(int j) {
        return getComponent(new SizeTable(), j);
    }

    public NamedSizeTable getFileNode(NamedSizeTable obj, int j) {
        int o = __offset(16);
        return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public NamedSizeTable getFileNodeAt(int j) {
        return getFileNode(new NamedSizeTable(), j);
    }

    public ReferenceTable getReference(ReferenceTable obj, int j) {
        int o = __offset(18);
        return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public ReferenceTable getReferenceAt(int j) {
        return getReference(new ReferenceTable(), j);
    }

    public InfoTable getInfo(InfoTable obj, int j) {
        int o = __offset(20);
        return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public InfoTable getInfoAt(int j) {
        return getInfo(new InfoTable(), j);
    }

    public PackageTable init(int _i, ByteBuffer _bb) {
        this.bb_pos = _i;
        this.bb = _bb;
        return this;
    }
}
