package bytestring;

// A minimal okio-1.x-style Buffer: a circular list of segments and their total size.
final class Buffer {
    Segment head;
    long size;

    /** Appends data[pos, limit) as one new owned segment, without copying. */
    Buffer appendSegment(byte[] data, int pos, int limit) {
        // The segment is not shared and owns data, so the caller must not reuse the array.
        Segment s = new Segment(data, pos, limit, false, true);
        if (head == null) {
            // A single segment links to itself in both directions.
            head = s.next = s.prev = s;
        } else {
            head.prev.push(s);
        }
        size += limit - pos;
        return this;
    }

    /** Copies out every readable byte, segment by segment, leaving the buffer unchanged. */
    byte[] readAll() {
        // The cast assumes size fits in an int.
        byte[] result = new byte[(int) size];
        int offset = 0;
        Segment s = head;
        // The loop stops on the byte count rather than on reaching head again.
        while (offset < size) {
            int count = s.limit - s.pos;
            System.arraycopy(s.data, s.pos, result, offset, count);
            offset += count;
            s = s.next;
        }
        return result;
    }
}
