/*
 * Checks that FileSizeFormatter steps units by powers of 1024, printing bytes whole and larger
 * units with one decimal, under a fixed US locale.
 */
package kh.android.dir.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileSizeFormatterTest {
    private Locale locale;

    @Before
    public void useUsLocale() {
        locale = Locale.getDefault();
        // The old default is saved first so restoreLocale can put it back; US keeps the decimal
        // separator a dot.
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void formatsInStepsOf1024() {
        assertEquals("512 B", FileSizeFormatter.format(512));
        assertEquals("1.5 KB", FileSizeFormatter.format(1536));
        assertEquals("1.5 MB", FileSizeFormatter.formatSize(1572864));
        // 2L << 30 is 2 × 1024³ bytes, exactly 2 GB, still written with one decimal.
        assertEquals("2.0 GB", FileSizeFormatter.format(2L << 30));
    }
}
