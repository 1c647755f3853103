/*
 * Settings screen for one on/off switch that is stored through Prefs.setRootReplaceEnable and may
 * only be turned on after a root check succeeds. On each onResume and each switch-on, requestRoot
 * runs Prefs.checkRootInternal on an io thread. While it runs, the progress layout replaces the
 * main layout, and the Boolean result is handed to a Consumer on the main thread. onResume uses
 * that result to draw the status icon and text, while onSwitchToggled either saves the switch or
 * turns it back off with a Snackbar. The rootChecking flag stops a second check from starting
 * while one runs, and all checks share one CompositeDisposable.
 */
package kh.android.dir.root;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.taotao.cleaner.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kh.android.dir.binding.CheckableItemBinding;
import kh.android.dir.binding.RelativeLayoutBinding;
import kh.android.dir.dialog.NameProvider;
import app.android.dir.payment.IabActivity;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.util.Prefs;

public class RootReplaceSettingsFragment extends Fragment
        implements NameProvider {
    private SwitchCompat rootSwitch;
    private ViewGroup rootRow;
    private AppCompatImageView statusIcon;
    private TextView statusText;
    private FrameLayout checkRootLayout;
    private LinearLayout mainLayout;
    private ViewStub warningStub;
    private TextView warningText;
    /**
     * True while a check runs; requestRoot returns at once while it is set, so checks do not
     * overlap.
     */
    private AtomicBoolean rootChecking = new AtomicBoolean(false);
    /**
     * Every check is added to this one container, which onDestroy disposes.
     */
    private CompositeDisposable rootDisposables = new CompositeDisposable();

    /**
     * Hides both the main and check-root layouts, then shows the view found under the given id in
     * the fragment's view; if there is no view or no such id, both stay hidden.
     */
    private void showLayout(int layoutId) {
        mainLayout.setVisibility(View.GONE);
        checkRootLayout.setVisibility(View.GONE);

        if (getView() != null) {
            View layout = getView().findViewById(layoutId);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switch and row are always enabled or disabled together, so neither one can start a toggle
     * while a check runs.
     */
    private void setControlsEnabled(boolean enable) {
        rootSwitch.setEnabled(enable);
        rootRow.setEnabled(enable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the setting layout with data binding and uses the ThemeColors singleton as its
        // model; the views below come from the binding or from the android.R ids inside it.
        CheckableItemBinding binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.setting_root_replace, container, false);
        binding.setModel(ThemeColors.getInstance());

        rootSwitch = binding.switchView;
        rootRow = binding.rowRootReplace;
        statusIcon = binding.getRoot().findViewById(android.R.id.icon);
        statusText = binding.getRoot().findViewById(android.R.id.text1);
        checkRootLayout = binding.layoutCheckRoot;
        mainLayout = binding.layoutMain;
        // Registered before onViewCreated may inflate the stub. The inflated banner opens
        // IabActivity when clicked.
        binding.stubHolder.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                RelativeLayoutBinding binding = androidx.databinding.DataBindingUtil.bind(inflated);
                binding.setPalette(ThemeColors.getInstance());
                binding.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), IabActivity.class));
                    }
                });
            }
        });
        // The stub is kept so onViewCreated can inflate the banner. warningText is a separate view
        // whose visibility onResume sets from the root result.
        warningStub = binding.stubHolder.getViewStub();
        warningText = binding.getRoot().findViewById(android.R.id.text2);

        // Clicking the row flips the switch first, so onSwitchToggled reads the new checked state
        // just as it would after a direct tap on the switch.
        rootRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootSwitch.toggle();
                onSwitchToggled();
            }
        });

        // The switch has already changed its checked state by the time its click listener runs, so
        // no toggle is needed here.
        rootSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchToggled();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Disposing the shared container cancels any running check, so no callback touches views
        // after the fragment is gone; a disposed CompositeDisposable also disposes anything added
        // to it later.
        if (rootDisposables != null && !rootDisposables.isDisposed()) {
            rootDisposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the two shell items appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Root is checked again on every resume. The switch is set from the stored preference
        // first; then a granted result shows a tinted check icon and hides warningText, and a
        // denied result shows a warning icon and shows warningText. If a check is still running,
        // requestRoot returns and none of this runs.
        requestRoot(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                rootSwitch.setChecked(Prefs.isRootReplaceEnable());
                Drawable d;

                if (granted) {
                    d = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_check_black_24dp));
                    androidx.core.graphics.drawable.DrawableCompat.setTint(d, Color.parseColor("#009688"));
                    // Html.fromHtml lets the resource carry markup; the support or not-support
                    // string fills the format argument of root_replace_need_root.
                    statusText.setText(Html.fromHtml(
                            getString(R.string.root_replace_need_root, getString(R.string.root_replace_support))));
                    warningText.setVisibility(View.GONE);
                } else {
                    d = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_warning_black_24dp));
                    androidx.core.graphics.drawable.DrawableCompat.setTint(d, androidx.core.content.ContextCompat.getColor(getContext(), R.color.voteDown));
                    statusText.setText(Html.fromHtml(
                            getString(R.string.root_replace_need_root, getString(R.string.root_replace_not_support))));
                    warningText.setVisibility(View.VISIBLE);
                }

                statusIcon.setImageDrawable(d);
            }
        });
    }

    /**
     * Stores whatever checked state the switch has at this moment.
     */
    private void saveRootReplaceSetting() {
        Prefs.setRootReplaceEnable(rootSwitch.isChecked());
    }

    /**
     * Turning on needs a fresh root check. On success the on state is saved; on failure the switch
     * is forced off and a Snackbar shows err_no_root, with nothing saved. Turning off saves at
     * once without a check. If requestRoot skips because a check is running, the switch stays on
     * and nothing is saved.
     */
    public void onSwitchToggled() {
        if (rootSwitch.isChecked()) {
            requestRoot(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) {
                    if (granted) {
                        saveRootReplaceSetting();
                    } else {
                        rootSwitch.setChecked(false);
                        Snackbar.make(getView(),
                                R.string.err_no_root,
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            saveRootReplaceSetting();
        }
    }

    // Checks root access in the background, showing the progress layout meanwhile
    private void requestRoot(Consumer<Boolean> callback) {
        // While a check is in progress the call is dropped, and the given callback is never
        // invoked.
        if (rootChecking.get()) {
            return;
        }

        // The Completable completes when Prefs.checkRootInternal returns true and errors
        // otherwise. subscribe turns completion into accept(true) and any error into
        // accept(false), so the callback only ever gets a Boolean.
        rootDisposables.add(
                Completable.create(emitter -> {
                    if (Prefs.checkRootInternal()) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Exception("Can not request root permission"));
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> {
                            // Runs as the subscription starts, before the io work: shows the
                            // progress layout, locks the controls and marks a check as running.
                            showLayout(R.id.layout_check_root);
                            setControlsEnabled(false);
                            rootChecking.set(true);
                        })
                        .doFinally(() -> {
                            // doFinally runs after success, error or disposal, so in every case
                            // the main layout and the controls return and the flag clears.
                            showLayout(R.id.layout_main);
                            setControlsEnabled(true);
                            rootChecking.set(false);
                        })
                        .subscribe(() -> callback.accept(true), e -> callback.accept(false))
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 0 and 1 match the items added in onCreateOptionsMenu.
        if (item.getItemId() == 0) {
            // Item 0 opens a dialog that runs su -v through a plain sh shell (useRoot is false)
            // and lists its first output line.
            ArrayList<String> args = new ArrayList<>(1);
            args.add("su -v");
            ShellRawOutputFragment.newInstance(args, false)
                    .show(getFragmentManager(), "Raw");
            return true;
        } else if (item.getItemId() == 1) {
            // Item 1 opens RootReplaceTestActivity.
            startActivity(new Intent(getContext(), RootReplaceTestActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with the main layout shown; the requestRoot call in onResume, which runs later,
        // swaps in the progress layout during its check.
        showLayout(R.id.layout_main);

        // When not unlocked, the switch and row stop reacting to clicks. Inflating the stub fires
        // the listener set in onCreateView, which binds the banner and makes it open IabActivity.
        if (!Prefs.isUnlocked()) {
            rootSwitch.setClickable(false);
            rootRow.setClickable(false);
            warningStub.inflate();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 0 and 1 are the ones onOptionsItemSelected checks; both items are in group 0 with
        // order 0.
        menu.add(0, 0, 0, R.string.action_shell_raw_output);
        menu.add(0, 1, 0, R.string.action_usability_test);
    }

    @Override
    public String getTitle(Context context) {
        // Title for NameProvider, read from a string resource.
        return context.getString(R.string.settings_file_root_replace);
    }
}
