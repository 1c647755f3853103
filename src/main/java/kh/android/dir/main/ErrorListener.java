/*
 * Callback that receives the Throwable when some operation fails.
 */
package kh.android.dir.main;

public interface ErrorListener {
    void onError(Throwable t);
}
