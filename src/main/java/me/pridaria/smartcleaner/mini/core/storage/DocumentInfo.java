/*
 * Holds one document's root id, flags, title, id and file, and prints them as comma-separated
 * label:value pairs, with the path resolved to its absolute form.
 */
package me.pridaria.smartcleaner.mini.core.storage;

import java.io.File;

public final class DocumentInfo {

    public String rootId;
    public int flags;
    public String title;
    public String docId;
    public File path;

    @Override
    public String toString() {

        return "rootId:" + rootId + ", flags:" + flags + ", title:" + title + ", docId:" + docId + ", path:" + path.getAbsolutePath();

    }
}
