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

import com.taotao.cleaner.R;

import kh.android.dir.binding.LoadingLayoutBinding;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.rules.sync.SourceSyncer;
import kh.android.dir.dialog.FixedDialogTheme;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Dialog that runs a source sync and shows its messages and progress; the user cannot close it
 * until the sync reports completion.
 */
public class SyncFragment extends FixedDialogTheme implements SourceSyncer.SyncListener {

    private MaterialProgressBar progressBar;
    private TextView outputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v0().setTitle(R.string.action_sync);
        v0().setCancelable(false);
        v0().setCanceledOnTouchOutside(false);
        // Stays non-dismissable until onComplete passes true, so the user cannot leave mid-sync.
        m(false);

        final LoadingLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sync, container, false);

        binding.setModel(ThemeColors.getInstance());

        outputView = binding.e().findViewById(android.R.id.text1);
        progressBar = binding.progressBar;
        // Lets the output text view scroll as messages keep being appended.
        outputView.setMovementMethod(new ScrollingMovementMethod());

        return binding.e();
    }

    @Override
    public void a0() {
        super.a0();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sync starts only once the view exists, because the callbacks write into outputView and
        // progressBar.
        SourceSyncer.startSync(this, q());
    }

    @Override
    public void onMessage(CharSequence msg, int state) {
        // Callbacks can arrive after the fragment is gone; the views are not touched then.
        if (P())
            return;
        e.c.a.f_2.c("Sync").a().a(msg.toString());
        // Text colour depends on the message state
        final String color;
        // States 1, 2 and 3 map to green, yellow and red; any other state is shown in black.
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
        String notice = String.format("<font color=\"%1$s\">%2$s</>",
                color, msg);
        outputView.append(Html.fromHtml(notice));
        outputView.append("\n");
    }

    @Override
    public void onComplete(boolean success) {
        // Also bails out when q() is null, because d() resolves string resources.
        if (P() || q() == null)
            return;
        outputView.append(success ? d(R.string.source_sync_success_all_done) :
                d(R.string.source_sync_success_err));
        progressBar.setVisibility(View.GONE);
        m(true);
    }

    @Override
    public void onProgress(int progress) {
        if (P())
            return;
        // Zero or a negative value means progress is unknown, so the bar spins instead of showing
        // a number.
        if (progress <= 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
    }
}
