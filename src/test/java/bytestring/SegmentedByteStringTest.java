/*
 * Checks that SegmentedByteString, a ByteString read through the segments of a Buffer, behaves
 * like a plain ByteString holding "Hello World". It covers reading single bytes, equality, range
 * comparison, substrings, hex, UTF-8, base64, MD5, reversing and case mapping. It also checks that
 * write hands the Buffer's segment arrays on to another Buffer as shared rather than copied. Each
 * test builds a fresh buffer, so no test sees segments another test has written into.
 */
package bytestring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

// SegmentedByteString over a three-segment buffer whose segments start at nonzero positions.
public class SegmentedByteStringTest {
    private static final String TEXT = "Hello World";

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** "Hel" | "lo W" | "orld", each preceded by filler bytes the view must skip. */
    private static Buffer threeSegments() {
        // Each appendSegment takes data from pos up to limit, exclusive; for example "xxHel" with
        // 2 and 5 yields "Hel". The three segments hold 3, 4 and 4 bytes, 11 in all, which equals
        // TEXT.length().
        return new Buffer()
                .appendSegment(bytes("xxHel"), 2, 5)
                .appendSegment(bytes("#lo W!"), 1, 5)
                .appendSegment(bytes("???orld"), 3, 7);
    }

    private static ByteString segmented() {
        return new SegmentedByteString(threeSegments(), TEXT.length());
    }

    @Test public void getByteReadsAcrossSegmentBoundsAndRejectsOutOfRange() {
        ByteString s = segmented();
        for (int i = 0; i < TEXT.length(); i++) {
            // The cast to byte matches the UTF-8 byte only because TEXT is plain ASCII.
            assertEquals("index " + i, (byte) TEXT.charAt(i), s.getByte(i));
        }
        // Index 11 is one past the last byte, so it must throw rather than read filler.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> s.getByte(TEXT.length()));
    }

    @Test public void viewOfFirstBytesStopsInsideASegment() {
        // Five bytes means all of "Hel" and then only "lo" from the second segment.
        ByteString s = new SegmentedByteString(threeSegments(), 5);
        assertEquals(5, s.size());
        assertArrayEquals(bytes("Hello"), s.toByteArray());
    }

    @Test public void byteCountBeyondBufferSizeIsRejected() {
        // 12 is one more than the 11 bytes the buffer holds.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> new SegmentedByteString(threeSegments(), TEXT.length() + 1));
    }

    /**
     * Equality must hold in both directions with equal hash codes, and must fail on a single case
     * change ('w') or on a shorter length.
     */
    @Test public void equalsPlainByteStringWithSameHashCode() {
        ByteString s = segmented();
        ByteString plain = new ByteString(bytes(TEXT));
        assertEquals(plain, s);
        assertEquals(s, plain);
        assertEquals(plain.hashCode(), s.hashCode());
        assertNotEquals(s, new ByteString(bytes("Hello world")));
        assertNotEquals(s, new ByteString(bytes("Hello")));
    }

    @Test public void rangeEqualsByteStringAcrossSegments() {
        ByteString s = segmented();
        // Bytes 2 to 7 of the view ("llo Wo", running through all three segments) are compared
        // with the other string from its offset 1, which skips the '_'.
        assertTrue(s.rangeEquals(2, new ByteString(bytes("_llo Wo")), 1, 6));
        assertFalse(s.rangeEquals(2, new ByteString(bytes("llo wo")), 0, 6));
        // 8 + 4 runs past the 11 bytes, and the check answers false instead of throwing.
        assertFalse(s.rangeEquals(8, new ByteString(bytes("rld!")), 0, 4));
    }

    @Test public void rangeEqualsByteArrayAcrossSegments() {
        ByteString s = segmented();
        assertTrue(s.rangeEquals(1, bytes("ello Worl"), 0, 9));
        // Starting the array at 1 shifts every byte, so the comparison fails.
        assertFalse(s.rangeEquals(1, bytes("ello Worl"), 1, 9));
        assertFalse(s.rangeEquals(-1, bytes("Hel"), 0, 3));
    }

    @Test public void substringSpansSegments() {
        // The end index is exclusive: indexes 3 to 7 give "lo Wo", from the second segment into
        // the third.
        assertEquals(new ByteString(bytes("lo Wo")), segmented().substring(3, 8));
    }

    @Test public void hex() {
        assertEquals("48656c6c6f20576f726c64", segmented().hex());
    }

    @Test public void utf8() {
        assertEquals(TEXT, segmented().utf8());
    }

    @Test public void base64() {
        // 11 bytes are not a multiple of 3, so the 16-character encoding ends with one '='.
        assertEquals("SGVsbG8gV29ybGQ=", segmented().base64());
    }

    @Test public void md5() {
        assertEquals("b10a8db164e0754105b7a99be72e3fe5", segmented().md5().hex());
    }

    @Test public void reverse() {
        assertEquals("dlroW olleH", segmented().reverse().utf8());
    }

    @Test public void toAsciiLowercase() {
        assertEquals("hello world", segmented().toAsciiLowercase().utf8());
    }

    @Test public void toAsciiUppercase() {
        assertEquals("HELLO WORLD", segmented().toAsciiUppercase().utf8());
    }

    @Test public void toStringMatchesPlainByteString() {
        assertEquals(new ByteString(bytes(TEXT)).toString(), segmented().toString());
    }

    @Test public void writeAppendsSharedSegmentsWithoutCopying() {
        Buffer source = threeSegments();
        ByteString s = new SegmentedByteString(source, TEXT.length());
        Buffer target = new Buffer();
        s.write(target); // empty buffer: the first segment becomes head
        s.write(target); // non-empty buffer: segments go after the tail
        // Two writes of 11 bytes each give 22 bytes.
        assertEquals(2L * TEXT.length(), target.size);
        assertArrayEquals(bytes(TEXT + TEXT), target.readAll());
        Segment first = target.head;
        // The target's head uses the source's own array, so no bytes were copied.
        assertSame(source.head.data, first.data);
        // The flags mark the segment as shared and not owned by the target.
        assertTrue(first.shared);
        assertFalse(first.owner);
        assertSame(first, target.head.prev.next); // still circular
    }
}
