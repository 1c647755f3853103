/*
 * Binds ScannedRule items to cards in a multitype RecyclerView list. Each card has clean and
 * replace checkboxes whose changes are saved through RuleManager and reported to a
 * SelectionListener. Checkbox, replace and caution state is kept in sets keyed by rule so it
 * survives view recycling, while the long-press panel ("guts") state is keyed by adapter position.
 * A long press inflates a RevealLayout from a ViewStub on first use and opens it through showGuts.
 * The panel's OK button runs CleanHelper.clean for that single rule and holds the position in
 * pendingIds until the stream ends. Without a LongClickListener, no panel opens while another is
 * open or a clean is pending.
 */
package kh.android.dir.clean;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.taotao.cleaner.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kh.android.dir.rules.RuleDetailActivity;
import kh.android.dir.rules.RuleManager;
import kh.android.dir.rules.ScannedRule;
import kh.android.dir.util.CleanHelper;
import kh.android.dir.util.Prefs;
import kh.android.dir.ui.widgets.PackageIconCache;

import me.drakeet.multitype.ItemViewBinder;
import me.yugy.github.reveallayout.RevealLayout;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ScanResultAdapter extends ItemViewBinder<ScannedRule, ScanResultAdapter.ViewHolder> {
    /**
     * Logger used for the panel inflate, show and clean-result traces below.
     */
    final Logger logger = XLog.tag("ScanResultViewBinder").build();

    private PackageIconCache iconLoader;
    private LabelCache labelCache;

    /**
     * Told when the user ticks or unticks a row's clean box; may be null.
     */
    SelectionListener selectionListener;
    GutsListener gutsListener;
    private ClickListener clickListener;
    private LongClickListener longClickListener;

    /**
     * Positions whose panel is open; showGuts adds and removes entries, and a non-empty set blocks
     * new long presses.
     */
    Set<Integer> gutsShownIds = new HashSet<>(0);
    // Positions whose single-item clean is still running
    private Set<Integer> pendingIds = new HashSet<>(0);
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Rules ticked for cleaning in this adapter; on bind they count as ticked together with the
     * rule's stored willClean flag.
     */
    private HashSet<ScannedRule> checkedRules = new HashSet<>(0);
    /**
     * Rules whose replace box the user ticked; on bind they count as ticked together with the
     * rule's stored notReplace flag being false.
     */
    private HashSet<ScannedRule> replaceRules = new HashSet<>(0);
    // Rules whose replace checkbox is known to be hidden
    private HashSet<ScannedRule> hiddenReplaceRules = new HashSet<>(0);
    private HashSet<ScannedRule> noCautionRules = new HashSet<>(0);

    /**
     * Read once from Prefs in the constructor, so a later change of the preference is not seen by
     * this adapter; rootReplaceEnabled is handled the same way.
     */
    private final boolean preventEnabled;
    private boolean rootReplaceEnabled;
    private Context context;

    /**
     * When true, rows hide both checkboxes and the caution text and skip loading the size label.
     */
    private boolean selectionMode = false;

    /**
     * Theme applied to every inflated row through a ContextThemeWrapper.
     */
    private int themeRes = R.style.ScanResultDark;

    public ScanResultAdapter(Context context) {
        iconLoader = new PackageIconCache(context);
        labelCache = new LabelCache();
        this.context = context;
        preventEnabled = Prefs.isPreventEnable();
        // Default tap action opens RuleDetailActivity with the tapped rule's data as EXTRA_RULE.
        clickListener = (rule, position) ->
                this.context.startActivity(new Intent(context, RuleDetailActivity.class)
                        .putExtra(RuleDetailActivity.EXTRA_RULE, rule.getRule()));
        rootReplaceEnabled = Prefs.isRootReplaceEnable();
    }

    public Set<Integer> getGutsShownIds() {
        return gutsShownIds;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Wrapping the context makes themeRes, not the parent's theme, style the row views.
        Context contextThemeWrapper = new ContextThemeWrapper(context, themeRes);
        LayoutInflater localInflater = LayoutInflater.from(contextThemeWrapper);
        View root = localInflater.inflate(R.layout.item_material, parent, false);
        return new ViewHolder(root);
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, ScannedRule item) {
        // The adapter position is captured once here; the panel state is kept by position, the
        // checkbox and caution state by rule.
        final int pos = vh.getAdapterPosition();

        // A recycled holder may still show the guts of another item
        if (vh.stub instanceof RevealLayout) {
            final RevealLayout reveal = ((RevealLayout) vh.stub);
            if (reveal.getVisibility() == View.VISIBLE || reveal.isContentShown()) {
                reveal.setContentShown(false);
                reveal.setVisibility(View.GONE);
                vh.layoutMain.setVisibility(View.VISIBLE);
                // The panel was opened for the position in the stub's tag, not the new one.
                gutsShownIds.remove(reveal.getTag());
                GutsListener listener = this.gutsListener;
                if (listener != null) {
                    listener.onGutsHidden();
                }
            }
        }

        vh.titleText.setText(item.getRule().getTitleText());
        vh.pathText.setText(item.getRule().getDirPath());

        // The tag names the rule the row shows now, so a load for an earlier rule is not shown.
        vh.iconView.setTag(item);
        iconLoader.loadIcon(item.getRule().getPackages(), icon -> {
            if (vh.iconView.getTag() == item) {
                vh.iconView.setImageDrawable(icon);
            }
        });

        if (!selectionMode) {
            // The method reference writes the label into sizeText whenever LabelCache delivers it
            // on the main thread.
            labelCache.load(item, vh.sizeText::setText);

            // For example, a rule saved with willClean true shows ticked even when checkedRules is
            // empty.
            final boolean isChecked = checkedRules.contains(item) || item.getRule().isWillClean();
            vh.checkClean.setChecked(isChecked);
            // Reads the new state from the clicked box, updates checkedRules, notifies the
            // listener, shows or hides the replace box, then saves willClean.
            vh.checkClean.setOnClickListener(v -> {
                final boolean c = ((AppCompatCheckBox) v).isChecked();
                if (c) {
                    checkedRules.add(item);
                } else {
                    checkedRules.remove(item);
                }
                if (selectionListener != null) {
                    if (c) {
                        selectionListener.onSelected(item);
                    } else {
                        selectionListener.onDeselected(item);
                    }
                }
                // The replace box appears only when prevention is on, clean is ticked, and the
                // rule either needs no root or root replace is allowed. For example,
                // preventEnabled true with root required and rootReplaceEnabled false keeps it
                // hidden.
                if (preventEnabled && c && (!item.getRule().isRootRequired() || rootReplaceEnabled)) {
                    vh.checkReplace.setVisibility(View.VISIBLE);
                    hiddenReplaceRules.remove(item);
                } else {
                    vh.checkReplace.setVisibility(View.GONE);
                    hiddenReplaceRules.add(item);
                }
                item.getRule().setWillClean(c);
                // The save runs asynchronously and its result is ignored.
                RuleManager.saveRuleAsync(item.getRule(), r-> {});
            });

            // Once a rule is recorded as hidden, it stays hidden on rebind. Only ticking the
            // clean box removes it from this set.
            if (hiddenReplaceRules.contains(item)) {
                vh.checkReplace.setVisibility(View.GONE);
            } else if (preventEnabled && (!item.getRule().isRootRequired() || rootReplaceEnabled) && isChecked) {
                hiddenReplaceRules.remove(item);
                vh.checkReplace.setVisibility(View.VISIBLE);
                // For example, a rule saved with notReplace false shows the replace box ticked
                // even when replaceRules is empty.
                vh.checkReplace.setChecked(replaceRules.contains(item) || !item.getRule().isNotReplace());
            } else {
                vh.checkReplace.setVisibility(View.GONE);
                hiddenReplaceRules.add(item);
            }

            vh.checkReplace.setOnClickListener(v -> {
                final boolean c = ((AppCompatCheckBox) v).isChecked();
                if (c) {
                    replaceRules.add(item);
                } else {
                    replaceRules.remove(item);
                }
                // The stored flag is the inverse of the box: ticking replace saves notReplace as
                // false.
                item.getRule().setNotReplace(!c);
                RuleManager.saveRuleAsync(item.getRule(), r-> {});
            });

            vh.checkClean.setVisibility(View.VISIBLE);

            // Rules in this set were found to have no caution text. They skip the check below
            // on later binds.
            if (noCautionRules.contains(item)) {
                vh.carefullyText.setVisibility(View.GONE);
            } else {
                if (item.getRule().isCarefullyClean() || item.getRule().isCarefullyReplace()) {
                    noCautionRules.remove(item);
                    // The outer test ensures at least one caution flag is true. One of the three
                    // branches below always matches, so text never stays 0 when it reaches
                    // setText.
                    int text = 0;
                    if (item.getRule().isCarefullyReplace() && item.getRule().isCarefullyClean()) {
                        text = R.string.carefully_both;
                    } else if (item.getRule().isCarefullyClean() && !item.getRule().isCarefullyReplace()) {
                        text = R.string.carefully_clean;
                    } else if (item.getRule().isCarefullyReplace() && !item.getRule().isCarefullyClean()) {
                        text = R.string.carefully_replace;
                    }
                    vh.carefullyText.setText(text);
                    vh.carefullyText.setVisibility(View.VISIBLE);
                } else {
                    vh.carefullyText.setVisibility(View.GONE);
                    noCautionRules.add(item);

                }
            }
        } else {
            // In selection mode the row shows only the card content, with no checkboxes or caution
            // text.
            if (vh.carefullyText.getVisibility() == View.VISIBLE) {
                vh.carefullyText.setVisibility(View.GONE);
            }
            vh.checkClean.setVisibility(View.GONE);
            vh.checkReplace.setVisibility(View.GONE);
        }

        vh.card.setOnClickListener(v -> {
            // Taps on the card are ignored while the panel reports isContentShown().
            if (vh.stub instanceof RevealLayout) {
                if (((RevealLayout) vh.stub).isContentShown()) {
                    return;
                }
            }
            if (clickListener != null) {
                // pos is the position captured at bind time, not re-read at click time.
                clickListener.onItemClick(item, pos);
            }
        });

        // A LongClickListener takes over the long press entirely; otherwise the press is refused
        // (returns false) while any panel is open or any single-item clean is pending.
        vh.card.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                return longClickListener.onItemLongClick(item, pos);
            } else {
                if (gutsShownIds != null && !gutsShownIds.isEmpty()) {
                    return false;
                }

                if (pendingIds != null && !pendingIds.isEmpty()) {
                    return false;
                }

                final RevealLayout reveal;

                // Inflate the stub on first use, or rebind its views when it belongs to another position
                if (vh.stub instanceof ViewStub || vh.stub.getTag() == null || !vh.stub.getTag().equals(pos)) {
                    logger.d("Inflate Reveal");
                    if (vh.stub instanceof ViewStub) {
                        vh.stub = ((ViewStub) vh.stub).inflate();
                        // A new RevealLayout shows its content; the panel opens through showGuts.
                        ((RevealLayout) vh.stub).setContentShown(false);
                    }
                    // The position tag tells a rebind, a later long press and the clean result
                    // which position this panel was set up for.
                    vh.stub.setTag(pos);
                    reveal = ((RevealLayout) vh.stub);
                    // Panel views are looked up again whenever the panel is newly inflated or was
                    // set up for another position.
                    vh.btnCancel = reveal.findViewById(R.id.button_cancel);
                    vh.btnOk = reveal.findViewById(R.id.button_ok);
                    vh.layoutGuts = reveal.findViewById(R.id.layout_guts);
                    vh.progressBar = reveal.findViewById(R.id.progressBar);
                    vh.appIcon = reveal.findViewById(R.id.app_icon);
                    vh.pkgNameText = reveal.findViewById(R.id.pkgname);
                    vh.switchGut = reveal.findViewById(R.id.switch_gut);
                } else {
                    logger.d("Already inflated, just cast");
                    reveal = (RevealLayout) vh.stub;
                }
                // Reset the panel to show its buttons, since an earlier clean may have left the
                // progress bar showing.
                vh.progressBar.setVisibility(View.GONE);
                vh.layoutGuts.setVisibility(View.VISIBLE);
                vh.appIcon.setImageDrawable(vh.iconView.getDrawable());
                vh.pkgNameText.setText(vh.titleText.getText());
                vh.switchGut.setVisibility(preventEnabled ? View.VISIBLE : View.GONE);
                vh.switchGut.setEnabled(!item.getRule().isRootRequired() || rootReplaceEnabled);
                // The switch mirrors the row's replace box; clicking it performs a click on that
                // box, so the box's own listener updates replaceRules and saves the rule.
                vh.switchGut.setChecked(vh.checkReplace.isChecked());
                vh.switchGut.setOnClickListener(v1 -> vh.checkReplace.performClick());
                logger.d("isShown:" + reveal.isContentShown() + " visibility->" + reveal.getVisibility());
                vh.btnCancel.setOnClickListener(v1 -> showGuts(vh, pos, false));
                // The subscription is added to disposables; doFinally clears the pending position
                // on success, error or disposal.
                vh.btnOk.setOnClickListener(v1 ->
                        disposables.add(CleanHelper.clean(Collections.singletonList(item))
                                .doOnSubscribe(ticket -> {
                                    // Marking the position pending on subscribe makes
                                    // hasPendingClean true and blocks other long presses until the
                                    // stream ends.
                                    pendingIds.add(pos);
                                    vh.progressBar.setVisibility(View.VISIBLE);
                                    vh.layoutGuts.setVisibility(View.GONE);
                                    vh.progressBar.setIndeterminate(true);
                                })
                                .doFinally(() -> pendingIds.remove(pos))
                                .subscribe(r -> {
                                    final RevealLayout r1 = ((RevealLayout) vh.stub);
                                    // The result is applied only if this holder's panel is still
                                    // tagged with the same position; otherwise it is logged and
                                    // the panel is left as is.
                                    if (r1.getTag() != null && r1.getTag().equals(pos)) {
                                        r1.hide(new GutsAnimationEnd(this, item, pos));
                                    } else {
                                        logger.e("Wrong TAG!!!");
                                    }

                                }, err -> {
                                    // On failure the buttons come back so the user can retry or
                                    // cancel; pendingIds is still cleared by doFinally.
                                    logger.e("clean", err);
                                    vh.progressBar.setVisibility(View.GONE);
                                    vh.layoutGuts.setVisibility(View.VISIBLE);
                                })));
                if (!reveal.isContentShown()) {
                    // Posting runs showGuts on a later message of the panel's queue rather than
                    // inside the long-click callback.
                    reveal.post(() -> showGuts(vh, pos, true));
                }
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });

    }

    public boolean hasPendingClean() {
        // True from the moment a single-item clean is subscribed until its stream succeeds, fails
        // or is disposed.
        return pendingIds != null && !pendingIds.isEmpty();
    }

    /**
     * Opens or closes the panel for pos and keeps gutsShownIds and the GutsListener in step.
     * Opening reveals the panel and makes the main layout INVISIBLE, so it keeps its space in the
     * card. Closing shows the main layout at once, while the panel is only set to GONE once its
     * hide animation ends.
     */
    private void showGuts(ViewHolder vh, int pos, boolean show) {
        logger.d("showGuts -> " + show);
        if (show) {
            if (vh.stub.getVisibility() != View.VISIBLE) {
                vh.stub.setVisibility(View.VISIBLE);
            }
            ((RevealLayout) vh.stub).show();
            vh.layoutMain.setVisibility(View.INVISIBLE);
            gutsShownIds.add(pos);
            GutsListener listener = this.gutsListener;
            if (listener != null) {
                listener.onGutsShown();
            }
        } else {
            ((RevealLayout) vh.stub).hide(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the panel only here lets the hide animation play before the view is
                    // removed from layout.
                    vh.stub.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            vh.layoutMain.setVisibility(View.VISIBLE);
            gutsShownIds.remove(pos);
            GutsListener listener = this.gutsListener;
            if (listener != null) {
                listener.onGutsHidden();
            }
        }
    }

    public void setGutsListener(GutsListener gutsListener) {
        this.gutsListener = gutsListener;
    }

    /**
     * stub starts as the ViewStub from the layout and is replaced by the inflated RevealLayout on
     * the first long press. The panel fields stay null until then.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View layoutMain;
        CardView card;
        AppCompatCheckBox checkClean;
        AppCompatCheckBox checkReplace;
        ImageView iconView;
        TextView titleText;
        TextView pathText;
        TextView sizeText;
        TextView carefullyText;
        View layoutGuts;
        View stub;
        Button btnCancel;
        Button btnOk;
        MaterialProgressBar progressBar;
        ImageView appIcon;
        TextView pkgNameText;
        SwitchCompat switchGut;

        ViewHolder(View root) {
            super(root);
            card = root.findViewById(R.id.card);
            checkClean = root.findViewById(R.id.button_will_clean);
            checkReplace = root.findViewById(R.id.check_replace);
            iconView = root.findViewById(R.id.icon);
            titleText = root.findViewById(R.id.text_title);
            pathText = root.findViewById(R.id.text_path);
            LinearLayout linearLayout = root.findViewById(R.id.linearLayout);
            sizeText = root.findViewById(R.id.text_size);
            carefullyText = root.findViewById(R.id.text_carefully);
            stub = root.findViewById(R.id.stub);
            layoutMain = root.findViewById(R.id.layout_main);
        }
    }

    /**
     * onSelected and onDeselected are called from the clean checkbox's click listener.
     */
    public interface SelectionListener {
        void onSelected(ScannedRule rule);
        void onDeselected(ScannedRule rule);
        void onAction(ScannedRule rule);
    }

    public interface ClickListener {
        void onItemClick(ScannedRule rule, int index);
    }

    public interface LongClickListener {
        /**
         * The returned value is passed back as the card's long-click result.
         */
        boolean onItemLongClick(ScannedRule rule, int index);
    }

    /**
     * Called each time a panel is opened or closed, including when a rebind closes a panel left
     * open on a recycled holder.
     */
    public interface GutsListener {
        void onGutsShown();
        void onGutsHidden();
    }
}
