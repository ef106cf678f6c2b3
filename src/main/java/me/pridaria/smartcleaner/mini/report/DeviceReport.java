/*
 * Carries one device's identifying values and turns them into a single JSON object for upload.
 * Setters store raw values, and each getter decides at read time whether to pass the value through
 * ReportUtils.encodeByType with the EncryptType held by ReportBase. Because of this, setConfig and
 * setFlags must be called before any getter or toString runs. xaid and uuid are always encoded;
 * the other fields are encoded only when their BaseField flag is 1. toString writes each field
 * under its BaseField ordinal and wraps them together with the report key.
 */
package me.pridaria.smartcleaner.mini.report;

import java.io.Serializable;
import java.util.Locale;

public final class DeviceReport extends ReportBase implements Serializable, Cloneable {
    private String xaid;
    private String uuid;
    private String clientLabel;
    private String mobileCountryCode;
    private String version;
    private String root;
    private String cpuAbi;
    private String brand;
    private String model;
    private String channel;
    private String uptime;

    /**
     * Always encoded, whatever the flags say, using whatever config setConfig last stored.
     */
    public String getXaid() {
        return ReportUtils.encodeByType(getConfig(), xaid);
    }

    public void setXaid(String xaid) {
        this.xaid = xaid;
    }

    public String getUuid() {
        return ReportUtils.encodeByType(getConfig(), uuid);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClientLabel() {
        // Looks up the flags map with BASE_CL's ordinal (2) as the key. A stored 1 encodes the
        // value, and any other stored value returns it raw. The remaining getters follow the same
        // pattern with their own ordinals.
        return isBaseEnabled(BaseField.BASE_CL) ? ReportUtils.encodeByType(getConfig(), clientLabel) : clientLabel;
    }

    public void setClientLabel(String clientLabel) {
        this.clientLabel = clientLabel;
    }

    public String getMobileCountryCode() {
        return isBaseEnabled(BaseField.BASE_MCC) ? ReportUtils.encodeByType(getConfig(), mobileCountryCode) : mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getVersion() {
        return isBaseEnabled(BaseField.BASE_VER) ? ReportUtils.encodeByType(getConfig(), version) : version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRoot() {
        return isBaseEnabled(BaseField.BASE_ROOT) ? ReportUtils.encodeByType(getConfig(), root) : root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getCpuAbi() {
        return isBaseEnabled(BaseField.BASE_CAPI) ? ReportUtils.encodeByType(getConfig(), cpuAbi) : cpuAbi;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public String getBrand() {
        return isBaseEnabled(BaseField.BASE_BRAND) ? ReportUtils.encodeByType(getConfig(), brand) : brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return isBaseEnabled(BaseField.BASE_MODEL) ? ReportUtils.encodeByType(getConfig(), model) : model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getChannel() {
        return isBaseEnabled(BaseField.BASE_CN) ? ReportUtils.encodeByType(getConfig(), channel) : channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUptime() {
        return isBaseEnabled(BaseField.BASE_UPTIME) ? ReportUtils.encodeByType(getConfig(), uptime) : uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    @Override
    public String toString() {
        // Each member is "ordinal":"value" followed by a comma, e.g. "0":"abc","1":"def",...
        // through ordinal 10. Locale.US keeps the %d digits in ASCII.
        String json = String.format(Locale.US, "\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",\"%d\":\"%s\",",
                BaseField.BASE_XAID.ordinal(), getXaid(),
                BaseField.BASE_UUID.ordinal(), getUuid(),
                BaseField.BASE_CL.ordinal(), getClientLabel(),
                BaseField.BASE_MCC.ordinal(), getMobileCountryCode(),
                BaseField.BASE_VER.ordinal(), getVersion(),
                BaseField.BASE_ROOT.ordinal(), getRoot(),
                BaseField.BASE_CAPI.ordinal(), getCpuAbi(),
                BaseField.BASE_BRAND.ordinal(), getBrand(),
                BaseField.BASE_MODEL.ordinal(), getModel(),
                BaseField.BASE_CN.ordinal(), getChannel(),
                BaseField.BASE_UPTIME.ordinal(), getUptime());
        // Drops the final trailing comma so the members form a valid object body.
        json = json.substring(0, json.length() - 1);
        // The result has the shape {"key":"<report key>","list":[{"0":"...",...,"10":"..."}]},
        // with the member string from above placed inside the single list element.
        return String.format("{\"key\":\"%s\",\"list\":[{%s}]}", getKey(), json);
    }
}
