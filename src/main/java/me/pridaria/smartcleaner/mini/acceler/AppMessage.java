/*
 * An immutable value for one app found by a scan: id, scan category, display choice, package name
 * and size, plus a toString for logs. In UserAppAccelerator the id holds the process id and the
 * size holds the measured memory usage.
 */
package me.pridaria.smartcleaner.mini.acceler;

public final class AppMessage {

    public final String mPackageName;

    public final int mId;

    public final ShowType mShowType;

    public final ScanType mScanType;

    /**
     * Zero in the entries built before measuring; UserAppAccelerator then sets it from
     * AppFlags.getMemoryUsage.
     */
    public final float mSize;


    public AppMessage(int id, ScanType scantype, ShowType showType, String packageName, float size) {
        mId = id;
        mScanType = scantype;
        mShowType = showType;
        mPackageName = packageName;
        mSize = size;

    }


    @Override
    public String toString() {
        return new StringBuilder(128)
                .append("Message{")
                .append("mPackageName='").append(mPackageName).append('\'')
                .append(", mId=").append(mId)
                .append(", mShowType=").append(mShowType)
                .append(", mScanType=").append(mScanType)
                .append(", mSize=").append(mSize)
                .append('}')
                .toString();
    }
}
