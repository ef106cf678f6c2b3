/*
 * Builds a table of mounted storage volumes from the platform volume list and translates between
 * their file paths and external-storage document provider URIs. loadRoots must run first: it fills
 * roots, rootsById and rootPathsById, and until then uriToFile and fileToUri return null and
 * isWritableByGrant returns false. The constructor reads the tree and document path segments and a
 * root flag by reflection. The public methods synchronize on the instance, and isWritableByGrant
 * calls uriToFile while already holding that lock, which Java monitors allow.
 */
package me.pridaria.smartcleaner.mini.core.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps between file paths and external storage document provider tree URIs.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class DocumentTreeResolver {
    /**
     * Supplies the content resolver for persisted URI grants and is passed to VolumeReflector to
     * reach the storage manager.
     */
    private final Context context;
    /**
     * One entry per accepted volume, in scan order; uriToFile and fileToUri search it linearly and
     * take the first match.
     */
    private final List<DocumentInfo> roots;
    private final Map<String, DocumentInfo> rootsById;
    private final Map<String, File> rootPathsById;
    /**
     * Refilled by every loadRoots call; isWritableByGrant asks the content resolver again rather
     * than reading this list.
     */
    private final List<UriPermission> persistedPermissions;
    // Values obtained through reflection
    private String pathTreeSegment = null;
    private String pathDocumentSegment = null;
    /**
     * Stays 0 if the reflective lookup fails, so root flags then carry only the three public flags
     * added in loadRoots.
     */
    private int rootFlags = 0;
    /**
     * Stays null if the tree-backed DocumentFile class or its constructor cannot be found.
     */
    private Constructor documentFileConstructor = null;

    public DocumentTreeResolver(Context context) {
        this.context = context;
        roots = new ArrayList<>();
        rootsById = new HashMap<>();
        rootPathsById = new HashMap<>();
        persistedPermissions = new ArrayList<>();
        // Reflect our necessary information
        try {
            // The lookups run in one try block in this order, so the first one that throws leaves
            // its value and every later one at the default; if FLAG_ADVANCED is missing, for
            // example, both path segments stay null as well.
            Class<?> root = DocumentsContract.Root.class;
            // Read without setAccessible, so an inaccessible field throws IllegalAccessException
            // and ends the block here.
            Field field = root.getDeclaredField("FLAG_ADVANCED");
            rootFlags = field.getInt(null);
            Field pathTree = DocumentsContract.class.getDeclaredField("PATH_TREE");
            pathTree.setAccessible(true);
            pathTreeSegment = (String) pathTree.get(null);
            Field pathDocument = DocumentsContract.class.getDeclaredField("PATH_DOCUMENT");
            pathDocument.setAccessible(true);
            pathDocumentSegment = (String) pathDocument.get(null);
            Class<?> treeDocumentFile = Class.forName("android.support.v4.provider.TreeDocumentFile");
            documentFileConstructor = treeDocumentFile.getDeclaredConstructor(DocumentFile
                    .class, Context.class, Uri.class);
            documentFileConstructor.setAccessible(true);
            // Missing members leave the defaults in place
        } catch (IllegalAccessException | NoSuchMethodException | ClassNotFoundException |
                NoSuchFieldException ignored) {
        }
    }

    /**
     * Converts a physical file path to its DocumentsProvider tree representation.
     */
    private String toDocumentId(File file) throws FileNotFoundException {
        // Find the root so that we have something to subtract off
        String path = file.getAbsolutePath();
        Map.Entry<String, File> root = null;
        // The first root whose path string is a prefix of the file path wins; HashMap iteration
        // has no fixed order, so when one root lies inside another, either may be picked.
        for (Map.Entry<String, File> r : rootPathsById.entrySet()) {
            if (path.startsWith(r.getValue().getPath())) {
                root = r;
                break;
            }
        }// Check for null
        // A path under no known root has no document id, so the caller gets a checked exception;
        // loadRoots passes it on to its own caller.
        if (root == null) {
            throw new FileNotFoundException("Failed to find root that contains " + path);
        }// Remove the root from the path
        String rootPath = root.getValue().getPath();
        // Example: root /storage/emulated/0 with id primary gives primary: for the root itself and
        // primary:DCIM/x for /storage/emulated/0/DCIM/x; the +1 skips the separator unless the
        // root path already ends in one.
        if (rootPath.equals(path)) {
            path = "";
        } else if (rootPath.endsWith("/")) {
            path = path.substring(rootPath.length());
        } else {
            path = path.substring(rootPath.length() + 1);
        }
        return root.getKey() + ':' + path;
    }

    /**
     * Converts a tree URI to a file.
     */
    public final File uriToFile(Uri uri) {
        synchronized (this) {
            // Sanity
            if (!(uri.getAuthority().equals("com.android.externalstorage.documents") && uri
                    .getScheme().equals("content")) || !uri.getPath().startsWith("/" +
                    pathTreeSegment + "/")) {
                // Only content URIs of the external storage documents authority whose path starts
                // with the tree segment are handled; any other URI maps to no file.
                return null;
            }
            // Get basic information; remove the volume base id
            int volumeIndex = uri.getPath().indexOf(":");
            if (volumeIndex == -1) {
                return null;
            }
            String volumeBase = uri.getPath().substring(0, volumeIndex + 1);
            // Find the mountpoint
            DocumentInfo info = null;
            for (DocumentInfo root : roots) {
                if (volumeBase.equals("/" + pathTreeSegment + "/" + root.docId)) {
                    info = root;
                    break;
                }
            }// Check for null
            if (info == null) {
                return null;
            }// Resolve
            String documentTree = "/" + pathDocumentSegment + "/" + info.docId;
            // Removing the volume base leaves /D/primary:DCIM/x for a document URI, or just the
            // relative path for a plain tree URI.
            String partialPath = uri.getPath().replace(volumeBase, "");
            // In that example, the part after "/document/primary:" is "DCIM/x", which resolves to
            // "/storage/emulated/0/DCIM/x". A plain tree URI, as a persisted grant is, has no
            // document part, and what follows the volume base is its path as it stands.
            int documentStart = partialPath.indexOf(documentTree);
            if (documentStart != -1) {
                partialPath = partialPath.substring(documentStart + documentTree.length());
            }
            // The root path joined to the relative part; an empty relative part gives the volume
            // root directory.
            return new File(info.path.getAbsolutePath() + "/" + partialPath);
        }
    }

    /**
     * Checks if a persisted write permission covers the given file.
     */
    public final boolean isWritableByGrant(File file) {
        synchronized (this) {
            // Grants are read fresh on every call and read-only grants are skipped; a write grant
            // covers a file when the file's absolute path starts with the grant's resolved
            // directory, so a grant on a volume root covers everything on that volume.
            for (UriPermission permission : context.getContentResolver()
                    .getPersistedUriPermissions()) {
                if (!permission.isWritePermission()) {
                    continue;
                }
                // A grant whose URI does not resolve to a file is ignored; this includes every
                // grant before loadRoots has run.
                File check = uriToFile(permission.getUri());
                if (check != null && file.getAbsolutePath().startsWith(check.getAbsolutePath())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Converts a file path to its DocumentsProvider URI.
     */
    public final Uri fileToUri(File file) {
        synchronized (this) {
            for (DocumentInfo root : roots) {
                // The root path plus a slash must prefix the file path, so only files strictly
                // inside a root match; the first such root in scan order is used.
                if (!file.getAbsolutePath().startsWith(root.path.getAbsolutePath() + "/")) {
                    continue;
                }
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("content");
                builder.authority("com.android.externalstorage.documents");
                builder.appendPath(pathTreeSegment);
                builder.appendPath(root.docId);
                builder.appendPath(pathDocumentSegment);
                if (file.getAbsolutePath().equals(root.path.getAbsolutePath())) {
                    builder.appendPath(root.docId);
                } else {
                    String partial = file.getAbsolutePath().replace(root.path.getAbsolutePath() +
                            "/", "");
                    // Example: root /storage/emulated/0 with docId primary: and file
                    // /storage/emulated/0/DCIM gives the segments tree, primary:, document and
                    // primary:DCIM, each percent-encoded by appendPath.
                    builder.appendPath(root.docId + partial);
                }
                return builder.build();
            }
            return null;
        }
    }

    /**
     * Prepares document roots.
     */
    public final void loadRoots() throws FileNotFoundException, IllegalAccessException, InvocationTargetException {
        synchronized (this) {
            // Collect persisted permissions
            persistedPermissions.clear();
            persistedPermissions.addAll(context.getContentResolver().getPersistedUriPermissions());
            // Scan available volumes
            VolumeReflector reflector = new VolumeReflector(context);
            // Null when the volume list method is unavailable, which leaves the roots as they
            // were; invocation failures propagate as the declared exceptions.
            Object[] volumeList = reflector.getVolumeList();
            if (volumeList != null) {
                for (Object volumeObject : volumeList) {
                    VolumeInfo volume = new VolumeInfo(volumeObject);
                    // Volumes that are neither mounted nor mounted read-only are skipped.
                    if (!("mounted".equals(volume.getState()) || "mounted_ro".equals(volume.getState
                            ()))) {
                        continue;
                    }
                    // The primary emulated volume uses the "primary" root id, others their UUID
                    String uuid;
                    if (volume.isPrimary() && volume.isEmulated()) {
                        uuid = "primary";
                    } else if (volume.getUuid() != null) {
                        uuid = volume.getUuid();
                    } else {
                        // A volume that is not the primary emulated one and has no UUID has no
                        // root id, so it is skipped.
                        continue;
                    }
                    // Create a DocumentInfo
                    if (rootPathsById.containsKey(uuid)) {
                        // The root collections are never cleared, so a repeated call keeps the
                        // earlier roots and skips any id already present.
                        continue;
                    }
                    File rootPath = volume.getPathFile();
                    rootPathsById.put(uuid, rootPath);
                    DocumentInfo rootDocument = new DocumentInfo();
                    rootDocument.path = rootPath;
                    rootDocument.rootId = uuid;
                    rootDocument.flags = rootFlags | DocumentsContract.Root.FLAG_SUPPORTS_CREATE
                            | DocumentsContract.Root.FLAG_LOCAL_ONLY
                            | DocumentsContract.Root.FLAG_SUPPORTS_SEARCH;
                    rootDocument.title = "primary".equals(uuid) ? "Root internal storage" : volume.getUserLabel();
                    // When this volume is the root that matches, the result is the id plus a
                    // colon, for example primary:, the form uriToFile and fileToUri compare and
                    // build against.
                    rootDocument.docId = toDocumentId(rootPath);
                    roots.add(rootDocument);
                    rootsById.put(uuid, rootDocument);
                }
            }
        }
    }
}
