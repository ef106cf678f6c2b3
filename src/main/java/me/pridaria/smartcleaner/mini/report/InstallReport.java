/*
 * Carries one app-install event and writes its six fields as bare JSON members keyed by
 * InstallField ordinals. Getters encode at read time, so config and flags from ReportBase must be
 * set first. xaid, packageName and appName are always encoded; pre, versionName and uptime are
 * encoded only when their flag is 1.
 */
package me.pridaria.smartcleaner.mini.report;

import java.io.Serializable;
import java.util.Locale;

public final class InstallReport extends ReportBase implements Serializable, Cloneable {
    private String xaid;
    private String packageName;
    private String appName;
    private String pre;
    private String versionName;
    private String uptime;

    public String getXaid() {
        return ReportUtils.encodeByType(getConfig(), xaid);
    }

    public void setXaid(String xaid) {
        this.xaid = xaid;
    }

    public String getPackageName() {
        return ReportUtils.encodeByType(getConfig(), packageName);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return ReportUtils.encodeByType(getConfig(), appName);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPre() {
        // Uses flag key 3, the INSTALL_PRE ordinal. A stored 1 encodes the value, and anything
        // else returns it raw.
        return isInstallEnabled(InstallField.INSTALL_PRE) ? ReportUtils.encodeByType(getConfig(), pre) : pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getVersionName() {
        return isInstallEnabled(InstallField.INSTALL_VERSIONNAME) ? ReportUtils.encodeByType(getConfig(), versionName) : versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUptime() {
        return isInstallEnabled(InstallField.INSTALL_UPTIME) ? ReportUtils.encodeByType(getConfig(), uptime) : uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    @Override
    public String toString() {
        String json = String.format(Locale.US, "\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",",
                InstallField.INSTALL_XAID.ordinal(), getXaid(),
                InstallField.INSTALL_PN.ordinal(), getPackageName(),
                InstallField.INSTALL_AN.ordinal(), getAppName(),
                InstallField.INSTALL_PRE.ordinal(), getPre(),
                InstallField.INSTALL_VERSIONNAME.ordinal(), getVersionName(),
                InstallField.INSTALL_UPTIME.ordinal(), getUptime());
        // Unlike DeviceReport, this returns only the members, without braces or key, e.g.
        // "0":"a",...,"5":"f".
        return json.substring(0, json.length() - 1);
    }
}
