// The delete page: cleans the files of the selected rules, then the scan page shows what was freed or what failed.
package kh.android.dir.clean;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.taotao.cleaner.R;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;
import kh.android.dir.rules.ScannedRule;
import kh.android.dir.util.CleanHelper;
import kh.android.dir.util.FileSizeFormatter;

public class DeleteFragment extends Fragment {
    /**
     * The key is prefixed with the class name so it stays distinct from other extras.
     */
    private static final String EXTRA_RULES = DeleteFragment.class.getName() + ".EXTRA_RULES";
    private Disposable cleaning;

    /**
     * The rules go into the fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static DeleteFragment newInstance(ArrayList<ScannedRule> rules) {
        DeleteFragment fragment = new DeleteFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_RULES, rules);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<ScannedRule> rules = requireArguments().getParcelableArrayList(EXTRA_RULES);
        // The success value is the number of bytes freed, formatted for the message. An error
        // shows its own message on the failure colour.
        cleaning = CleanHelper.clean(rules).subscribe(
                freed -> showResult(Color.parseColor("#8BC34A"),
                        getString(R.string.clean_done, FileSizeFormatter.formatSize(freed)),
                        R.drawable.ic_check_circle_black_24dp),
                e -> showResult(Color.parseColor("#E53935"),
                        getString(R.string.err_clean, e.getMessage()), R.drawable.ic_error_black_24dp));
    }

    /**
     * The parent fragment must be a ScanFragment, or the cast throws. The result is drawn there
     * with white text and the chosen icon.
     */
    private void showResult(int background, CharSequence message, @DrawableRes int icon) {
        ((ScanFragment) requireParentFragment()).showError(background, Color.WHITE, message,
                ContextCompat.getDrawable(requireContext(), icon), true);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a late result from reaching showResult after the view is gone.
        cleaning.dispose();
        super.onDestroyView();
    }
}
