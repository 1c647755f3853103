package common.util.errors;

/**
 * Marks code that must not be reached.
 */
public final class Failures {
    public static void fail() {
        // AssertionError is an Error, so catch (Exception) blocks do not stop it.
        throw new AssertionError("This call is not supported");
    }
}
