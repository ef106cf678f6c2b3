/*
 * Exercises the directory scanner and the recursive deleter on a small real tree in a temporary
 * directory. One test checks a depth limit, the other the totals reported when a whole tree is
 * deleted.
 */
package me.pridaria.smartcleaner.mini.core.engine;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FileTreeTest {

    /**
     * Four 10-byte files at the top and four folders each holding one 10-byte file: 8 files, 4
     * folders, 80 bytes in all.
     */
    private static File tree() throws Exception {
        File root = Files.createTempDirectory("tree").toFile();
        for (int i = 0; i < 4; i++) {
            Files.write(new File(root, "file" + i).toPath(), new byte[10]);
        }
        for (int i = 0; i < 4; i++) {
            File dir = new File(root, "dir" + i);
            dir.mkdir();
            Files.write(new File(dir, "inner").toPath(), new byte[10]);
        }
        return root;
    }

    @Test
    public void depthLimitSkipsSubdirectoriesButNotTheFilesBesideThem() throws Exception {
        List<String> files = new ArrayList<>();
        // Depth 1 with a filter that enters everything. The four top-level files are accepted,
        // while the inner files one level down are not.
        new DirectoryScanner().scan(tree().getPath(), 1, new ScanFilter() {
            public boolean shouldEnter(String path) {
                return true;
            }

            public boolean acceptFile(String path, long size, long modifiedTime) {
                // add on an ArrayList returns true, so every file is accepted and recorded.
                return files.add(path);
            }

            public boolean onDirectoryScanned(String path, int dirCount, int fileCount, long totalSize) {
                return true;
            }

            public boolean onError(String path, int errorCode) {
                return true;
            }
        });
        assertEquals(4, files.size());
    }

    @Test
    public void deletedTreeReportsItsFilesAndDirectories() throws Exception {
        File root = tree();
        int[] counts = new int[2];
        new RecursiveDeleter().delete(root.getPath(), new ICleanListener() {
            public void onFileDeleted(String path, long fileSize) {
            }

            public void onDirectoryDeleted(String path, int fileCount, int dirCount, long totalSize) {
                // Only the root's report is kept; the reports for the four inner folders are
                // ignored.
                if (path.equals(root.getPath())) {
                    counts[0] = fileCount;
                    counts[1] = dirCount;
                }
            }

            public void onError(String path, int errorCode) {
            }
        });
        // The root's counts cover the whole tree beneath it: all 8 files and the 4 subfolders,
        // without counting the root itself.
        assertEquals(8, counts[0]);
        assertEquals(4, counts[1]);
    }
}
