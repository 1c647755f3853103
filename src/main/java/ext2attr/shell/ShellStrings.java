/*
 * Re-exports string resource IDs as constants, which RootShell's localizeError passes to
 * Context.getString to turn helper error text into localized messages.
 */
package ext2attr.shell;

import com.taotao.cleaner.R;

public final class ShellStrings {
    public static final int acquire_root = R.string.acquire_root;
    public static final int err_bad_ioctl = R.string.err_bad_ioctl;
    public static final int err_func_no_imp = R.string.err_func_no_imp;
    public static final int err_no_perm = R.string.err_no_perm;
    public static final int err_not_supp = R.string.err_not_supp;
    /**
     * Distinct from err_not_supp: this one answers "Operation not supported on transport
     * endpoint".
     */
    public static final int err_not_supported = R.string.err_not_supported;
    public static final int err_not_typewriter = R.string.err_not_typewriter;
    /**
     * Returned when the error message is null.
     */
    public static final int no_perm = R.string.no_perm;
    public static final int wait_for_perm = R.string.wait_for_perm;
}
