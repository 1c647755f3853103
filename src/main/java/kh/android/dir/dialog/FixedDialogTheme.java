/*
 * Dialog fragment base that always uses the FixedDialog style as its theme.
 */
package kh.android.dir.dialog;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.taotao.cleaner.R;

public class FixedDialogTheme extends AppCompatDialogFragment {
    @Override
    public int getTheme() {
        return R.style.FixedDialog;
    }
}
