/*
 * Help and support page built from the help preference XML. While the app is unlocked it shows a
 * licence entry whose summary says how the licence was obtained; tapping it opens a dialog with
 * the order details, which can be copied. When the app is locked, that entry is removed. The page
 * also shares logs through a chooser, opens feedback mail and web pages by preference key, and
 * shows FAQ entries as dialogs built from their own title and summary. Its help menu has an update
 * item that opens one of two pages, depending on a cloud config flag.
 */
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

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import com.taotao.cleaner.R;

import app.android.dir.payment.BillingUtils;
import kh.android.dir.settings.cloud.config.CloudConfig;
import kh.android.dir.theme.widget.ThemedPreferenceFragment;
import kh.android.dir.dialog.NameProvider;
import kh.android.dir.util.PermissionChecker;
import kh.android.dir.util.Prefs;
import kh.android.dir.util.StringUtils;

import moe.ixvilio.dir.api.pay.Order;

public class SupportFragment extends ThemedPreferenceFragment implements NameProvider {

    private final Logger log = XLog.tag("SupportFragment").build();

    static {
        String extraArticleId = SupportFragment.class.getName()
                + ".EXTRA_SUPPORT_ARTICLE_ID";
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_help);

        // Both are looked up by key in settings_help; the licence entry sits in the key_other
        // category, and it is removed from there when it should not show.
        final Preference programmer = findPreference("key_order");
        final PreferenceCategory other = findPreference("key_other");

        if (!Prefs.isUnlocked()) {
            other.removePreference(programmer);
        } else {
            // The order is fetched only when the app is unlocked; its type picks the summary
            // below.
            final Order order = BillingUtils.getOrder();
            // The summary names the way the licence was obtained
            switch (order.getType()) {
                case 0:
                    // Type 0 removes the entry and returns from the whole method, so for this type
                    // the share-log listener further down is not set.
                    other.removePreference(programmer);
                    return;
                case 1:
                    programmer.setSummary(getString(R.string.license_buy_method_template,
                            getString(R.string.action_buy_google_play)));
                    break;
                // Types 2 and 3 share one summary; a type outside 0 to 5 keeps the XML summary but
                // still gets the dialog listener.
                case 2:
                case 3:
                    programmer.setSummary(getString(R.string.license_buy_method_template,
                            getString(R.string.action_buy_alipay)));
                    break;
                case 4:
                    programmer.setSummary(getString(R.string.license_buy_method_template,
                            getString(R.string.redeem)));
                    break;
                case 5:
                    programmer.setSummary(getString(R.string.license_buy_method_template,
                            getString(R.string.store)));
                    break;
            }
            // The lambda captures this order object, so the dialog shows the details fetched when
            // the screen was built.
            programmer.setOnPreferenceClickListener(p -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(SupportFragment.this.getActivity());
                builder.setTitle(R.string.settings_licence);
                // Order id, transaction and email fill the template in that order, and the result
                // is parsed as HTML.
                builder.setMessage(StringUtils.parseHtml(getString(R.string.license_view_template,
                        order.getOrder(), order.getTransaction(), order.getEmail())));
                builder.setPositiveButton(android.R.string.ok, null);
                // The negative button is labelled copy and puts only the order id on the
                // clipboard.
                builder.setNegativeButton(android.R.string.copy, (d, w) -> ((ClipboardManager)
                        SupportFragment.this.getActivity().getSystemService(
                                Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                        ClipData.newPlainText(null, order.getOrder())));
                builder.setCancelable(false);
                builder.show();
                // Returning false lets the click go on to onPreferenceTreeClick, which has no case
                // for key_order.
                return false;
            });
        }

        // Both branches return true, so a failure to build or start the chooser is recorded and
        // swallowed instead of crashing the page.
        findPreference("key_share_log").setOnPreferenceClickListener(p -> {
            try {
                startActivity(Intent.createChooser(PermissionChecker.INSTANCE.createLogShareIntent(requireContext()),
                        getString(R.string.support_share_logs)));
                return true;
            } catch (Throwable e) {
                // The logger call is guarded on its own, and the stack trace also goes to standard
                // error, so the failure is recorded even if logging throws.
                try {
                    log.e("Share logs", e);
                } catch (Exception ex) {
                }
                System.err.println("Unable to share logs, " + Log.getStackTraceString(e));
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The update item opens the store page when the app_line_commercialize flag is true and
        // the homepage otherwise; the event is then still passed on.
        if (item.getItemId() == R.id.action_check_update)
            StringUtils.Launcher.launch(requireContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(
                    CloudConfig.getInstance().getBoolean("app_line_commercialize") ? "https://store-site.example/" : "https://homepage.example"
            )), true);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and the help menu would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final String k = preference.getKey();
        log.i("onPreferenceTreeClick -> " + k);
        if (k == null || k.isEmpty()) {
            return super.onPreferenceTreeClick(preference);
        }
        // The contact, telegram and website keys launch fixed intents; the telegram key opens a
        // policy text page.
        switch (k) {
            case "key_contact":
                StringUtils.Launcher.launch(getActivity(),
                        StringUtils.sendFeedbackMail(getString(R.string.feedback_apps_title), StringUtils.buildMailBody(getActivity()),
                                new String[]{"support@mail.example"}), true);
                break;
            case "key_telegram":
                StringUtils.Launcher.launch(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://privacy.example/policy.txt"
                )), true);
                break;
            case "key_website":
                StringUtils.Launcher.launch(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://homepage.example"
                )), true);
                break;
            default:
                // Any other key starting with key_faq_ shows that preference's own title and
                // summary in a dialog, so a new FAQ entry needs only XML; e.g. key_faq_root would
                // open with its own text.
                if (k.startsWith("key_faq_")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                    builder.setTitle(preference.getTitle());
                    builder.setMessage(preference.getSummary());
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_support);
    }
}
