// Shows a failure's text to the user.
package kh.android.dir.util;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

public class ErrorUtils {

    /** Shows the failure's message in a snackbar over the activity's content. */
    public static void showError(Throwable e, Activity activity) {
        // android.R.id.content is the root of the activity's own content.
        Snackbar.make(activity.findViewById(android.R.id.content), ErrorMessages.INSTANCE.messageFor(e), Snackbar.LENGTH_LONG).show();
    }
}
