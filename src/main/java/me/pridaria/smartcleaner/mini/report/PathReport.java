/*
 * Describes one path or file with its type, head, suffix, count, size and uptime, written as JSON
 * members keyed by PathField ordinals. Getters encode at read time using ReportBase's config and
 * flags. getPathAndFile also sets pathKey as a side effect, so getPathKey only holds a value after
 * getPathAndFile has run. toString relies on calling them in that order.
 */
package me.pridaria.smartcleaner.mini.report;

import android.util.Base64;

import java.io.Serializable;
import java.util.Locale;

public final class PathReport extends ReportBase implements Serializable, Cloneable {
    /**
     * Byte-length limit for sending the path through the config's encoding; anything longer is
     * sent as Base64 instead.
     */
    private final int maxRawLength = 117;
    private String xaid;
    private String pathAndFile;
    private String type;
    private String head;
    private String suffix;
    private String count;
    private String size;
    private String uptime;
    private String pathKey;

    public String getXaid() {
        return ReportUtils.encodeByType(getConfig(), xaid);
    }

    public void setXaid(String xaid) {
        this.xaid = xaid;
    }

    public String getPathAndFile() {
        // Length is measured in bytes of the default charset, so 60 two-byte characters (120
        // bytes) already take the Base64 branch.
        byte[] bytes = pathAndFile.getBytes();
        String result;
        if (bytes.length > maxRawLength) {
            result = new String(Base64.encode(bytes, Base64.NO_WRAP));
            // Derives pathKey with ReportUtils.setBit, first with (1, 30) on the report key and
            // then with (0, 29) on the value the first call stored.
            setPathKey(ReportUtils.setBit(getKey(), 1, 30));
            setPathKey(ReportUtils.setBit(getPathKey(), 0, 29));
        } else {
            result = ReportUtils.encodeByType(getConfig(), pathAndFile);
            // A short path resets pathKey to the plain report key, overwriting any key derived on
            // an earlier call.
            setPathKey(getKey());
        }
        return result;
    }

    public void setPathAndFile(String pathAndFile) {
        this.pathAndFile = pathAndFile;
    }

    public String getType() {
        return isPathEnabled(PathField.PATH_TYPE) ? ReportUtils.encodeByType(getConfig(), type) : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHead() {
        return isPathEnabled(PathField.PATH_HEAD) ? ReportUtils.encodeByType(getConfig(), head) : head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSuffix() {
        return isPathEnabled(PathField.PATH_SUFFIX) ? ReportUtils.encodeByType(getConfig(), suffix) : suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getCount() {
        return isPathEnabled(PathField.PATH_COUNT) ? ReportUtils.encodeByType(getConfig(), count) : count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSize() {
        return isPathEnabled(PathField.PATH_SIZE) ? ReportUtils.encodeByType(getConfig(), size) : size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUptime() {
        return isPathEnabled(PathField.PATH_UPTIME) ? ReportUtils.encodeByType(getConfig(), uptime) : uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public String getPathKey() {
        return pathKey;
    }

    public void setPathKey(String pathKey) {
        this.pathKey = pathKey;
    }

    @Override
    public String toString() {
        String json = String.format(Locale.US, "\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",",
                PathField.PATH_XAID.ordinal(), getXaid(),
                PathField.PATH_PATHANDFILE.ordinal(), getPathAndFile(),
                PathField.PATH_TYPE.ordinal(), getType(),
                PathField.PATH_HEAD.ordinal(), getHead(),
                PathField.PATH_SUFFIX.ordinal(), getSuffix(),
                PathField.PATH_COUNT.ordinal(), getCount(),
                PathField.PATH_SIZE.ordinal(), getSize(),
                PathField.PATH_UPTIME.ordinal(), getUptime(),
                PathField.PATH_KEY.ordinal(), getPathKey());
        // Drops the trailing comma, returning the members without braces.
        return json.substring(0, json.length() - 1);
    }
}
