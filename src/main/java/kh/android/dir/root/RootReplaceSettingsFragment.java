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

import g.a.c0.b;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kh.android.dir.binding.CheckableItemBinding;
import kh.android.dir.binding.RelativeLayoutBinding;
import kh.android.dir.dialog.NameProvider;
import app.android.dir.payment.IabActivity;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.util.Prefs;

/**
 * Settings screen for the root replace switch. The switch may only be saved as on after a
 * successful root check.
 */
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
     * Set while a root check runs, so overlapping checks are refused.
     */
    private AtomicBoolean rootChecking = new AtomicBoolean(false);
    /**
     * Every check is added to this one container, which a0 disposes.
     */
    private g.a.c0.a rootDisposables = new g.a.c0.a();

    /**
     * Hides both layouts, then shows the one with layoutId. If the lookup finds nothing, both stay
     * hidden.
     */
    private void showLayout(int layoutId) {
        mainLayout.setVisibility(View.GONE);
        checkRootLayout.setVisibility(View.GONE);

        if (L() != null) {
            View layout = L().findViewById(layoutId);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setControlsEnabled(boolean enable) {
        rootSwitch.setEnabled(enable);
        rootRow.setEnabled(enable);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CheckableItemBinding binding = androidx.databinding.DataBindingUtil.a(inflater, R.layout.setting_root_replace, container, false);
        binding.setModel(ThemeColors.getInstance());

        rootSwitch = binding.switchView;
        rootRow = binding.layoutMain;
        statusIcon = (AppCompatImageView) binding.e().findViewById(android.R.id.icon);
        statusText = (TextView) binding.e().findViewById(android.R.id.text1);
        checkRootLayout = binding.frameLayout;
        mainLayout = binding.checkRoot;
        // Registered before a(View, Bundle) may inflate the stub. The inflated banner opens
        // IabActivity when clicked.
        binding.stubHolder.a(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                RelativeLayoutBinding binding = androidx.databinding.DataBindingUtil.a(inflated);
                binding.setPalette(ThemeColors.getInstance());
                binding.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        a(new Intent(i(), IabActivity.class));
                    }
                });
            }
        });
        warningStub = binding.stubHolder.b();
        warningText = (TextView) binding.e().findViewById(android.R.id.text2);

        rootRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, so onSwitchToggled reads the new checked state.
                rootSwitch.toggle();
                onSwitchToggled();
            }
        });

        rootSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchToggled();
            }
        });

        return binding.e();
    }

    @Override
    public void a0() {
        if (rootDisposables != null && !rootDisposables.isDisposed()) {
            rootDisposables.dispose();
        }
        super.a0();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        h(true);
    }

    @Override
    public void d0() {
        super.d0();
        // Every call re-runs the root check and refreshes the switch, icon, status text and
        // warning.
        requestRoot(new g.a.e0.f_2<Boolean>() {
            @Override
            public void a(Boolean granted) {
                // The switch shows the saved preference whether or not root was granted.
                rootSwitch.setChecked(Prefs.isRootReplaceEnable());
                Drawable d;

                if (granted) {
                    d = androidx.core.graphics.drawable.DrawableCompat.i(androidx.core.content.ContextCompat.c(i(), R.drawable.ic_check_black_24dp));
                    androidx.core.graphics.drawable.DrawableCompat.b(d, Color.parseColor("#009688"));
                    statusText.setText(Html.fromHtml(
                            RootReplaceSettingsFragment.this.a(R.string.root_replace_need_root, d(R.string.root_replace_support))));
                    warningText.setVisibility(View.GONE);
                } else {
                    d = androidx.core.graphics.drawable.DrawableCompat.i(androidx.core.content.ContextCompat.c(i(), R.drawable.ic_warning_black_24dp));
                    androidx.core.graphics.drawable.DrawableCompat.b(d, androidx.core.content.ContextCompat.a(i(), R.color.voteDown));
                    statusText.setText(Html.fromHtml(
                            RootReplaceSettingsFragment.this.a(R.string.root_replace_need_root, d(R.string.root_replace_not_support))));
                    warningText.setVisibility(View.VISIBLE);
                }

                statusIcon.setImageDrawable(d);
            }
        });
    }

    private void saveRootReplaceSetting() {
        Prefs.setRootReplaceEnable(rootSwitch.isChecked());
    }

    /**
     * Turning the switch on needs root: when root is refused, the switch reverts and nothing is
     * saved. Turning it off is saved at once with no check.
     */
    public void onSwitchToggled() {
        if (rootSwitch.isChecked()) {
            requestRoot(new g.a.e0.f_2<Boolean>() {
                @Override
                public void a(Boolean granted) {
                    if (granted) {
                        saveRootReplaceSetting();
                    } else {
                        rootSwitch.setChecked(false);
                        Snackbar.a(L(),
                                R.string.err_no_root,
                                Snackbar.LENGTH_LONG).k();
                    }
                }
            });
        } else {
            saveRootReplaceSetting();
        }
    }

    // Checks root access in the background, showing the progress layout meanwhile
    private void requestRoot(g.a.e0.f_2<Boolean> callback) {
        // A request made while a check is running is dropped, and its callback never runs.
        if (rootChecking.get()) {
            return;
        }

        rootDisposables.c(
                g.a.b.a((g.a.e_2) emitter -> {
                    if (Prefs.checkRootInternal()) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Exception("Can not request root permission"));
                    }
                })
                        .b(g.a.j0.a.b())
                        .a(g.a.b0.b.a.a())
                        .a((g.a.e0.f_2<b>) disposable -> {
                            // The progress layout is shown and the controls are locked until the
                            // check ends.
                            showLayout(R.id.layout_check_root);
                            setControlsEnabled(false);
                            rootChecking.set(true);
                        })
                        .a(() -> {
                            // Restores the main layout and the controls. The callback then gets
                            // true on completion and false on any error.
                            showLayout(R.id.layout_main);
                            setControlsEnabled(true);
                            rootChecking.set(false);
                        })
                        .a(() -> callback.a(true), e -> callback.a(false))
        );
    }

    @Override
    public boolean b(MenuItem item) {
        // Ids 0 and 1 match the items added in a(Menu, MenuInflater).
        if (item.getItemId() == 0) {
            ArrayList<String> args = new ArrayList<>(1);
            args.add("su -v");
            // false means the command runs through "sh", not "su".
            ShellRawOutputFragment.newInstance(args, false)
                    .a(p(), "Raw");
            return true;
        } else if (item.getItemId() == 1) {
            a(new Intent(i(), RootReplaceTestActivity.class));
            return true;
        }
        return super.b(item);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        showLayout(R.id.layout_main);

        // When not unlocked, the row and switch ignore clicks and the stub is inflated, which
        // fires the listener set in onCreate's binding.
        if (!Prefs.isUnlocked()) {
            rootSwitch.setClickable(false);
            rootRow.setClickable(false);
            warningStub.inflate();
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        menu.add(0, 0, 0, R.string.action_shell_raw_output);
        menu.add(0, 1, 0, R.string.action_usability_test);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.settings_file_root_replace);
    }
}
