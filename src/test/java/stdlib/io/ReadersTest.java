/*
 * Calls the Kotlin Reader extensions as static methods of ReadersKt, with the reader passed as the
 * first argument.
 */
package stdlib.io;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Test;

// Reader.readText and Reader.copyTo called from Java through ReadersKt.
public class ReadersTest {
    @Test public void readTextReadsEverything() {
        assertEquals("line 1\nline 2", ReadersKt.readText(new StringReader("line 1\nline 2")));
    }

    @Test public void copyToLoopsOverSmallBufferAndCountsChars() {
        StringWriter out = new StringWriter();
        // A buffer of 3 forces the copy through chunks of 3, 3 and 1, and the long result is their
        // total, 7.
        assertEquals(7L, ReadersKt.copyTo(new StringReader("abcdefg"), out, 3));
        assertEquals("abcdefg", out.toString());
    }
}
