/*
 * Holds a byte array and builds views, copies and encodings of it. substring, the case changes,
 * reverse and md5 each return a new ByteString on a fresh array, while toByteArray hands out a
 * clone and internalArray hands out the array itself. equals checks the length first and then the
 * content through rangeEquals, which relies on Util.arrayRangeEquals. hashCode caches
 * Arrays.hashCode in the hash field. write passes a clone to Buffer as one owned segment, so the
 * segment never shares this array.
 */
package bytestring;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

// An immutable sequence of bytes (okio 1.x ByteString, cut down to what SegmentedByteString shadows).
public class ByteString {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    final byte[] data;
    /** Cached hashCode; 0 means not computed yet. */
    transient int hash;

    /**
     * The caller hands over the array and must not change it afterwards, or this value and its
     * cached hash change with it.
     */
    ByteString(byte[] data) {
        this.data = data; // Not copied.
    }

    public ByteString substring(int beginIndex, int endIndex) {
        // The range must satisfy 0 <= begin <= end <= size. For size 4, (1, 3) copies bytes 1 and
        // 2, while (2, 1) throws.
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex=" + endIndex);
        }
        // The whole range returns this unchanged instead of a copy.
        if (beginIndex == 0 && endIndex == data.length) return this;
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public String base64() {
        // Uses the basic alphabet with padding, so one byte encodes to four characters ending in
        // "==".
        return Base64.getEncoder().encodeToString(data);
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Returns the live array, so callers must only read it.
     */
    byte[] internalArray() {
        return data;
    }

    public ByteString toAsciiLowercase() {
        byte[] result = data.clone();
        for (int i = 0; i < result.length; i++) {
            // Only 'A' to 'Z' shift by 32, so 'Q' (81) becomes 'q' (113). Bytes of 0x80 and above
            // are negative in Java, so they stay unchanged.
            if (result[i] >= 'A' && result[i] <= 'Z') result[i] += 'a' - 'A';
        }
        return new ByteString(result);
    }

    public ByteString toAsciiUppercase() {
        byte[] result = data.clone();
        for (int i = 0; i < result.length; i++) {
            if (result[i] >= 'a' && result[i] <= 'z') result[i] -= 'a' - 'A';
        }
        return new ByteString(result);
    }

    /** The same bytes in reverse order. */
    public ByteString reverse() {
        byte[] result = new byte[data.length];
        // For example, {1, 2, 3} becomes {3, 2, 1}, and an empty array stays empty.
        for (int i = 0; i < data.length; i++) result[i] = data[data.length - 1 - i];
        return new ByteString(result);
    }

    public int size() {
        return data.length;
    }

    public ByteString md5() {
        try {
            // Every Java platform must provide MD5, so the catch only wraps an impossible case.
            // The digest is always 16 bytes.
            return new ByteString(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public String hex() {
        // Two characters per byte. The shift sign-extends negative bytes, and the mask keeps 4
        // bits, so 0xFF gives "ff" and 0x0A gives "0a".
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    /** Appends a copy of these bytes to buffer as one segment. */
    void write(Buffer buffer) {
        // The clone keeps the owning, writable segment from aliasing this array.
        buffer.appendSegment(data.clone(), 0, data.length);
    }

    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Swaps the sides so that the byte[] overload of other does the bounds checks.
        return other.rangeEquals(otherOffset, this.data, offset, byteCount);
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Out-of-range input gives false instead of throwing. For length 5, offset 3 and byteCount
        // 3, 3 > 5 - 3, so the answer is false.
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        return o instanceof ByteString
                && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override public int hashCode() {
        int result = hash;
        // An array whose hash is 0 is simply recomputed on every call.
        return result != 0 ? result : (hash = Arrays.hashCode(data));
    }

    @Override public String toString() {
        // For example, {0x01, 0xAB} gives "[size=2 hex=01ab]".
        return "[size=" + data.length + " hex=" + hex() + "]";
    }
}
