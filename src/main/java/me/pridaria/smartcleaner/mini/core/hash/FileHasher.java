/*
 * Computes the MD5 digest of a file's contents and renders it as uppercase hexadecimal. hashFile
 * streams the file through the digest and then hands the raw digest bytes to toHex.
 */
package me.pridaria.smartcleaner.mini.core.hash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileHasher {

    public static String hashFile(final File file) throws IOException, NoSuchAlgorithmException {

        // Directories and missing paths give null rather than an exception.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, and only positive counts are fed to the
            // digest.
            do {
                read = is.read(buffer);
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            } while (read != -1);
        }
        byte[] md5sum = digest.digest();
        return toHex(md5sum);
    }

    public static String toHex(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final String hexChars = "0123456789ABCDEF";
        final StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (final byte b : bytes) {
            // The high nibble is written first, then the low one. Byte 0x3C gives "3C", and byte
            // -1 masks to 0xFF and gives "FF".
            sb.append(hexChars.charAt((b & 0xF0) >> 4)).append(hexChars.charAt(b & 0x0F));
        }
        return sb.toString();
    }

}
