package ext2attr.shell;

import android.content.Context;
import android.util.Log;

import common.util.errors.Failures;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Scanner;

/**
 * A helper class containing helper <em>superuser</em> utilities.
 */
public class RootShell implements Closeable {
    // =========================== Fields ===========================

    /**
     * The command used when spawning the process.
     */
    private final String command;

    public Process process;

    // Variables to interact with the shell.
    public PrintStream commandWriter;

    public Scanner outputScanner;
    public Scanner errorScanner;


    /**
     * The absolute path to the helper binary.
     */
    private final String binaryPath;

    /**
     * Starts the helper through su.
     */
    public RootShell(Context context) {
        this("su", getHelperPath(context));
    }

    public RootShell(String command, String path) {
        this.process = null;
        this.commandWriter = null;
        this.outputScanner = null;
        this.errorScanner = null;
        this.command = command;
        this.binaryPath = path;
    }
// ============================= Static utilities ===================

    /**
     * Returns the <strong>absolute</strong> path to the (native library) helper binary.
     * @param context the context to obtain the native libraries directory
     * @return the path to the native helper library
     */
    public static String getHelperPath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir + "/libe2im.so";
    }

    /**
     * Attempts to localize error messages reported by the helper binary.
     *
     * @param context the context to resolve string references used for localized strings
     * @param errorMessage the error message returned by the helper
     *
     * @return the localized error message if available
     */
    public static String localizeError(Context context, String errorMessage) {
        if (errorMessage == null) {
            return context.getString(ShellStrings.no_perm);
        }
        // Matches exact error texts; any unmatched text is returned unchanged.
        switch (errorMessage) {
            case "Function not implemented":
                return context.getString(ShellStrings.err_func_no_imp);
            case "Not a typewriter":
                return context.getString(ShellStrings.err_not_typewriter);
            case "Operation not supported":
                return context.getString(ShellStrings.err_not_supp);
            case "Operation not supported on transport endpoint":
                return context.getString(ShellStrings.err_not_supported);
            case "Inappropriate ioctl for device":
                return context.getString(ShellStrings.err_bad_ioctl);
            case "Operation not permitted":
                return context.getString(ShellStrings.err_no_perm);
            default:
                return errorMessage;
        }
    }

    /**
     * Wraps a shell argument in single quotes so it is passed as one literal word.
     */
    private static String quote(String arg) {
        // Each ' closes the quote, adds an escaped quote and reopens it, so a'b becomes 'a'\''b'.
        // A null argument becomes the word null.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /**
     * Connects to the shell, and initializes some variables.
     */
    public boolean connect() {
        try {
            // Runtime.exec(String) splits the command on whitespace.
            process = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            Log.e("Ext2Attr", "connect", e);
            return false;
        }
        if (process == null) {
            return false;
        }
        commandWriter = new PrintStream(process.getOutputStream());
        outputScanner = new Scanner(new DataInputStream(process.getInputStream()));
        errorScanner = new Scanner(new DataInputStream(process.getErrorStream()));
        // Every request prints its exit status followed by "_", so each nextInt() reads exactly
        // one reply.
        outputScanner.useDelimiter("_");
        return true;
    }

    /**
     * Sends a command to the root shell.
     */
    public void send(String cmd) {
        // Flushing is needed because the caller then blocks on the reply.
        commandWriter.println(cmd);
        commandWriter.flush();
    }

    /**
     * Attempts to disconnect the shell process.
     */
    @Override
    public void close() {
        // Interruption is only logged, and the thread's interrupt status is not restored.
        if (process == null) {
            return;
        }
        send("exit");
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Log.e("Ext2Attr", "close", e);
        }
        commandWriter.close();
        outputScanner.close();
        errorScanner.close();
    }

    /**
     * Runs the helper with the {@code +} operation on a <i>file</i> or <i>directory</i>.
     * @return the helper's exit code, {@code 0} or {@code 1}.
     */
    public int addPermission(String path) throws ShellException {
        // Sends, for example, "<helper> + '<path>';printf $?_", so the shell writes the helper's
        // exit status such as "0_".
        send(String.format("%1$s %2$s %3$s;printf $?_", binaryPath, '+', quote(path)));
        // Blocks until the shell answers. Output that is not a number makes nextInt() throw
        // instead of returning a code.
        int code = outputScanner.nextInt();
        switch (code) {
        case 0:
            return 0;
        case 1:
            return 1;
        default:
            // handleErrorCode always throws; the return exists only for the compiler.
            handleErrorCode(code);
            return -1;
        }
    }

    /**
     * Runs the helper with the {@code -} operation on a <i>file</i> or <i>directory</i>.
     * @return the helper's exit code, {@code 0} or {@code 1}.
     */
    public int removePermission(String path) throws ShellException {
        send(String.format("%1$s %2$s %3$s;printf $?_", binaryPath, '-', quote(path)));
        int code = outputScanner.nextInt();
        switch (code) {
        case 0:
            return 0;
        case 1:
            return 1;
        default:
            handleErrorCode(code);
            return -1;
        }
    }

    /**
     * Queries the attributes of a <i>file</i> or <i>directory</i> and returns the
     * result as the exit code {@code ($?)} of the native process.
     *
     * @return the helper's exit code, from {@code 0} to {@code 3}.
     *
     * @see #localizeError(Context, String)
     */
    public int queryAttribute(String path) throws ShellException {
        // Begin making shell requests.
        send(String.format("%1$s %2$s %3$s;printf $?_", binaryPath, '@', quote(path)));
        int code = outputScanner.nextInt();
        switch (code) {
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        default:
            handleErrorCode(code);
            return -1;
        }
    }

    /**
     * Turns an unexpected exit code of the helper into a {@link ShellException}.
     */
    private void handleErrorCode(int e2im_ret_result) throws ShellException {
        Log.e("Ext2Attr", "Handling error code from native: " + e2im_ret_result);
        // On 254 the helper wrote its message to stderr; nextLine() blocks until that line
        // arrives.
        if (e2im_ret_result == 0xFE) {
            throw new ShellException(errorScanner.nextLine()); // Native printed the error message to stderr.
        } else if (e2im_ret_result == 0xFF) {
            throw new ShellException(ShellException.EXCEPTION_E2IM_UNKNOWN, null);
        } else {
            throw new ShellException(ShellException.EXCEPTION_E2IM_FAIL, null);
        }
    }

    /**
     * Carries either a numeric code (-1 unknown, -2 failure) or, with -3, a message from the
     * helper.
     */
    public static class ShellException extends Exception {
        public static final int EXCEPTION_E2IM_FAIL = -2;
        public static final int EXCEPTION_E2IM_UNKNOWN = -1;
        public static final int EXCEPTION_E2IM_CUST = -3;
        private int errorCode;
        /**
         * getMessage() returns this field, so a code-only exception reports null.
         */
        private String message;
        public ShellException(String message) {
            this(EXCEPTION_E2IM_CUST, message);
        }
        public ShellException(int exp) {
            this(exp, null);
        }

        public ShellException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
            this.message = message;
        }

        /**
         * A null message localizes to the no-permission text.
         */
        public String describe(Context context) {
            return localizeError(context, message);
        }

        public int getCode() {
            return errorCode;
        }

        @Override
        @Deprecated
        public String getLocalizedMessage() {
            // Callers should use describe(Context) or getMessage() instead.
            Failures.fail();
            return super.getLocalizedMessage();
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            // For example, "(-3)Operation not permitted".
            return String.format("(%1$s)%2$s", getCode(), getMessage());
        }
    }
}
