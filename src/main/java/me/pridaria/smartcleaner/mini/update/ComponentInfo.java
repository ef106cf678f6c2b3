/*
 * Plain holder for one component's id, version, sizes, checks, flags and path, filled by
 * ConfigLoader.readComponents.
 */
package me.pridaria.smartcleaner.mini.update;

public class ComponentInfo {

    public long componentId;
    public String version;
    public long originalSize;
    public String originalCheck;
    public long downloadSize;
    public String downloadCheck;
    public long compressFlag;
    public long encryptionFlag;
    public String webRelativePath;

}
