/*
 * Exercises the rule-library update path against the local Hosts server. UpdateChecker posts the
 * installed versions, and the server lists a component only when it holds a newer one. The
 * downloaded file must then end up byte for byte as the populardb database. setUp gives every test
 * a freshly loaded LibraryManager and a new server, which tearDown stops.
 */
package me.pridaria.smartcleaner.mini.update;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hosts.Hosts;
import me.pridaria.smartcleaner.mini.AppStorage;
import me.pridaria.smartcleaner.mini.library.LibraryManager;
import me.pridaria.smartcleaner.mini.update.download.DownloadTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Hosts hosts;
    private File library;
    private File database;

    @Before
    public void setUp() throws Exception {
        // LibraryManager keeps its store in a static field; clearing it keeps one test's store
        // from carrying into the next.
        ReflectionHelpers.setStaticField(LibraryManager.class, "store", null);
        AppStorage.getInstance().setContext(RuntimeEnvironment.getApplication());
        LibraryManager.load(RuntimeEnvironment.getApplication(), LibraryManager.StorageMode.SQLITE);
        database = RuntimeEnvironment.getApplication().getDatabasePath("populardb");
        library = File.createTempFile("library", ".bin");
        Files.write(library.toPath(), "a newer rule library".getBytes());
        // The server binds the proxy port, so it must be stopped after each test before the next
        // test can bind again.
        hosts = new Hosts();
    }

    @After
    public void tearDown() {
        hosts.stop();
    }

    @Test
    public void newerLibraryIsDownloadedAndInstalledOnlyWhenNewer() throws Exception {
        byte[] shipped = Files.readAllBytes(database.toPath());
        // Holding slot 88 at the installed version makes the server list no component, because it
        // lists only strictly newer versions.
        hosts.updates.hold(88, DbVersion.get(RuntimeEnvironment.getApplication()), library);
        UpdateChecker.checkUpdate(RuntimeEnvironment.getApplication());
        assertTrue(hosts.updates.requests.get(0).contains("Version=1.0.1"));
        // A check that nothing happened can only wait; this gives any background download time to
        // start before asserting none did.
        Thread.sleep(500);
        assertTrue(hosts.updates.downloads.isEmpty());
        assertArrayEquals(shipped, Files.readAllBytes(database.toPath()));

        // 1.0.10 is newer than a client at 1.0.1 because UpdateServer compares the third parts as
        // numbers, 10 > 1.
        hosts.updates.hold(88, "1.0.10", library);
        UpdateChecker.checkUpdate(RuntimeEnvironment.getApplication());
        // Installation runs in the background, so this polls every 200 ms for up to 20 s until the
        // database bytes equal the held library.
        long end = System.currentTimeMillis() + 20000;
        while (!Arrays.equals(Files.readAllBytes(library.toPath()), Files.readAllBytes(database.toPath()))) {
            assertTrue("not installed", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        assertEquals(Arrays.asList("88"), hosts.updates.downloads);
    }

    @Test
    public void reloadWithNoDatabaseFileInstallsTheSource() throws Exception {
        File source = File.createTempFile("populardb", null);
        // The source is a copy because the database file itself is deleted next.
        Files.copy(database.toPath(), source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        LibraryManager.close();
        database.delete();
        LibraryManager.reload(RuntimeEnvironment.getApplication(), LibraryManager.StorageMode.SQLITE, source);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(database.toPath()));
        assertNotNull(LibraryManager.getVersion());
    }

    @Test
    public void replyIsReadSectionBySection() throws Exception {
        File reply = File.createTempFile("reply", ".ini");
        Files.write(reply.toPath(), "[Server]\nTime=1\n".getBytes());
        List<ComponentInfo> components = new ArrayList<>();
        // A reply with no [Setting] section makes readComponents return false.
        assertFalse(ConfigLoader.readComponents(reply, components));
        // A missing section and key give the caller's default.
        assertEquals("d", new IniFile(reply).get("Missing", "Key", "d"));

        Files.write(reply.toPath(), ("[Setting]\nComponentCount=1\n[Component0]\nComponentId=88\nVersion=2.0.0\n"
                + "DownloadSize=12\nDownloadCheck=AB\nWebRelativePath=files/88\n").getBytes());
        assertTrue(ConfigLoader.readComponents(reply, components));
        assertEquals(88, components.get(0).componentId);
        assertEquals(12, components.get(0).downloadSize);
        assertEquals("files/88", components.get(0).webRelativePath);
        // CompressFlag is absent from this reply, so the parsed field stays 0.
        assertEquals(0, components.get(0).compressFlag);
    }

    @Test
    public void downloadFailingItsCheckIsNotInstalled() throws Exception {
        byte[] shipped = Files.readAllBytes(database.toPath());
        hosts.updates.hold(88, "9", library);
        ComponentInfo component = new ComponentInfo();
        component.downloadSize = library.length();
        // This check value does not match the held library's MD5, so the download must be
        // rejected.
        component.downloadCheck = "00000000000000000000000000000000";
        File temp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp88");
        DownloadTask task = new DownloadTask();
        task.setUrl("http://updates.example/Request2/files/88");
        task.setFile(temp);
        task.setSourceFile(temp);
        task.setDestFile(database);
        task.setComponent(component);
        task.setContext(RuntimeEnvironment.getApplication());
        // run is called on the test thread, so the task has finished before the asserts below run.
        task.run();
        assertEquals(Arrays.asList("88"), hosts.updates.downloads);
        // A failed check removes the temporary file and leaves the database untouched.
        assertFalse(temp.exists());
        assertArrayEquals(shipped, Files.readAllBytes(database.toPath()));
    }
}
