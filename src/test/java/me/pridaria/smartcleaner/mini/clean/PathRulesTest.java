/*
 * Checks three path rules the cleaner relies on: PathList membership by folder prefix, the cache
 * folder filter, and mapping a document tree grant to a file on a mounted volume. The last test
 * registers a primary storage volume first, because the resolver reads volumes in loadRoots.
 */
package me.pridaria.smartcleaner.mini.clean;

import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import me.pridaria.smartcleaner.mini.AppStorage;
import me.pridaria.smartcleaner.mini.core.storage.DocumentTreeResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PathRulesTest {

    @Test
    public void visitedPathsAreFoundWhateverOrderTheyCameIn() {
        // Entries are added out of order. contains must find them anyway, and an entry also covers
        // everything beneath it.
        PathList visited = new PathList();
        visited.add("/sd/c/file");
        visited.add("/sd/b/file");
        visited.add("/sd/a");
        assertTrue(visited.contains("/sd/a"));
        // Found through /sd/a even though it was never added itself.
        assertTrue(visited.contains("/sd/a/inside"));
        assertTrue(visited.contains("/sd/c/file"));
        // /sd/d shares only /sd/ with the entries, so it is not contained.
        assertFalse(visited.contains("/sd/d"));
    }

    @Test
    public void cacheFoldersMatchInAnyLetterCase() {
        // CachePathFilter is built from AppStorage, which needs its context first.
        AppStorage.getInstance().setContext(RuntimeEnvironment.getApplication());
        CachePathFilter filter = new CachePathFilter(AppStorage.getInstance());
        assertTrue(filter.matches("/sd/Android/data/com.x/Cache/a.tmp"));
        assertTrue(filter.matches("/sd/app_webview/Cache/b"));
        assertFalse(filter.matches("/sd/Pictures/a.jpg"));
        assertFalse(filter.matches("/sd/Documents/cachet/a.txt"));
        // Cache must be a whole folder name: cachet and MyCache contain the letters but are
        // rejected.
        assertFalse(filter.matches("/sd/MyCache/a.txt"));
    }

    @Test
    public void plainTreeGrantResolvesToItsFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // An emulated primary volume named primary, rooted at external storage: the volume that
        // the tree id refers to.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        DocumentTreeResolver resolver = new DocumentTreeResolver(RuntimeEnvironment.getApplication());
        // Called after the volume is added, so the new volume is there to be read.
        resolver.loadRoots();
        // primary%3ADCIM decodes to primary:DCIM, volume then folder, so the expected file is DCIM
        // under root.
        assertEquals(new File(root, "DCIM"), resolver.uriToFile(
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM")));
    }
}
