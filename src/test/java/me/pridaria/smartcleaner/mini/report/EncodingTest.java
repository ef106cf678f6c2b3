/*
 * Tests how report values are encoded: ReportUtils.encodeByType for each EncryptType, DeviceReport
 * and PathReport getters that follow a config and a per-field flag map, and numbers written under
 * a locale that has its own digits. Robolectric supplies android.util.Base64.
 */
package me.pridaria.smartcleaner.mini.report;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EncodingTest {

    /**
     * Maps every BaseField index to one value, so all fields share the same flag.
     */
    private static Map<Integer, Integer> flags(int value) {
        Map<Integer, Integer> flags = new HashMap<>();
        for (int i = 0; i < BaseField.values().length; i++) {
            flags.put(i, value);
        }
        return flags;
    }

    @Test
    public void fieldsAreEncodedAsTheirTypeSays() {
        assertEquals("YWJj", ReportUtils.encodeByType(EncryptType.BASE64, "abc"));
        // RSA output is checked by size only: 128 decoded bytes is one block of a 1024-bit RSA
        // key.
        assertEquals(128, Base64.decode(ReportUtils.encodeByType(EncryptType.RSA, "abc"), Base64.NO_WRAP).length);
        assertNull(ReportUtils.encodeByType(EncryptType.RSA, null));

        DeviceReport device = new DeviceReport();
        device.setConfig(EncryptType.BASE64);
        device.setFlags(flags(0));
        device.setXaid("abc");
        device.setModel("Pixel");
        assertEquals("YWJj", device.getXaid());
        assertEquals("Pixel", device.getModel());
        // With all flags 0 the model came back plain; with all flags 1 the same stored value now
        // comes back as Base64.
        device.setFlags(flags(1));
        assertEquals("UGl4ZWw=", device.getModel());
    }

    @Test
    public void pathsPastTheRsaLimitGoAsBase64WithTheirKeyFlagged() {
        PathReport path = new PathReport();
        path.setConfig(EncryptType.BASE64);
        path.setKey("5");
        path.setPathAndFile("/sdcard/a");
        assertEquals("L3NkY2FyZC9h", path.getPathAndFile());
        assertEquals("5", path.getPathKey());

        String longPath = new String(new char[200]).replace('\0', 'x');
        path.setConfig(EncryptType.RSA);
        path.setPathAndFile(longPath);
        assertEquals(Base64.encodeToString(longPath.getBytes(), Base64.NO_WRAP), path.getPathAndFile());
        // The shift binds before |, so this is 5 | 1073741824 = 1073741829, the old key with bit
        // 30 set.
        assertEquals(String.valueOf(5 | 1 << 30), path.getPathKey());
        // Clearing bit 0 of 5 (binary 101) gives 4 (binary 100).
        assertEquals("4", ReportUtils.setBit("5", 0, 0));
    }

    @Test
    public void numbersAreWrittenInAsciiDigitsWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        // Egyptian Arabic formats numbers with Arabic-Indic digits, so locale-aware formatting of
        // keys or counts would fail these checks.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            DeviceReport device = new DeviceReport();
            device.setFlags(flags(0));
            assertTrue(device.toString().contains("\"10\":\""));
            ReportManager.getInstance().addRecord("sc", "cache", "1", "4000");
            assertTrue(ReportManager.getInstance().buildJsonBatch(2000).contains("\"count\":\"1\""));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
