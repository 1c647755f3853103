/*
 * Lets a screen claim a back press, returning true when it handled it.
 */
package kh.android.dir.dialog;

public interface BackHandler {
    boolean handleBackPress();
}
