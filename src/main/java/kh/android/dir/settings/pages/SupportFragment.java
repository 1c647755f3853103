package kh.android.dir.settings.pages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.taotao.cleaner.R;

import app.android.dir.payment.BillingUtils;
import kh.android.dir.settings.cloud.config.CloudConfig;
import kh.android.dir.theme.widget.ThemedPreferenceFragment;
import kh.android.dir.dialog.NameProvider;
import kh.android.dir.util.PermissionChecker;
import kh.android.dir.util.Prefs;
import kh.android.dir.util.StringUtils;

import moe.ixvilio.dir.api.pay.Order;

/**
 * Help page: licence details, log sharing, contact links and FAQ entries that open as dialogs.
 */
public class SupportFragment extends ThemedPreferenceFragment implements NameProvider {

    private final e.c.a.e_2 log = e.c.a.f_2.c("SupportFragment").a();

    static {
        String extraArticleId = SupportFragment.class.getName()
                + ".EXTRA_SUPPORT_ARTICLE_ID";
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_help);

        final Preference programmer = findPreference("key_order");
        final PreferenceCategory other = (PreferenceCategory) findPreference("key_other");

        // The licence entry shows only when unlocked and the order type is not 0.
        if (!Prefs.isUnlocked()) {
            other.e(programmer);
        } else {
            final Order order = BillingUtils.getOrder();
            // The summary names the way the licence was obtained
            switch (order.getType()) {
                case 0:
                    other.e(programmer);
                    // Returns early, so type 0 also skips the key_share_log listener set below.
                    return;
                case 1:
                    programmer.a(getString(R.string.license_buy_method_template,
                            d(R.string.action_buy_google_play)));
                    break;
                case 2:
                case 3:
                    programmer.a(getString(R.string.license_buy_method_template,
                            d(R.string.action_buy_alipay)));
                    break;
                case 4:
                    programmer.a(getString(R.string.license_buy_method_template,
                            d(R.string.redeem)));
                    break;
                case 5:
                    programmer.a(getString(R.string.license_buy_method_template,
                            d(R.string.store)));
                    break;
            }
            // The dialog shows order number, transaction and email. Copy puts only the order
            // number on the clipboard.
            programmer.setOnPreferenceClickListener(p -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(SupportFragment.this.i());
                builder.b(R.string.settings_licence);
                builder.a(StringUtils.formatMessage(getString(R.string.license_view_template,
                        order.getOrder(), order.getTransaction(), order.getEmail())));
                builder.c(android.R.string.ok, null);
                builder.a(android.R.string.copy, (d, w) -> ((ClipboardManager)
                        SupportFragment.this.i().getSystemService(
                                Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                        ClipData.newPlainText(null, order.getOrder())));
                // The licence dialog cannot be dismissed by tapping outside it.
                builder.a(false);
                builder.c();
                // Returning false lets normal preference-tree click handling run as well.
                return false;
            });
        }

        findPreference("key_share_log").setOnPreferenceClickListener(p -> {
            try {
                // Any failure to build or start the share chooser is caught and logged, so the
                // click never crashes the page.
                startActivity(Intent.createChooser(PermissionChecker.logFileProvider.createShareIntent(q0()),
                        d(R.string.support_share_logs)));
                return true;
            } catch (Throwable e) {
                // The logger itself may throw; System.err below still gets the stack trace either
                // way.
                try {
                    log.b("Share logs", e);
                } catch (Exception ex) {
                }
                System.err.println("Unable to share logs, " + Log.getStackTraceString(e));
                return true;
            }
        });
    }

    @Override
    public boolean b(MenuItem item) {
        if (item.getItemId() == R.id.action_check_update)
            StringUtils.Launcher.launch(q0(), new Intent(Intent.ACTION_VIEW, Uri.parse(
                    CloudConfig.getInstance().getBoolean("app_line_commercialize") ? "https://store-site.example/" : "https://homepage.example"
            )), true);
        return super.b(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the help menu appears.
        h(true);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final String k = preference.n();
        log.c("onPreferenceTreeClick -> " + k);
        if (k == null || k.isEmpty()) {
            return super.onPreferenceTreeClick(preference);
        }
        switch (preference.n()) {
            case "key_contact":
                StringUtils.Launcher.launch(i(),
                        StringUtils.sendFeedbackMail(d(R.string.feedback_apps_title), StringUtils.buildMailBody(i()),
                                new String[]{"support@mail.example"}), true);
                break;
            case "key_telegram":
                StringUtils.Launcher.launch(i(), new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://privacy.example/policy.txt"
                )), true);
                break;
            case "key_website":
                StringUtils.Launcher.launch(i(), new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://homepage.example"
                )), true);
                break;
            default:
                // Any key with the key_faq_ prefix opens a dialog showing that preference's title
                // and summary, so adding a FAQ needs only the XML entry.
                if (k.startsWith("key_faq_")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.i());
                    builder.b(preference.y());
                    builder.a(preference.x());
                    builder.c(android.R.string.ok, null);
                    builder.c();
                }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_support);
    }
}
