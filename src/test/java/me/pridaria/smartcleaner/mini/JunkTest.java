/*
 * Checks the junk scan in two ways. Through a full launch, the first run scans, deletes and stamps
 * lastJunkScanTime, and a run within 24 hours skips the scan. JunkScanner is also run alone
 * against the rule library. Scan results arrive as ScanResultEvent on the default EventBus and
 * collect in results, and each test registers only after Device.newProcess has reset the bus.
 */
package me.pridaria.smartcleaner.mini;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import me.pridaria.smartcleaner.mini.clean.CleanItem;
import me.pridaria.smartcleaner.mini.library.LibraryManager;
import me.pridaria.smartcleaner.mini.ui.PrefKeys;
import me.pridaria.smartcleaner.mini.ui.clean.JunkScanner;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.utils.Prefs;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObjectManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JunkTest {
    /**
     * Filled by onEvent in posting order; the tests read the first entry as the scan's outcome.
     */
    private final List<Events.ScanResultEvent> results = new ArrayList<>();

    @Before
    public void setUp() {
        Device.newProcess();
        Device.storage();
    }

    @Subscribe
    public void onEvent(Events.ScanResultEvent event) {
        results.add(event);
    }

    @Test
    public void launchScansAndDeletesJunkOncePerDay() throws Exception {
        Device.install("com.facebook.katana", "Facebook");
        Device.install("com.instagram.android", "Instagram");
        Device.install("com.whatsapp", "WhatsApp");
        // The last argument is age in days: cache, ad and recent are at most a day old and old is
        // 30 days. The asserts below expect only old and careful, under a media folder, to
        // survive.
        File cache = Device.file("Android/data/com.facebook.katana/cache/feed.tmp", 40000, 0);
        File residual = Device.file("UCDownloads/cache/video.part", 50000, 3);
        File ad = Device.file(".ad_cache/banner.png", 20000, 1);
        File recent = Device.file("Android/data/com.instagram.android/cache/new.tmp", 10000, 1);
        File old = Device.file("Android/data/com.instagram.android/cache/old.tmp", 10000, 30);
        File careful = Device.file("WhatsApp/Media/WhatsApp Images/Sent/photo.jpg", 15000, 2);
        EventBus.getDefault().register(this);

        ShortcutActivity activity = Device.launch().get();
        Device.answerStorage(activity, true);
        // Both conditions are needed: the missing cache file shows that deletion ran, and the
        // positive stamp shows that the scan was recorded.
        Device.runUntil(() -> !cache.exists() && (Long) Prefs.getPreference(activity, PrefKeys.lastJunkScanTime, 0L) > 0, 30000);
        // The first event's total is 70,000 bytes, the sizes of cache, ad and recent added.
        assertEquals(40000 + 20000 + 10000, results.get(0).scanResult.getTotalSize());
        assertFalse(residual.exists() || ad.exists() || recent.exists());
        assertTrue(old.exists() && careful.exists());

        // Within 24 h the next launch goes straight to the memory scan.
        File later = Device.file("Android/data/com.facebook.katana/cache/later.tmp", 1000, 0);
        ShortcutActivity again = Device.launch().get();
        Device.untilResultPage(again);
        assertTrue(later.exists());
        // Still one event: the second launch posted no scan result, and later.tmp, written after
        // the clean, is left in place.
        assertEquals(1, results.size());
    }

    /** Runs JunkScanner as the activity does and returns the paths it reports. */
    private List<String> scan() throws Exception {
        // The singletons the activity would prepare are set up by hand, and the scanner is
        // registered with ComplexObjectManager before startScan.
        ComplexObjectManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        AppStorage.getInstance().setContext(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        JunkScanner scanner = new JunkScanner();
        ComplexObjectManager.getInstance().register(scanner);
        scanner.startScan();
        Device.runUntil(() -> !results.isEmpty(), 30000);
        List<String> paths = new ArrayList<>();
        // A result with null items yields an empty list rather than an exception.
        if (results.get(0).scanResult.getItems() != null) {
            for (CleanItem item : results.get(0).scanResult.getItems()) {
                // A folder reported whole appears by its own path, which is why the residual
                // checks below compare against getParent.
                paths.add(item.fileName);
            }
        }
        return paths;
    }

    @Test
    public void rulesMatchRegexSegmentsAndResidualsOnlyOfMissingApps() throws Exception {
        // The rules are loaded into SQLite storage before the scan reads them.
        LibraryManager.load(RuntimeEnvironment.getApplication(), LibraryManager.StorageMode.SQLITE);
        Device.install("com.tencent.mm", "WeChat");
        Device.install("com.kugou.android", "KuGou");
        // A segment of 32 hex characters is expected to match the rule, while the plain segment
        // settings is not.
        File hex = Device.file("tencent/MicroMsg/0123456789abcdef0123456789abcdef/image2/a.jpg", 100, 0);
        File other = Device.file("tencent/MicroMsg/settings/image2/b.jpg", 100, 0);
        File installed = Device.file("kugou/song.mp3", 100, 0);
        File missing = Device.file("UCDownloads/cache/video.part", 100, 0);

        List<String> paths = scan();
        assertTrue(paths.contains(hex.getPath()));
        assertFalse(paths.contains(other.getPath()));
        // Neither the file nor its folder may be reported while its package is installed; the
        // folder of an app not installed is reported whole.
        assertFalse(paths.contains(installed.getPath()) || paths.contains(installed.getParent()));
        assertTrue(paths.contains(missing.getParent()));
    }

    @Test
    public void scanWithNoResidualRuleStillFinishes() throws Exception {
        LibraryManager.load(RuntimeEnvironment.getApplication(), LibraryManager.StorageMode.SQLITE);
        Device.install("com.UCMobile", "UC");
        Device.install("com.kugou.android", "KuGou");
        Device.install("com.sina.weibo", "Weibo");
        // scan already fails on timeout if no result is posted, so an empty list here means the
        // scan finished and reported nothing.
        assertTrue(scan().isEmpty());
    }
}
