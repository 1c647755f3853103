/*
 * Tests the little-endian codec: reading ints, longs and shorts from a stream or from an array at
 * an offset, the error for a stream that ends early, and writing a header and narrowing chars to
 * bytes.
 */
package kh.android.dir.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import vendor.codec.base.error.CodecException;

public class LittleEndianTest {
    private final byte[] bytes = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, (byte) 0x88};

    @Test
    public void readsLittleEndianValues() throws Exception {
        // Bytes 01 02 03 04 are read lowest first, so the int is 0x04030201.
        assertEquals(0x04030201, LittleEndian.readIntFrom(new DataInputStream(new ByteArrayInputStream(bytes)), new byte[4]));
        // The last byte 0x88 has its high bit set, so the expected long is negative.
        assertEquals(0x8807060504030201L, LittleEndian.getLong(bytes, 0));
        assertEquals(0x08070605, LittleEndian.getInt(new byte[]{0, 5, 6, 7, 8}, 1));
        // The first byte is the low one and nothing is sign-extended, so 0xFF, 0x88 gives the
        // positive 0x88FF.
        assertEquals(0x88FF, LittleEndian.getUnsignedShort(new byte[]{(byte) 0xFF, (byte) 0x88}, 0));
        // getShort reads the first byte as the high one.
        assertEquals((short) 0x8801, LittleEndian.getShort(new byte[]{(byte) 0x88, 0x01}, 0));
    }

    @Test(expected = CodecException.class)
    public void shortInputIsACodecError() throws Exception {
        // Three bytes cannot fill a four-byte int, and the read must report that as a
        // CodecException.
        LittleEndian.readIntFrom(new DataInputStream(new ByteArrayInputStream(new byte[3])), new byte[4]);
    }

    @Test
    public void writesHeaderAndBytes() {
        byte[] header = new byte[16];
        java.util.Arrays.fill(header, (byte) 9);
        LittleEndian.writeHeader(header, 0x01020304, 7);
        // The 9s used as filler show that every byte after the first four is set to zero, and the
        // 7 appears nowhere in the result.
        assertArrayEquals(new byte[]{4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, header);
        assertArrayEquals(new byte[]{'a', 0x41}, LittleEndian.toBytes(new char[]{'a', '\u0141'}));
    }
}
