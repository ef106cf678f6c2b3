/*
 * Shared state for every report type: the encoding config, the per-field flag map and the report
 * key. Subclass getters read this state on every call.
 */
package me.pridaria.smartcleaner.mini.report;

import java.util.Map;

public class ReportBase {
    private Map<Integer, Integer> flags;
    private EncryptType config;
    private String key;

    public void setFlags(Map<Integer, Integer> flags) {
        this.flags = flags;
    }

    public void setConfig(EncryptType config) {
        this.config = config;
    }

    /**
     * Flags are keyed by field ordinal, so BaseField, InstallField and PathField values with equal
     * ordinals read the same map entry. Only a stored 1 counts as enabled.
     */
    public boolean isBaseEnabled(BaseField baseField) {
        return this.getFlags().get(baseField.ordinal()) == 1;
    }

    public boolean isInstallEnabled(InstallField field) {
        return this.getFlags().get(field.ordinal()) == 1;
    }

    public boolean isPathEnabled(PathField field) {
        return this.getFlags().get(field.ordinal()) == 1;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public EncryptType getConfig() {
        return config;
    }

    public Map<Integer, Integer> getFlags() {
        return flags;
    }
}
