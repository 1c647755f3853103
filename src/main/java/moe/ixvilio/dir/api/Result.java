// The outcome of a remote call: a code (0 = ok), a message to show, and the data on success.
package moe.ixvilio.dir.api;

public class Result<T> {
    private final int code;
    private final CharSequence toast;
    private final T data;

    /**
     * Nothing ties the fields together: any code may come with or without data and toast.
     */
    public Result(int code, CharSequence toast, T data) {
        this.code = code;
        this.toast = toast;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public CharSequence getToast() {
        return toast;
    }

    public T getData() {
        return data;
    }
}
