package me.pridaria.smartcleaner.mini.clean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pridaria.smartcleaner.mini.AppStorage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PathRulesTest {

    @Test
    public void visitedPathsAreFoundWhateverOrderTheyCameIn() {
        PathList visited = new PathList();
        visited.add("/sd/c/file");
        visited.add("/sd/b/file");
        visited.add("/sd/a");
        assertTrue(visited.contains("/sd/a"));
        assertTrue(visited.contains("/sd/a/inside"));
        assertTrue(visited.contains("/sd/c/file"));
        assertFalse(visited.contains("/sd/d"));
    }

    @Test
    public void cacheFoldersMatchInAnyLetterCase() {
        AppStorage.getInstance().setContext(RuntimeEnvironment.getApplication());
        CachePathFilter filter = new CachePathFilter(AppStorage.getInstance());
        assertTrue(filter.matches("/sd/Android/data/com.x/Cache/a.tmp"));
        assertTrue(filter.matches("/sd/app_webview/Cache/b"));
        assertFalse(filter.matches("/sd/Pictures/a.jpg"));
    }
}
