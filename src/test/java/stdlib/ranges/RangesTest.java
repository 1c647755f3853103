/*
 * Uses the Kotlin range types from Java: IntRange and IntProgression are iterated as
 * Iterable<Integer>, and RangesKt holds the top-level functions as statics. The tests cover empty
 * and single-element ranges, equality and hashing, and progressions whose step does not land on
 * the end bound.
 */
package stdlib.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;
import kotlin.collections.IntIterator;

// coerceAtLeast, IntRange and IntProgression called from Java.
public class RangesTest {
    private static List<Integer> toList(Iterable<Integer> progression) {
        List<Integer> list = new ArrayList<>();
        // Each element is unboxed from Integer.
        for (int i : progression) list.add(i);
        return list;
    }

    @Test public void coerceAtLeast() {
        // The second argument is the minimum: 3 is raised to 5, while 7 stays.
        assertEquals(5, RangesKt.coerceAtLeast(3, 5));
        assertEquals(7, RangesKt.coerceAtLeast(7, 5));
    }

    @Test public void intRangeIteratesBothEnds() {
        IntRange range = new IntRange(1, 4);
        assertEquals(Arrays.asList(1, 2, 3, 4), toList(range));
        assertFalse(range.isEmpty());
        assertEquals("1..4", range.toString());
    }

    @Test public void emptyRangesEqualEmptyAndHashToMinusOne() {
        // A start above the end makes the range empty.
        IntRange empty = new IntRange(5, 2);
        assertTrue(empty.isEmpty());
        assertEquals(IntRange.Companion.getEMPTY(), empty);
        // An empty range equals EMPTY and hashes to -1, whatever its bounds.
        assertEquals(-1, empty.hashCode());
        assertTrue(toList(empty).isEmpty());
    }

    @Test public void nonEmptyRangesEqualByBounds() {
        assertEquals(new IntRange(2, 6), new IntRange(2, 6));
        assertEquals(new IntRange(2, 6).hashCode(), new IntRange(2, 6).hashCode());
        assertFalse(new IntRange(2, 6).equals(new IntRange(2, 7)));
    }

    @Test public void stepThreeStopsAtLastReachableElement() {
        IntProgression progression = new IntProgression(1, 9, 3);
        // From 1 the steps reach 1, 4, 7; 10 would pass 9, so last becomes 7, not the given end.
        assertEquals(7, progression.getLast());
        assertEquals(Arrays.asList(1, 4, 7), toList(progression));
    }

    @Test public void negativeStepCountsDown() {
        IntProgression progression = new IntProgression(10, 0, -3);
        // Counting down by 3 from 10 gives 10, 7, 4, 1; the next value, −2, passes 0.
        assertEquals(1, progression.getLast());
        assertEquals(Arrays.asList(10, 7, 4, 1), toList(progression));
    }

    @Test public void zeroStepIsRejected() {
        // A zero step would never advance, so the constructor throws.
        assertThrows(IllegalArgumentException.class, () -> new IntProgression(1, 9, 0));
    }

    @Test public void iteratorPastEndThrows() {
        // In a one-element range, nextInt returns the primitive, after which next has nothing
        // left.
        IntIterator it = new IntRange(3, 3).iterator();
        assertEquals(3, it.nextInt());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
    }
}
