/*
 * Checks that records of found junk reach the report server. They are sent at once on Wi-Fi. Off
 * Wi-Fi, or when the server is down, the batch is saved as an mrc_ file in the files folder and
 * sent on a later Wi-Fi run. hosts holds the server side, whose reports field keeps the posts and
 * parsed records received. Each test runs a junk scan through junkScan and compares what the
 * server got with the items from ScanResultEvent.
 */
package me.pridaria.smartcleaner.mini;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import hosts.Hosts;
import hosts.ReportServer;
import me.pridaria.smartcleaner.mini.clean.CleanItem;
import me.pridaria.smartcleaner.mini.report.ReportManager;
import me.pridaria.smartcleaner.mini.ui.PrefKeys;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private final List<CleanItem> found = new ArrayList<>();
    private Hosts hosts;
    /**
     * The activity of the latest junkScan, which tearDown waits on.
     */
    private ShortcutActivity last;

    @Before
    public void setUp() throws Exception {
        Device.newProcess();
        Device.storage();
        Device.install("com.facebook.katana", "Facebook");
        hosts = new Hosts();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        hosts.stop();
        // The boost after the clean ends first, so none of its events reach the next test.
        Device.untilResultPage(last);
    }

    @Subscribe
    public void onEvent(Events.ScanResultEvent event) {
        found.addAll(event.scanResult.getItems());
    }

    private void junkScan() throws Exception {
        Device.file("Android/data/com.facebook.katana/cache/a.tmp", 4000, 0);
        Device.file("Android/data/com.facebook.katana/cache/b.tmp", 4000, 0);
        Device.file(".ad_cache/banner.png", 2000, 0);
        // found is cleared so it holds only the items of this launch.
        found.clear();
        ShortcutActivity activity = Device.launch().get();
        last = activity;
        // The permission stays granted across launches in one test, so only the first launch has a
        // request to answer.
        if (!Device.granted()) {
            Device.answerStorage(activity, true);
        }
        Device.runUntil(() -> (Long) Prefs.getPreference(activity, PrefKeys.lastJunkScanTime, 0L) > 0, 30000);
    }

    private static File[] savedBatches() {
        return RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.startsWith("mrc_"));
    }

    @Test
    public void recordsOfFoundJunkReachTheServerOnWifi() throws Exception {
        Device.wifi(true);
        junkScan();
        Device.runUntil(() -> !hosts.reports.posts.isEmpty(), 10000);
        Map<String, Long> sent = new HashMap<>();
        for (ReportServer.Record record : hosts.reports.records) {
            // Counts are summed per table, and items are counted one per CleanItem, AD as ad and
            // every other type as cache, so equal maps mean one record count per found item.
            sent.merge(record.table, record.count, Long::sum);
        }
        Map<String, Long> items = new HashMap<>();
        for (CleanItem item : found) {
            items.merge(item.scanType == me.pridaria.smartcleaner.mini.clean.ScanType.AD ? "ad" : "cache", 1L, Long::sum);
        }
        assertEquals(items, sent);
        // The two 4000-byte cache files that junkScan writes are expected as one record with count
        // 2.
        assertTrue(hosts.reports.records.stream().anyMatch(r -> r.table.equals("cache") && r.key.equals("1")
                && r.extra.equals("4000") && r.count == 2));
        assertEquals(0, savedBatches().length);
        assertTrue(ReportManager.getInstance().getPendingFiles(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void batchWithoutWifiIsSavedThenSentOnTheNextWifiRun() throws Exception {
        Device.wifi(false);
        junkScan();
        // On the mobile network the batch is written to one file and nothing is posted.
        Device.runUntil(() -> savedBatches().length == 1, 10000);
        assertTrue(hosts.reports.posts.isEmpty());

        Device.wifi(true);
        // Moving the last clean 25 hours back makes the next launch scan junk again.
        Device.junkCleaned(25);
        junkScan();
        // The saved batch goes after the new one, and its file is deleted once it is sent.
        Device.runUntil(() -> hosts.reports.posts.size() == 2 && savedBatches().length == 0, 10000);
    }

    @Test
    public void batchTheServerDidNotTakeIsKept() throws Exception {
        Device.wifi(true);
        // With the server stopped before the scan, the post fails and the batch stays as one
        // pending file.
        hosts.stop();
        junkScan();
        Device.runUntil(() -> savedBatches().length == 1, 10000);
        assertEquals(1, ReportManager.getInstance().getPendingFiles(RuntimeEnvironment.getApplication()).size());
    }
}
