package bytestring;

import java.util.Arrays;

/**
 * A ByteString backed by multiple disjunct byte arrays.
 */
final class SegmentedByteString extends ByteString {

    /**
     * The segments of the emulated byte string.
     */
    final transient byte[][] segments;

    /**
     * Contains the segment index mapping and position (taken from the segment) of the emulated string.
     * Needed to resolve the correct segment when an index is specified.
     */
    final transient int[] directory;

    /**
     * Wraps the first byteCount bytes of the buffer without copying them: each segment's array is
     * referenced directly, so those arrays must not be written again while this string exists.
     */
    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);
        // Count segments.
        Segment s = buffer.head;
        int segmentCount = 0;
        int byteCountAccumulator = 0;
        while (byteCountAccumulator < byteCount) {
            int segmentSize = s.limit - s.pos;
            // Every segment in the buffer must hold at least one byte; an empty one would add an
            // extra slot to segments and directory.
            if (segmentSize == 0) throw new AssertionError("s.limit == s.pos");
            byteCountAccumulator += segmentSize;
            segmentCount++;
            s = s.next;
        }
        // Reserve space for directory and segments.
        this.segments = new byte[segmentCount][];
        // The first half holds each segment's exclusive end offset in this string, and the second
        // half holds its start position in its array. For example, segments of 3 and 5 bytes at
        // pos 10 and 0 give {3, 8, 10, 0}.
        this.directory = new int[segmentCount * 2];
        s = buffer.head;
        int segmentIndexAccumulator = 0, elementIndex = 0;
        while (segmentIndexAccumulator < byteCount) {
            segments[elementIndex] = s.data;
            segmentIndexAccumulator += (s.limit - s.pos);
            // Avoid byte indexes of > byteCount.
            if (segmentIndexAccumulator > byteCount)
                segmentIndexAccumulator = byteCount;
            // End offset of this segment within the emulated string.
            directory[elementIndex] = segmentIndexAccumulator;
            // Start position of the data inside the segment's array.
            directory[segments.length + elementIndex] = s.pos;
            // Marks the array as shared so the buffer stops writing into bytes this string now
            // reads.
            s.shared = true; // The segment's array is now shared with this byte string.
            elementIndex++;
            s = s.next;
        }
    }

    /**
     * Determines the segment that contains the specified index.
     */
    private int segmentIndex(int index) {
        // End offsets are exclusive, so this searches for index + 1. With ends {3, 8}, index 2
        // finds 3 exactly (segment 0). Index 3 searches for 4, which is not found, and the
        // insertion point ~(-2) = 1 gives segment 1.
        int i = Arrays.binarySearch(directory, 0, segments.length, index + 1);
        return i >= 0 ? i : ~i;
    }

    /**
     * Creates a ByteString. Will do some allocation of the internal byte[]!
     */
    private ByteString toByteString() {
        // Copies all segments into one new array on every call.
        return new ByteString(toByteArray());
    }

    //=== Begin ByteString shadow methods. ===

    @Override public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override public String base64() {
        return toByteString().base64();
    }

    @Override public String utf8() {
        return toByteString().utf8();
    }

    @Override byte[] internalArray() {
        return toByteArray();
    }

    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ByteString) { // We appear to have a foreign byte string.
            ByteString bytes = (ByteString) o;
            // Comparing sizes first avoids walking the segments when the lengths differ.
            return bytes.size() == size() && rangeEquals(0, bytes, 0, size());
        }
        return false;
    }

    @Override public ByteString toAsciiLowercase() {
        return toByteString().toAsciiLowercase();
    }

    /**
     * Caches the hash in hash, where 0 means "not computed"; content that hashes to 0 is
     * recomputed on each call. It walks the segments in place instead of building a flat copy.
     */
    @Override public int hashCode() {
        int result = hash;
        if (result != 0) return result;
        // Compute hashCode for segmented content.
        result = 1;
        int copiedBytes = 0;
        for (int i = 0, size = segments.length; i < size; i++) {
            byte[] data = segments[i];
            int segmentOffset = directory[size + i];
            int segmentSize = directory[i];
            // Ends are cumulative, so this segment's length is its end minus the previous end, for
            // example 8 - 3 = 5.
            int toCopy = segmentSize - copiedBytes; // The number of bytes in this segment.
            int limit = segmentOffset + toCopy;
            //noinspection ForLoopReplaceableByForEach
            for (
                    int j = segmentOffset;
                    j < limit;
                    j++
            ) {
                result = 31 * result + data[j];
            }
            copiedBytes = segmentSize;
        }
        hash = result;
        return result;
    }

    @Override public ByteString toAsciiUppercase() {
        return toByteString().toAsciiUppercase();
    }

    @Override public ByteString reverse() {
        return toByteString().reverse();
    }

    @Override public int size() {
        // The last directory index contains this byte string's size.
        return directory[segments.length - 1];
    }

    @Override public ByteString md5() {
        return toByteString().md5();
    }

    @Override public byte[] toByteArray() {
        // The last end offset is the total length.
        byte[] result = new byte[directory[segments.length - 1]];
        int copiedBytes = 0;
        for (int i = 0, size = segments.length; i < size; i++) {
            int segmentOffset = directory[size + i];
            int segmentSize = directory[i];
            int toCopy = segmentSize - copiedBytes; // The number of bytes to copy.
            System.arraycopy(segments[i], segmentOffset, result, copiedBytes, toCopy);
            copiedBytes = segmentSize;
        }
        return result;
    }

    @Override public String hex() {
        return toByteString().hex();
    }

    @Override public String toString() {
        return toByteString().toString();
    }

    @Override public byte getByte(int pos) {
        // Check pos.
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int i = segmentIndex(pos);
        // Offset of segment i's first byte within this string.
        int segmentOffset = (i == 0 ? 0 : directory[i - 1]);
        int segmentPos = directory[segments.length + i];
        // With directory {3, 8, 10, 0}, pos 4 is in segment 1 and reads segments[1][4 - 3 + 0] =
        // segments[1][1].
        return segments[i][pos - segmentOffset + segmentPos];
    }

    /**
     * Appends the segments to the buffer's circular list without copying. They are flagged shared
     * and not owned, so the buffer will not write into these arrays.
     */
    @Override void write(Buffer buffer) {
        int copiedBytes = 0;
        for (int i = 0, size = segments.length; i < size; i++) {
            int segmentPos = directory[size + i];
            int segmentSize = directory[i];
            int toCopy = segmentSize - copiedBytes; // The number of bytes to copy.
            Segment s = new Segment(
                    segments[i],
                    segmentPos,
                    segmentPos + toCopy,
                    true /*shared*/,
                    false /*no ownership transfer*/
            );
            if (buffer.head == null) {
                // For an empty buffer, the single segment links to itself.
                buffer.head = s.next = s.prev = s;
            } else {
                // head.prev is the tail, so pushing there appends at the end.
                buffer.head.prev.push(s);
            }
            copiedBytes = segmentSize;
        }
        // After the loop, copiedBytes equals size().
        buffer.size += copiedBytes; // Update the buffer size after copying was made.
    }

    @Override public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Also rejects ranges that run past this string's end.
        if (offset < 0 || offset > size() - byteCount) return false;
        int i = segmentIndex(offset); // The segment index with the selected offset.
        while (byteCount > 0) {
            int segmentOffset = (i == 0 ? 0 : directory[i - 1]);
            // The second argument reduces to directory[i] - offset, the bytes left in segment i
            // from offset. For example, with ends {3, 8}, offset 2 and byteCount 4, it compares 1
            // byte and then 3.
            int toCompare = Math.min(
                    byteCount,
                    (segmentOffset + (directory[i] - segmentOffset)) - offset
            );
            int segmentPos = directory[segments.length + i];
            // other is compared as one contiguous range against each chunk of this segment.
            if (!other.rangeEquals(otherOffset, segments[i], offset - segmentOffset + segmentPos, toCompare)) {
                return false;
            }
            offset += toCompare;
            otherOffset += toCompare;
            byteCount -= toCompare;
            i++; // Maybe we need to check the next segment.
        }
        return true;
    }

    @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Both ranges must lie inside their sources, otherwise the result is false rather than an
        // exception.
        if (offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        int i = segmentIndex(offset); // The segment index with the selected offset.
        while (byteCount > 0) {
            int segmentOffset = (i == 0 ? 0 : directory[i - 1]);
            int toCompare = Math.min(
                    byteCount,
                    (segmentOffset + (directory[i] - segmentOffset)) - offset
            );
            int segmentPos = directory[segments.length + i];
            if (!Util.arrayRangeEquals(
                    segments[i],
                    offset - segmentOffset + segmentPos,
                    other,
                    otherOffset,
                    toCompare
            )) {
                return false;
            }
            offset += toCompare;
            otherOffset += toCompare;
            byteCount -= toCompare;
            i++; // Maybe we need to check the next segment.
        }
        return true;
    }
}
