package ext2attr.shell;

/**
 * Integer string resource IDs for Context.getString; each value must match the app's generated
 * resources.
 */
public final class ShellStrings {
    public static final int acquire_root = 2131886113;
    public static final int err_bad_ioctl = 2131886203;
    public static final int err_func_no_imp = 2131886205;
    public static final int err_no_perm = 2131886210;
    public static final int err_not_supp = 2131886213;
    public static final int err_not_supported = 2131886214;
    public static final int err_not_typewriter = 2131886215;
    public static final int no_perm = 2131886311;
    public static final int wait_for_perm = 2131886428;
}
