package bytestring;

// A slice of a byte array linked into a Buffer's circular list (okio 1.x Segment, cut down).
final class Segment {
    /**
     * The array is final, and only pos, limit and the links change.
     */
    final byte[] data;
    /** The next byte to read. */
    int pos;
    /** The first byte past the readable data. */
    int limit;
    /** True when other segments or byte strings use the same array. */
    boolean shared;
    /** True when this segment owns the array and may write into it. */
    boolean owner;
    Segment next;
    Segment prev;

    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /** Inserts segment after this one in the circular list and returns it. */
    Segment push(Segment segment) {
        // Order matters: next.prev must be set before next is overwritten.
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
