/*
 * Selects the encoding that ReportUtils.encodeByType applies to a report field.
 */
package me.pridaria.smartcleaner.mini.report;

/**
 * How a report field is encoded on the wire: Base64 of its bytes, or RSA (StringCrypto).
 */
public enum EncryptType {
    BASE64, RSA
}
