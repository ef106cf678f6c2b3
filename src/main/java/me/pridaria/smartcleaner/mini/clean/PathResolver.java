package me.pridaria.smartcleaner.mini.clean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.pridaria.smartcleaner.mini.AppStorage;
import me.pridaria.smartcleaner.mini.core.storage.StorageScanner;

/**
 * PathResolver is a utility class that handles path location across Android's app-specific directories.
 * It searches in these locations:
 * <ul>
 * <li>Android Data Directories</li>
 * <li>OBB (Opaque Binary Blob) Directories</li>
 * <li>Internal Application Directories</li>
 * </ul>
 *
 * <p>The resolver provides methods to find files matching specific patterns within these
 * directories and to resolve paths across all available storage locations.</p>
 */
public final class PathResolver {
    /**
     * Flag indicating whether to include the root directory in the search results
     */
    private final boolean includeRoot;

    /**
     * Reference to the storage scanner for accessing Android storage system
     */
    private final StorageScanner storage;

    /**
     * List of data directories found on the device
     */
    private final List<File> dataDirs;

    /**
     * List of OBB directories found on the device
     */
    private final List<File> obbDirs;

    /**
     * List of internal application directories found on the device
     */
    private final List<File> internalDirs;

    /**
     * Constructs a new PathResolver with the specified root inclusion setting.
     *
     * @param includeRoot Whether to include the root directory in search results
     */
    public PathResolver(boolean includeRoot) {
        // The data, obb and system dir lists and the storage scanner are read once here;
        // isWithinRoots asks AppStorage again on each call.
        this.includeRoot = includeRoot;
        this.storage = AppStorage.getInstance().getStorageScanner();

        this.dataDirs = AppStorage.getInstance().getDataDirs();
        this.obbDirs = AppStorage.getInstance().getObbDirs();
        this.internalDirs = AppStorage.getInstance().getSystemDirs();
    }

    /**
     * Checks if the given filepath is within the application's root directory or system directories.
     *
     * @param filepath The filepath to check.
     * @return true if the filepath is within the app's root directory or system directories, false otherwise.
     */
    private boolean isWithinRoots(final String filepath) {
        // Plain string prefix tests, so a sibling whose name begins with a root's path, such as
        // root "/x/a" and path "/x/ab", also counts as within.
        if (filepath.startsWith(AppStorage.getInstance().getRootDataDir().getAbsolutePath())) {
            return true;
        }

        List<File> systemDirs = AppStorage.getInstance().getSystemDirs();
        for (File systemDir : systemDirs) {
            if (filepath.startsWith(systemDir.getAbsolutePath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves a relative filepath to absolute filepaths across all available storage volumes.
     * This method will:
     * <ul>
     * <li>Return the exact filepath if it's within root directories and roots are included</li>
     * <li>Append the filepath to each available storage root</li>
     * </ul>
     *
     * @param filepath The filepath to resolve, can be relative or absolute
     * @return A list of resolved Files pointing to the target filepath in all available storage locations
     */
    public List<File> resolve(String filepath) {
        List<File> resolves = new ArrayList<File>();

        // A path inside the roots is kept as given only when includeRoot is set; either way it is
        // still appended under each public root below.
        if (isWithinRoots(filepath)) {
            if (this.includeRoot) {
                resolves.add(new File(filepath));
            }
        }

        if (storage != null) {
            // The filepath is joined under every public storage root even when it is absolute:
            // root /storage/emulated/0 and "/Download" give /storage/emulated/0/Download. A null
            // storage scanner adds nothing here.
            for (File store : storage.publicStorageRoots) {
                File resolve = new File(store.getAbsoluteFile(), filepath);
                resolves.add(resolve);
            }
        }

        return resolves;
    }

    /**
     * Finds files matching a regular expression pattern within a base directory.
     *
     * @param basepath The directory to search in. If null, searches in all available storage locations
     * @param pattern  The regular expression pattern to match file names against
     * @return A list of Files that match the pattern, can be empty if no matches are found
     */
    public List<File> findMatching(String basepath, String pattern) {
        List<File> resolves = new ArrayList<File>();
        // A null pattern returns an empty list without touching the file system.
        if (pattern != null) {
            if (basepath == null) {
                if (storage != null) {
                    for (File store : storage.publicStorageRoots) {
                        String[] sourcenames = store.list();
                        // list() returns null for a missing or unreadable dir, and such roots are
                        // skipped.
                        if (sourcenames != null) {
                            for (String sourcename : sourcenames) {
                                // String.matches needs the whole name to match, not a part of it;
                                // only direct children are listed, not deeper levels.
                                if (sourcename.matches(pattern)) {
                                    File resolve = new File(store.getAbsolutePath(), sourcename);
                                    resolves.add(resolve);
                                }
                            }
                        }
                    }
                }
            } else {
                // A basepath inside the roots is searched only when includeRoot is set; any other
                // basepath is always searched.
                if (this.includeRoot || !isWithinRoots(basepath)) {
                    File source = new File(basepath);
                    String[] sourcenames = source.list();
                    if (sourcenames != null) {
                        for (String sourcename : sourcenames) {
                            if (sourcename.matches(pattern)) {
                                File resolve = new File(source.getAbsolutePath(), sourcename);
                                resolves.add(resolve);
                            }
                        }
                    }
                }
            }
        }

        return resolves;
    }

    /**
     * Resolves a path specifically within Android data or obb directories
     * or falls back to general storage resolution.
     *
     * @param filepath The filepath to resolve
     * @return A list of resolved paths
     */
    public List<File> resolveAndroid(String filepath) {
        List<File> resolves = new ArrayList<File>();
        // The prefix is stripped and the rest is joined under each data dir:
        // "/Android/data/com.x/cache" becomes <dataDir>/com.x/cache. The obb branch works the same
        // way.
        if (filepath.startsWith("/Android/data")) {
            for (File store : dataDirs) {
                String prefix = store.getAbsolutePath();
                resolves.add(new File(prefix, filepath.substring("/Android/data".length())));
            }
        } else if (filepath.startsWith("/Android/obb")) {
            for (File store : obbDirs) {
                String prefix = store.getAbsolutePath();
                resolves.add(new File(prefix, filepath.substring("/Android/obb".length())));
            }
        } else if (storage != null) {
            for (File store : storage.publicStorageRoots) {
                File resolve = new File(store.getAbsoluteFile(), filepath);
                resolves.add(resolve);
            }
        }

        return resolves;
    }

    /**
     * Resolves a path across all possible Android directory structures.
     * Combines a source path with possible paths in Android data, OBB, and internal directories.
     *
     * @param filepath   The filepath to resolve
     * @param sourcepath The source path to combine with resolved directories
     * @return A list of all possible resolved paths
     */
    public List<File> resolveAll(String filepath, String sourcepath) {
        List<File> resolves = new ArrayList<>();

        // These three loops add sourcepath under every data, obb and internal dir regardless of
        // filepath, so the result may hold the same File more than once.
        for (File store : dataDirs) {
            String prefix = store.getAbsolutePath();
            resolves.add(new File(prefix, sourcepath));
        }

        for (File store : obbDirs) {
            String prefix = store.getAbsolutePath();
            resolves.add(new File(prefix, sourcepath));
        }

        for (File store : internalDirs) {
            String prefix = store.getAbsolutePath();
            resolves.add(new File(prefix, sourcepath));
        }

        if (filepath.startsWith("/Android/data")) {
            for (File store : dataDirs) {
                String prefix = store.getAbsolutePath();
                // sourcepath and the remainder are joined with no separator added: sourcepath "s"
                // and "/Android/data/com.x" give <dataDir>/s/com.x.
                resolves.add(
                        new File(prefix,
                                sourcepath + filepath.substring("/Android/data".length()))
                );
            }
        } else if (filepath.startsWith("/Android/obb")) {
            for (File store : obbDirs) {
                String prefix = store.getAbsolutePath();
                resolves.add(
                        new File(prefix,
                                sourcepath + filepath.substring("/Android/obb".length()))
                );
            }
        } else {
            if (filepath.startsWith("/data/data")) {
                for (File store : internalDirs) {
                    String prefix = store.getAbsolutePath();
                    resolves.add(new File(prefix, sourcepath));
                }
            } else if (storage != null) {
                // This fallback ignores sourcepath and joins only filepath under each public root.
                for (File store : storage.publicStorageRoots) {
                    File resolve = new File(store.getAbsoluteFile(), filepath);
                    resolves.add(resolve);
                }
            }
        }

        return resolves;
    }
}
