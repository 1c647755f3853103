/*
 * Checks isBlank on the empty string, on a string of whitespace only, and on one with a letter
 * between spaces, which is not blank.
 */
package stdlib.text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// CharSequence.isBlank called from Java through StringsKt.
public class StringsTest {
    @Test public void isBlank() {
        assertTrue(StringsKt.isBlank(""));
        assertTrue(StringsKt.isBlank(" \t\n"));
        assertFalse(StringsKt.isBlank(" a "));
    }
}
