/*
 * Loads the rule library file into memory and keeps its PackageTable root for version lookups.
 * open reads the whole file into a direct buffer, lets callNativeInit fill a second buffer of the
 * same size, checks the identifier and keeps the root table, while close drops it. Whatever was
 * opened, the query and list methods return new empty maps, and getVersion reads the name and
 * version only while a table is held.
 */
package me.pridaria.smartcleaner.mini.library;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pridaria.smartcleaner.mini.library.model.ArchiveRecord;
import me.pridaria.smartcleaner.mini.library.model.CacheRule;
import me.pridaria.smartcleaner.mini.library.model.LongStringKey;
import me.pridaria.smartcleaner.mini.library.model.PackageEntry;
import me.pridaria.smartcleaner.mini.library.model.TokenKey;
import me.pridaria.smartcleaner.mini.library.table.PackageTable;
import me.pridaria.smartcleaner.mini.utils.LibraryUtil;

/**
 * The downloaded rule library: LibraryUtil.callNativeInit turns the file's bytes into a flatbuffer
 * with a PackageTable at its root (file identifier "SC01").
 * <p>
 * The binary library stops at that call. How the file's bytes are encoded is not in this code, so
 * there is no decoder and no native body for callNativeInit, and open fails. Past it, the tables
 * hold package names, sizes and the library's name and version, but no rule paths, ad paths or
 * white list, so the queries give no rules.
 */
final class BinaryLibrary extends LibraryBase {
    private PackageTable table = null;

    public BinaryLibrary(File dbFile) {
        super(dbFile);
    }

    @Override
    public void open() {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            ByteBuffer in = ByteBuffer.allocateDirect(bytes.length);
            // flip sets the limit to the bytes written and the position to 0, so the native side
            // sees the whole file from its start.
            in.put(bytes).flip();
            // The output buffer has the input's length, so the produced library must fit in that
            // many bytes.
            ByteBuffer out = ByteBuffer.allocateDirect(bytes.length);
            // Both failures raise the same LibraryException, so callers cannot tell a failed init
            // from a wrong identifier.
            if (!new LibraryUtil().callNativeInit(in, out) || !PackageTable.PackageBufferHasIdentifier(out)) {
                throw new LibraryException("Binary Library Open Failed, Because Its Data Is Not A Library");
            }
            table = PackageTable.getRootAsPackage(out);
        } catch (IOException | UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an exception; catching it here lets an
            // unlinked native method reach callers as a LibraryException, just like an I/O
            // failure.
            throw new LibraryException(e);
        }
    }

    @Override
    public Map<String, List<CacheRule>> queryBaseLibs(String[] packages) {
        return new HashMap<String, List<CacheRule>>();
    }

    @Override
    public Map<String, List<PackageEntry>> queryAppLibs(String[] packages) {
        return new HashMap<String, List<PackageEntry>>();
    }

    @Override
    public void close() {
        // Only the reference is dropped; after this getVersion returns null until open succeeds
        // again.
        table = null;
    }

    @Override
    public Map<Long, LongStringKey> getAdLibs() {
        return new HashMap<Long, LongStringKey>();
    }

    @Override
    public Map<Long, TokenKey> getWhiteLibs() {
        return new HashMap<Long, TokenKey>();
    }

    @Override
    public ArchiveRecord getVersion() {
        // Null before open or after close; otherwise ArchiveRecord gets the table's name and
        // version, with null and 0 for its other two fields.
        return table == null ? null : new ArchiveRecord(table.getName(), table.getVersion(), null, 0);
    }
}
