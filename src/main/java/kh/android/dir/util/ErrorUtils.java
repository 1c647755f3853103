// Turns a failure into text for the user, and shows it.
package kh.android.dir.util;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

public class ErrorUtils {

    /** The failure's own message, or its kind when it has none. */
    public static CharSequence getMessage(Throwable e) {
        String message = e.getLocalizedMessage();
        return StringUtils.isEmpty(message) ? e.getClass().getSimpleName() : message;
    }

    /** Shows the failure's message in a snackbar over the activity's content. */
    public static void showError(Throwable e, Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), getMessage(e), Snackbar.LENGTH_LONG).show();
    }
}
