/*
 * Hosts the main screen: a data-bound layout with a toolbar, a navigation drawer whose items route
 * through the navigation controller, and a MainFragment that registers itself and receives sort,
 * accent and menu requests through the MainHost methods. Cloud config updates arrive through
 * onConfigUpdated and drive the announcement drawer item. That item opens a dialog built from
 * cloud config strings; its hide button stores the title in preferences, and
 * updateAnnouncementMenu compares against that title to keep the item hidden. setSortChecked,
 * setToolbarColor and setMenuEnabled dereference mainFragment, so registerFragment must run before
 * them.
 */
package kh.android.dir.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.taotao.cleaner.R;

import androidx.navigation.Navigation;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.jaeger.library.StatusBarUtil;

import kh.android.dir.Dir;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.binding.MainDrawerBinding;
import kh.android.dir.drawer.BadgeDrawerToggle;
import kh.android.dir.main.MainFragment;
import kh.android.dir.main.MainHost;
import kh.android.dir.rules.SingleRuleListActivity;
import kh.android.dir.settings.SettingsActivity;
import kh.android.dir.settings.cloud.CloudSettingsObserver;
import kh.android.dir.settings.cloud.ConfigListener;
import kh.android.dir.settings.cloud.config.CloudConfig;
import kh.android.dir.update.AutoCheckObserver;
import kh.android.dir.util.ActivityUtils;
import kh.android.dir.util.Prefs;
import kh.android.dir.util.StringUtils;

public class MDMainActivity extends AppCompatActivity implements ConfigListener, MainHost {
    private final Logger log = XLog.tag("MDMainActivity").build();
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private BadgeDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Null until registerFragment runs; onBackPressed tolerates that and falls back to the default
     * back handling.
     */
    private MainFragment mainFragment;

    /**
     * Shows the announcement drawer item only when announcements are enabled and the menu title is
     * non-empty and differs from the stored announcement_hide_title value.
     */
    private void updateAnnouncementMenu() {
        // Start time for the duration logged at the end.
        long t1 = System.currentTimeMillis();

        boolean enabled = CloudConfig.getInstance()
                .getBoolean("announcement_enable");
        String text = CloudConfig.getInstance()
                .getString("announcement_title_menu");

        // Notify announcement
        MenuItem act_anno = navigationView.getMenu().findItem(R.id.action_anno);
        // Example: if the hide button stored "New rules" and the cloud title is still "New rules",
        // the item stays hidden; once the cloud title changes to any other non-empty text, the
        // item shows again.
        if (!enabled) {
            act_anno.setVisible(false);
        } else {
            // The hide button stores the title under "announcement_hide_title".
            if (text.equals("") || text.equals(Dir.getPrefs().getString("announcement_hide_title", null))) {
                log.d("ANNO_MESSAGE is NULL");
                act_anno.setVisible(false);
            } else {
                log.d("Showing ANNO");
                act_anno.setTitle(StringUtils.toHtml(text, null));
                act_anno.setVisible(true);
            }
        }

        long t2 = System.currentTimeMillis() - t1;
        log.d("load announcement took " + t2 + "ms.");
    }

    @Override
    public void setStatusBarAlpha(int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // An alpha of -1 means use the stored preference value, and onResume passes -1, so
            // returning to the activity restores that setting.
            StatusBarUtil.setTranslucentForImageView(this, alpha == -1 ? Prefs.getStatusBarAlpha() : alpha, toolbar);
            // Light status bar mode follows the stored preference whatever alpha was passed.
            StatusBarUtil.setLightMode(Prefs.isLightStatusBar(), toolbar);
        }
    }

    @Override
    public void setSortChecked(int order) {
        mainFragment.updateSortChecks(order);
    }

    @Override
    public void setToolbarColor(int color) {
        mainFragment.applyAccentColor(color);
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public BadgeDrawerToggle getBadgeDrawerToggle() {
        return drawerToggle;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onConfigUpdated() {
        log.d("Config updated.");
        // View.post runs the badge and menu changes on the UI thread, whichever thread delivers
        // the update.
        drawerLayout.post(() -> {
            drawerToggle.setBadgeVisible(false);
            updateAnnouncementMenu();
        });
    }

    @Override
    public void onBackPressed() {
        // When ActivityUtils.isFinishingOrDestroyed returns true, back presses are ignored entirely.
        if (ActivityUtils.isFinishingOrDestroyed(this)) {
            return;
        }

        // An open drawer takes the press first, then the fragment gets a chance, and only then
        // does the default handling run.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (mainFragment != null && mainFragment.handleBackPress()) {
                return;
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        MainDrawerBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_main_material);
        binding.setModel(ThemeColors.getInstance());

        navigationView = findViewById(R.id.left_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerToggle = new BadgeDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        // The toggle listens to drawer slides, and syncState matches its icon to the drawer's
        // current open state; the badge starts hidden.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setBadgeVisible(false);
        // Each handled item navigates with an action from the main fragment destination, or opens
        // the announcement dialog, and returns true; unknown ids return false, so the selection is
        // not consumed.
        navigationView.setNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.action_undo_replace) {
                Bundle args = new Bundle();
                // The single-rule destination gets list type 0 here and type 2 for action_ignored,
                // under SingleRuleListActivity.EXTRA_TYPE.
                args.putInt(SingleRuleListActivity.EXTRA_TYPE, 0);
                Navigation.findNavController(this, R.id.nav_host_fragment)
                        .navigate(R.id.action_mainFragment_to_single_rule, args);
                return true;
            } else if (item.getItemId() == R.id.action_settings) {
                Navigation.findNavController(this, R.id.nav_host_fragment)
                        .navigate(R.id.action_mainFragment_to_settings);
                return true;
            } else if (item.getItemId() == R.id.action_help) {
                Bundle args = new Bundle();
                // This is the same settings action as action_settings but with "support" under
                // SettingsActivity.EXTRA_FRAGMENT; action_replace_settings passes "prevent"
                // instead.
                args.putString(SettingsActivity.EXTRA_FRAGMENT, "support");
                Navigation.findNavController(this, R.id.nav_host_fragment)
                        .navigate(R.id.action_mainFragment_to_settings, args);
                return true;
            } else if (item.getItemId() == R.id.action_about) {
                Navigation.findNavController(this, R.id.nav_host_fragment)
                        .navigate(R.id.action_mainFragment_to_about);
                return true;
            } else if (item.getItemId() == R.id.action_ignored) {
                Bundle args = new Bundle();
                args.putInt(SingleRuleListActivity.EXTRA_TYPE, 2);
                Navigation.findNavController(this, R.id.nav_host_fragment)
                        .navigate(R.id.action_mainFragment_to_single_rule, args);
                return true;
            } else if (item.getItemId() == R.id.action_anno) {
                // The current menu title is passed so the dialog can fall back to it and the hide
                // button can store it.
                showAnnouncementDialog(item.getTitle().toString());
                return true;
            } else if (item.getItemId() == R.id.action_manage_rule_sources) {
                Navigation.findNavController(this, R.id.nav_host_fragment)
                        .navigate(R.id.action_mainFragment_to_manage_source);
                return true;
            } else if (item.getItemId() == R.id.action_replace_settings) {
                Bundle args = new Bundle();
                args.putString(SettingsActivity.EXTRA_FRAGMENT, "prevent");
                Navigation.findNavController(this, R.id.nav_host_fragment)
                        .navigate(R.id.action_mainFragment_to_settings, args);
                return true;
            } else {
                return false;
            }
        });

        getLifecycle().addObserver(new AutoCheckObserver(this));
        getLifecycle().addObserver(new CloudSettingsObserver(this, this));
        CloudConfig.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarAlpha(-1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is delegated to the nav host's controller, and its result reports whether
        // navigation happened.
        return Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp();
    }

    @Override
    public void registerFragment(MainFragment fragment) {
        // A later call replaces the stored fragment.
        this.mainFragment = fragment;
    }

    private void showAnnouncementDialog(String menuAnnoMsg) {
        String anno_msg = CloudConfig.getInstance().getString("announcement_message");
        // Empty cloud strings fall back to the menu title: with announcement_message "" and a menu
        // title "Notice", the dialog body reads "Notice".
        anno_msg = anno_msg.equals("") ? menuAnnoMsg : anno_msg;

        boolean anno_allow_hide = CloudConfig.getInstance()
                .getBoolean("announcement_allow_hiding");

        String anno_title = CloudConfig.getInstance().getString("announcement_title");
        anno_title = anno_title.equals("") ? menuAnnoMsg : anno_title;
        // Final copies so the show listener lambda can capture them.
        final String fTitle = anno_title;
        final String fMsg = anno_msg;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String btnText = CloudConfig.getInstance()
                .getString("announcement_button");
        String btnLink = CloudConfig.getInstance().getString("announcement_button_link");

        // The link button is added only when both its text and its link are non-blank.
        if (!StringUtils.isBlank(btnText) && !StringUtils.isBlank(btnLink)) {
            builder.setPositiveButton(StringUtils.normalize(btnText),
                    (dialog, button) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(btnLink));
                        StringUtils.Launcher.launch(MDMainActivity.this, intent, true);
                    });
        }

        if (anno_allow_hide) {
            // Hiding removes the item at once and stores the menu title, which
            // updateAnnouncementMenu compares against to keep the item hidden until the cloud
            // title changes.
            builder.setNeutralButton(R.string.hide_anno, (dialog, button) -> {
                navigationView.getMenu().findItem(R.id.action_anno).setVisible(false);
                Dir.getPrefs()
                        .edit()
                        .putString("announcement_hide_title", String.valueOf(menuAnnoMsg))
                        .apply();
            });
        }

        AlertDialog dialog = builder.create();
        // A non-empty title and message make the dialog lay out its title and message views, and
        // the show listener then overwrites both with the HTML-rendered text.
        dialog.setTitle("123");
        dialog.setMessage("234");

        // The dialog's views are set up only when it is shown, so the lookup and text replacement
        // happen in this listener rather than before show.
        dialog.setOnShowListener(di -> {
            log.d("setup dialog");
            TextView alertTitle = dialog.getWindow().findViewById(R.id.alertTitle);
            TextView alertMsg = dialog.getWindow().findViewById(android.R.id.message);
            alertTitle.setText(StringUtils.toHtml(fTitle, alertTitle));
            alertMsg.setText(StringUtils.toHtml(fMsg, alertMsg));
        });

        dialog.show();
    }

    @Override
    public void setMenuEnabled(boolean enabled) {
        // Assumes registerFragment has already run; a null fragment here would throw.
        mainFragment.setSortMenuVisible(enabled);
    }
}
