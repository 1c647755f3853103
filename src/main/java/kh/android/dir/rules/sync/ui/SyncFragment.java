/*
 * Shows a dialog that cannot be dismissed while a source sync runs, and reports the sync's
 * progress in it. Once the view is built, onViewCreated passes this fragment to SourceSyncer as
 * its listener. The syncer then sends onMessage coloured log lines, sends onProgress values for
 * the bar, and finally calls onComplete, which hides the bar and lets the user close the dialog.
 * Each callback returns early once the fragment is being removed, so late reports leave the views
 * alone.
 */
package kh.android.dir.rules.sync.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.elvishew.xlog.XLog;
import com.taotao.cleaner.R;

import kh.android.dir.binding.LoadingLayoutBinding;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.rules.sync.SourceSyncer;
import kh.android.dir.dialog.FixedDialogTheme;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SyncFragment extends FixedDialogTheme implements SourceSyncer.SyncListener {

    /**
     * Set in onCreateView; onProgress and onComplete use it without a null check, so callbacks
     * must not arrive before the view exists.
     */
    private MaterialProgressBar progressBar;
    private TextView outputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog and the fragment are both made non-cancelable so the user cannot close it
        // mid-sync; onComplete undoes this with setCancelable(true).
        requireDialog().setTitle(R.string.action_sync);
        requireDialog().setCancelable(false);
        requireDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        final LoadingLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sync, container, false);

        binding.setModel(ThemeColors.getInstance());

        // The output view is found by the framework id text1 inside the fragment_sync layout,
        // while the bar comes from the binding.
        outputView = binding.getRoot().findViewById(android.R.id.text1);
        progressBar = binding.progressBar;
        // Lets the log view scroll once the appended lines are taller than the view.
        outputView.setMovementMethod(new ScrollingMovementMethod());

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sync starts here, after onCreateView has set outputView and progressBar, which every
        // callback writes to.
        SourceSyncer.startSync(this, getContext());
    }

    @Override
    public void onMessage(CharSequence msg, int state) {
        if (isRemoving())
            return;
        XLog.tag("Sync").build().d(msg.toString());
        // Text colour depends on the message state
        final String color;
        // States 1, 2 and 3 each get their own colour; any other state, including 0, falls back to
        // the default.
        switch (state) {
            case 1:
                color = "#00E676";
                break;
            case 2:
                color = "#FFEB3B";
                break;
            case 3:
                color = "#DD2C00";
                break;
            default:
                color = "#000000";
        }
        // The message goes into the font tag unescaped, so Html.fromHtml parses any markup it
        // contains; e.g. state 2 with msg "done" yields "done" wrapped in a tag with the second
        // colour.
        String notice = String.format("<font color=\"%1$s\">%2$s</font>",
                color, msg);
        outputView.append(Html.fromHtml(notice));
        // The parsed HTML ends without a line break, so one is added to keep each message on its
        // own line.
        outputView.append("\n");
    }

    @Override
    public void onComplete(boolean success) {
        // Also bails out when getContext() is null, because getString() resolves string resources.
        if (isRemoving() || getContext() == null)
            return;
        outputView.append(success ? getString(R.string.source_sync_success_all_done) :
                getString(R.string.source_sync_success_err));
        progressBar.setVisibility(View.GONE);
        // Only now can the dialog be dismissed, which releases the lock set in onCreateView.
        setCancelable(true);
    }

    @Override
    public void onProgress(int progress) {
        if (isRemoving())
            return;
        // Zero or below switches the bar to indeterminate mode; e.g. -1 shows an indeterminate
        // bar, while 40 shows determinate progress at 40.
        if (progress <= 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
    }
}
