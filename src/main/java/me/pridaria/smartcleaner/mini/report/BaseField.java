/*
 * Lists the device report fields; each ordinal serves both as the flag-map key and as the JSON
 * member key.
 */
package me.pridaria.smartcleaner.mini.report;

public enum BaseField {
    BASE_XAID, BASE_UUID, BASE_CL, BASE_MCC, BASE_VER, BASE_ROOT, BASE_CAPI, BASE_BRAND, BASE_MODEL, BASE_CN, BASE_UPTIME
}
