/*
 * Shows a form for a user, repository and tree name, and turns it into a stored Source that goes
 * back to the caller. The text watcher enables submit once user and repo are non-empty. doLogin
 * snapshots the inputs into fields and subscribes to an Observable built on this activity.
 * subscribe(...) then rejects duplicates, fetches, saves and emits on an io thread. The main
 * thread either finishes with the Source under RESULT_SOURCE_EXTRA and RESULT_OK (after an
 * analytics event), cancels, or maps a SourceException to an input error through showError and
 * returns to the form. onDestroy disposes a request still in flight.
 */
package kh.android.dir.rules.source;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.transition.TransitionManager;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.microsoft.appcenter.analytics.Analytics;
import com.taotao.cleaner.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import kh.android.dir.binding.RepoDialogBinding;
import kh.android.dir.database.DirDatabase;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.transitions.FabTransform;
import kh.android.dir.util.ErrorMessages;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import moe.ixvilio.dir.api.Result;

/**
 * Acts as its own Observable source: doLogin passes this to create, and subscribe(...) runs the lookup and
 * fetch off the main thread.
 */
public class AddSourceActivity extends AppCompatActivity implements ObservableOnSubscribe<Source> {

    /**
     * Key of the Source extra in the result intent, prefixed with the class name to keep it
     * distinct from other extras.
     */
    public static final String RESULT_SOURCE_EXTRA = AddSourceActivity.class.getName() + ".RESULT_SOURCE";
    private final Logger logger = XLog.tag("AddSource").build();
    /**
     * Current view of this login form.
     */
    private LinearLayout root;
    private TextView titleView;
    private TextInputLayout userLayout;
    private TextInputEditText userEditText;
    private TextInputLayout repoLayout;
    private TextInputEditText repoEditText;
    private TextInputLayout treeLayout;
    private TextInputEditText treeEditText;
    private Button submitButton;
    private FrameLayout container;
    private MaterialProgressBar progressBar;
    private String userName;
    private String repoName;
    private String treeName;
    /**
     * Written by subscribe(...) on the io thread when the result code is 0, and again by the
     * onNext handler; doOnComplete reads it to choose between RESULT_OK and RESULT_CANCELED.
     */
    private Source source;
    /**
     * Held so onDestroy can dispose a lookup that has not finished.
     */
    private Disposable subscription;
    /**
     * Shared by all three inputs, so every edit re-evaluates the submit button even though only
     * user and repo are required.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            submitButton.setEnabled(hasRequiredInput());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * beginDelayedTransition must come before the visibility changes so that they animate on root;
     * the form is hidden and only the spinner stays.
     */
    private void showLoading() {
        TransitionManager.beginDelayedTransition(root);
        titleView.setVisibility(View.GONE);
        userLayout.setVisibility(View.GONE);
        repoLayout.setVisibility(View.GONE);
        treeLayout.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of showLoading, reached through showError so the user can correct the input and
     * submit again.
     */
    private void showForm() {
        TransitionManager.beginDelayedTransition(root);
        titleView.setVisibility(View.VISIBLE);
        userLayout.setVisibility(View.VISIBLE);
        repoLayout.setVisibility(View.VISIBLE);
        treeLayout.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * onBackPressed calls this with a null view, so the argument must not be read.
     */
    public void dismiss(View view) {
        finishWithResult(RESULT_CANCELED, null);
    }

    /**
     * Reads the inputs on the main thread into fields before subscribing, because subscribe(...) reads
     * those fields on a background thread.
     */
    public void doLogin(View view) {
        // Reset errors.
        userEditText.setError(null);
        repoEditText.setError(null);
        treeEditText.setError(null);
        // Store values at the time of the login attempt.
        userName = userEditText.getText().toString();
        repoName = repoEditText.getText().toString();
        treeName = treeEditText.getText().toString();
        // An empty tree becomes "master", so a blank third field still gives a full user/repo/tree
        // key for the duplicate check and fetch.
        if (treeName.length() <= 0) {
            treeName = "master";
        }

        // create(this) runs subscribe(...) below on Schedulers.io(); items, completion and errors
        // are observed on the main thread, and doOnSubscribe switches to the loading view when the
        // subscription starts.
        subscription = Observable.create(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> showLoading())
            .doOnComplete(
                () -> {
                    // Stays null when subscribe(...) saw a result code other than 0 that it does not map
                    // to an error.
                    if (source == null) {
                        finishWithResult(RESULT_CANCELED, null);
                    } else {
                        Map<String, String> properties = new HashMap<>(3);
                        properties.put("UserName", source.getInfo().userName);
                        properties.put("Repo", source.getInfo().repo);
                        properties.put("Tree", source.getInfo().tree);
                        Analytics.trackEvent("AddSource", properties);

                        finishWithResult(RESULT_OK, new Intent().putExtra(RESULT_SOURCE_EXTRA, source));
                    }
                })
            .subscribe(
                source -> this.source = source,
                e -> {
                    // A SourceException thrown inside subscribe(...) arrives here as onError, and
                    // its field selects which input shows the message.
                    if (e instanceof SourceException) {
                        final SourceException error = (SourceException) e;
                        showError(error.field, error.message);
                    } else {
                        // Any other exception from the duplicate check, fetch or save is logged
                        // and shown as a snackbar, with text chosen by ErrorMessages.
                        logger.e("Add fail", e);
                        showError(SourceException.FIELD_NONE, ErrorMessages.INSTANCE.messageFor(e));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Goes through dismiss so that back sets RESULT_CANCELED and leaves by the same
        // finishWithResult path.
        dismiss(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final RepoDialogBinding binding = DataBindingUtil.setContentView(this,
                R.layout.activity_add_source);
        binding.setModel(ThemeColors.getInstance());

        bindViews(binding);
        ViewCompat.setElevation(root, getResources().getDimension(R.dimen.z_fab));
        // Only attempted on Lollipop and later; a false return is logged and the activity opens
        // without the transform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!FabTransform.setup(this, findViewById(R.id.container))) {
                logger.e("Cannot setup feb transform");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops results being delivered to a destroyed activity; clearing the field
        // makes a second call do nothing.
        if (subscription != null) {
            if (!subscription.isDisposed()) {
                subscription.dispose();
            }
            subscription = null;
        }
        super.onDestroy();
    }

    /**
     * Tree is not required because doLogin fills in "master" when it is empty.
     */
    boolean hasRequiredInput() {
        return userEditText.length() > 0 && repoEditText.length() > 0;
    }

    /**
     * The result is set before finishing; on Lollipop and later finishAfterTransition lets the
     * exit transition play first.
     */
    private void finishWithResult(int result, Intent data) {
        setResult(result, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * The binding names differ from the field names (user reads treeInput, repo reads
     * usernameInput, tree reads repoInput); any change must keep this mapping.
     */
    private void bindViews(RepoDialogBinding binding) {
        root = binding.contentLayout;
        titleView = binding.dialogTitle;
        userLayout = binding.treeLayout;
        userEditText = binding.treeInput;
        repoLayout = binding.usernameLayout;
        repoEditText = binding.usernameInput;
        treeLayout = binding.repoLayout;
        treeEditText = binding.repoInput;
        container = binding.actionsContainer;
        submitButton = binding.positiveButton;
        // The progress bar sits in an included layout, so it is found by id; it starts hidden
        // until showLoading.
        progressBar = binding.includeLoading.findViewById(R.id.loading);
        progressBar.setVisibility(View.GONE);

        userEditText.addTextChangedListener(textWatcher);
        repoEditText.addTextChangedListener(textWatcher);
        treeEditText.addTextChangedListener(textWatcher);

        // Done on the repo input submits only when user and repo are filled; returning false
        // otherwise leaves the IME action to its default handling.
        repoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && hasRequiredInput()) {
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Maps a FIELD_ constant to an inline error plus focus on that input, and FIELD_NONE to a
     * snackbar; a value with no case shows nothing, but the form is still restored.
     */
    void showError(int field, CharSequence errorString) {
        switch (field) {
            case SourceException.FIELD_USERNAME:
                userLayout.setError(errorString);
                userEditText.requestFocus();
                break;
            case SourceException.FIELD_TREE:
                treeLayout.setError(errorString);
                treeEditText.requestFocus();
                break;
            case SourceException.FIELD_REPO:
                repoLayout.setError(errorString);
                repoEditText.requestFocus();
                break;
            case SourceException.FIELD_NONE:
                Snackbar.make(root, errorString, Snackbar.LENGTH_SHORT).show();
                break;
        }
        showForm();
    }

    @Override
    public void subscribe(ObservableEmitter<Source> emitter) throws Exception {
        logger.d("Loading");
        // The duplicate check runs before any fetch; the arguments go in repo, user, tree order,
        // and a match raises a repo-field error.
        if (DirDatabase.getInstance().getSourceDao()
            .getSourceByRepo(repoName, userName, treeName) != null) {
            throw new SourceException(
                SourceException.FIELD_REPO, getString(R.string.err_source_exist));
        }

        final Result<Source> result = RuleSource.fetchSource(new RepoInfo(userName, repoName, treeName), true, 0);
        // Codes 1, 2 and 3 blame user, repo and tree; 4 and 5 share one message on the repo field;
        // 11 shows the result's own toast text; 0 takes the data. Any other code matches no case
        // and falls through to completion.
        switch (result.getCode()) {
            case 1:
                throw new SourceException(
                    SourceException.FIELD_USERNAME,
                    getString(R.string.err_user_not_found));
            case 2:
                throw new SourceException(
                    SourceException.FIELD_REPO,
                    getString(R.string.err_repo_not_found));
            case 3:
                throw new SourceException(
                    SourceException.FIELD_TREE,
                    getString(R.string.err_tree_not_found));
            case 4:
                throw new SourceException(
                    SourceException.FIELD_REPO, getString(R.string.error_source_invalid_no_info));
            case 5:
                throw new SourceException(
                    SourceException.FIELD_REPO, getString(R.string.error_source_invalid_no_info));
            case 11:
                throw new SourceException(SourceException.FIELD_NONE, result.getToast());
            case 0:
                source = result.getData();
        }
        // Saving before onNext means the source is already stored when the main thread finishes
        // with it.
        if (source != null) {
            RuleSource.save(source);
            emitter.onNext(source);
        }
        // Each path that does not throw reaches onComplete, and doOnComplete is where the activity
        // finishes, so this call ends the dialog.
        emitter.onComplete();
    }

    /**
     * field holds one of the FIELD_ constants, not an HTTP or Result code.
     */
    static class SourceException extends Exception {
        /**
         * -1 means no single input is at fault, so showError uses a snackbar instead of an inline
         * error.
         */
        static final int FIELD_NONE = -1;
        static final int FIELD_USERNAME = 0;
        static final int FIELD_REPO = 1;
        static final int FIELD_TREE = 2;

        /**
         * Read directly by showError. Because super() gets no message, getMessage() returns null,
         * and this text is not part of the exception's own message.
         */
        private final CharSequence message;
        private final int field;

        public SourceException(int field, CharSequence message) {
            this.field = field;
            this.message = message;
        }
    }
}
