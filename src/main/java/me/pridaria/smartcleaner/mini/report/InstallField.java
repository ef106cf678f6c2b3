/*
 * Lists the install report fields; each ordinal is both the flag key and the JSON member key.
 */
package me.pridaria.smartcleaner.mini.report;

public enum InstallField {
    INSTALL_XAID, INSTALL_PN, INSTALL_AN, INSTALL_PRE, INSTALL_VERSIONNAME, INSTALL_UPTIME
}
