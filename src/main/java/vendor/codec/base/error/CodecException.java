package vendor.codec.base.error;

/**
 * Data that could not be decoded.
 */
public class CodecException extends Exception {
    /**
     * The message is taken from cause.toString(), or is null when cause is null.
     */
    public CodecException(Throwable cause) {
        super(cause);
    }
}
