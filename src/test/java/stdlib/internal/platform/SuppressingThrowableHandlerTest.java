/*
 * Both tests add an IllegalStateException as suppressed to a new RuntimeException and read back
 * Throwable.getSuppressed.
 */
package stdlib.internal.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import stdlib.internal.PlatformImplementations;

// SuppressingThrowableHandler drops what PlatformImplementations would record.
public class SuppressingThrowableHandlerTest {
    @Test public void recordsNothing() {
        Throwable cause = new RuntimeException("cause");
        new SuppressingThrowableHandler().addSuppressed(cause, new IllegalStateException("late"));
        // An empty array means nothing was attached to the cause.
        assertEquals(0, cause.getSuppressed().length);
    }

    @Test public void baseImplementationRecords() {
        Throwable cause = new RuntimeException("cause");
        Throwable late = new IllegalStateException("late");
        new PlatformImplementations().addSuppressed(cause, late);
        // The base implementation attaches the given throwable itself, as the first entry.
        assertEquals(late, cause.getSuppressed()[0]);
    }
}
