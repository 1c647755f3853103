/*
 * Hosts one settings page, chosen by a string key from the launching intent. The key is the intent
 * action if there is one, otherwise the EXTRA_FRAGMENT string extra. onCreate maps the key to a
 * fragment and puts it in the main content container. The same fragment, as a NameProvider,
 * supplies the action bar title. A missing or unknown key falls back to the main settings page.
 */
package kh.android.dir.settings;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.taotao.cleaner.R;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import kh.android.dir.clean.PreventSettingsFragment;
import kh.android.dir.core.UiSettingsFragment;
import kh.android.dir.root.RootReplaceSettingsFragment;
import kh.android.dir.rules.RulesSettingsFragment;
import kh.android.dir.settings.pages.DeveloperSettingsFragment;
import kh.android.dir.settings.pages.MainSettingsFragment;
import kh.android.dir.settings.pages.SupportFragment;
import kh.android.dir.dialog.NameProvider;
import kh.android.dir.theme.ThemeActivity;

public class SettingsActivity extends ThemeActivity {

    /**
     * Extra that holds the page key; it is read only when the intent has no action, because the
     * action wins.
     */
    public static final String EXTRA_FRAGMENT = SettingsActivity.class.getName() + ".EXTRA_FRAGMENT";

    private final Logger log = XLog.tag("SettingsActivity").build();

    private String fragmentKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate. An intent with both an action and the extra uses the action;
        // e.g. action "ui" with extra "rules" opens the UI page.
        if ((fragmentKey = getIntent().getAction()) == null) {
            fragmentKey = getIntent().getStringExtra(EXTRA_FRAGMENT);
        }

        log.i("onCreate -> " + fragmentKey);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_main_dashboard);

        NameProvider provider;
        Fragment fragment;
        if (fragmentKey != null) {
            // Every case builds a fragment that also implements NameProvider, so the cast yields
            // the title source; an unknown key such as "foo" opens the main page.
            switch (fragmentKey) {
                case "rules":
                    fragment = new RulesSettingsFragment();
                    provider = (NameProvider) fragment;
                    break;
                case "ui":
                    fragment = new UiSettingsFragment();
                    provider = (NameProvider) fragment;
                    break;
                case "support":
                    fragment = new SupportFragment();
                    provider = (NameProvider) fragment;
                    break;
                case "developer":
                    fragment = new DeveloperSettingsFragment();
                    provider = (NameProvider) fragment;
                    break;
                case "root_replace":
                    fragment = new RootReplaceSettingsFragment();
                    provider = (NameProvider) fragment;
                    break;
                case "prevent":
                    fragment = new PreventSettingsFragment();
                    provider = (NameProvider) fragment;
                    break;
                default:
                    fragment = new MainSettingsFragment();
                    provider = (NameProvider) fragment;
                    break;
            }
        } else {
            fragment = new MainSettingsFragment();
            provider = (NameProvider) fragment;
        }

        // replace puts the chosen page into main_content on every onCreate, including after
        // recreation.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content, fragment);
        transaction.commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title comes from the chosen page; e.g. the developer page returns its developer
        // options string.
        getSupportActionBar().setTitle(provider.getTitle(this));

        // Only the support page swaps the up arrow for a close icon tinted white; other pages keep
        // the default indicator.
        if (fragmentKey != null && fragmentKey.equals("support")) {
            final Drawable toolbarIcon = DrawableCompat.wrap(ContextCompat.getDrawable(this,
                    R.drawable.ic_close_black_24dp));
            DrawableCompat.setTint(toolbarIcon, Color.WHITE);
            getSupportActionBar().setHomeAsUpIndicator(toolbarIcon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts like back, and the event is still passed on, with the superclass
        // result returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
