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

import com.taotao.cleaner.R;

import g.a.c0.a;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kh.android.dir.Dir;
import kh.android.dir.rules.RuleDetailActivity;
import kh.android.dir.rules.RuleStore;
import kh.android.dir.rules.ScannedRule;
import kh.android.dir.util.CleanHelper;
import kh.android.dir.util.Prefs;
import kh.android.dir.ui.widgets.IconLoader;

import me.yugy.github.reveallayout.RevealLayout;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ScanResultAdapter extends i.a.a.c_2<ScannedRule, ScanResultAdapter.ViewHolder> {
    final e.c.a.e_2 logger = e.c.a.f_2.c("ScanResultViewBinder").a();

    private IconLoader iconLoader;
    private LabelCache labelCache;

    SelectionListener selectionListener;
    GutsListener gutsListener;
    private ClickListener clickListener;
    private LongClickListener longClickListener;

    Set<Integer> gutsShownIds = new HashSet<>(0);
    // Positions whose single-item clean is still running
    private Set<Integer> pendingIds = new HashSet<>(0);
    private a disposables = new a();

    private HashSet<Integer> checkedIds = new HashSet<>(0);
    private HashSet<Integer> replaceIds = new HashSet<>(0);
    // Positions whose replace checkbox is known to be hidden
    private HashSet<Integer> hiddenCheckIds = new HashSet<>(0);
    private HashSet<Integer> carefullyShownIds = new HashSet<>(0);

    private final boolean preventEnabled;
    private boolean rootReplaceEnabled;
    private Context context;

    private boolean selectionMode = false;

    private int themeRes = R.style.ScanResultDark;

    public ScanResultAdapter(Context context) {
        iconLoader = new IconLoader(Dir.iconCache);
        labelCache = new LabelCache();
        this.context = context;
        preventEnabled = Prefs.isPreventEnable();
        clickListener = (rule, position) ->
                this.context.startActivity(new Intent(context, RuleDetailActivity.class)
                        .putExtra(RuleDetailActivity.EXTRA_RULE, rule.getRule()));
        rootReplaceEnabled = Prefs.isRootReplaceEnable();
    }

    public Set<Integer> getGutsShownIds() {
        return gutsShownIds;
    }

    @Override
    public ViewHolder a(LayoutInflater inflater, ViewGroup parent) {
        Context contextThemeWrapper = new ContextThemeWrapper(context, themeRes);
        LayoutInflater localInflater = LayoutInflater.from(contextThemeWrapper);
        View root = localInflater.inflate(R.layout.item_material, parent, false);
        return new ViewHolder(root);
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public void a(ViewHolder vh, ScannedRule item) {
        // The adapter position is captured once here. Every set below and every listener set up in
        // this bind keys its state by this position, not by the item, so the state stays with the
        // slot.
        final int pos = vh.f();

        // A recycled holder may still show the guts of another item
        if (vh.stub instanceof RevealLayout) {
            final RevealLayout reveal = ((RevealLayout) vh.stub);
            if (reveal.getVisibility() == View.VISIBLE || reveal.a()) {
                reveal.setContentShown(false);
                reveal.setVisibility(View.GONE);
                vh.layoutMain.setVisibility(View.VISIBLE);
                gutsShownIds.remove(pos);
                GutsListener listener = this.gutsListener;
                if (listener != null) {
                    listener.onGutsHidden();
                }
            }
        }

        vh.titleText.setText(item.getRule().getTitle());
        vh.pathText.setText(item.getRule().getPath());

        iconLoader.load(item.getRule().getIconSource(), vh.iconView::setImageDrawable);

        if (!selectionMode) {
            labelCache.load(item, vh.sizeText::setText);

            // An item starts checked if it was ticked in this session or is persisted as checked
            // on the rule.
            final boolean isChecked = checkedIds.contains(pos) || item.getRule().isCleanChecked();
            vh.checkClean.setChecked(isChecked);
            vh.checkClean.setOnClickListener(v -> {
                final boolean c = ((AppCompatCheckBox) v).isChecked();
                if (c) {
                    checkedIds.add(pos);
                } else {
                    checkedIds.remove(pos);
                }
                if (selectionListener != null) {
                    if (c) {
                        selectionListener.onSelected(item);
                    } else {
                        selectionListener.onDeselected(item);
                    }
                }
                // The replace box is offered only when prevention is on and clean is checked. The
                // rule must also either not need root, or root replace must be enabled.
                if (preventEnabled && c && (!item.getRule().isRootRequired() || rootReplaceEnabled)) {
                    vh.checkReplace.setVisibility(View.VISIBLE);
                    hiddenCheckIds.remove(pos);
                } else {
                    vh.checkReplace.setVisibility(View.GONE);
                    hiddenCheckIds.add(pos);
                }
                item.getRule().setCleanChecked(c);
                // Every toggle is persisted right away. The save callback is deliberately empty.
                RuleStore.save(item.getRule(), r-> {});
            });

            // Once a position is recorded as hidden, it stays hidden on rebind. Only ticking the
            // clean box removes it from this set.
            if (hiddenCheckIds.contains(pos)) {
                vh.checkReplace.setVisibility(View.GONE);
            } else if (preventEnabled && (!item.getRule().isRootRequired() || rootReplaceEnabled) && isChecked) {
                hiddenCheckIds.remove(pos);
                vh.checkReplace.setVisibility(View.VISIBLE);
                // The box is ticked if ticked this session, or unless the rule has replace
                // disabled.
                vh.checkReplace.setChecked(replaceIds.contains(pos) || !item.getRule().isReplaceDisabled());
            } else {
                vh.checkReplace.setVisibility(View.GONE);
                hiddenCheckIds.add(pos);
            }

            vh.checkReplace.setOnClickListener(v -> {
                final boolean c = ((AppCompatCheckBox) v).isChecked();
                if (c) {
                    replaceIds.add(pos);
                } else {
                    replaceIds.remove(pos);
                }
                // The replace choice is stored inverted as "replace disabled" on the rule.
                item.getRule().setReplaceDisabled(!c);
                RuleStore.save(item.getRule(), r-> {});
            });

            vh.checkClean.setVisibility(View.VISIBLE);

            // Positions in this set were found to have no caution text. They skip the check below
            // on later binds.
            if (carefullyShownIds.contains(pos)) {
                vh.carefullyText.setVisibility(View.GONE);
            } else {
                if (item.getRule().isCarefulClean() || item.getRule().isCarefulReplace()) {
                    carefullyShownIds.remove(pos);
                    // The value 0 is never used here, because at least one of the two caution
                    // flags is set in this branch.
                    int text = 0;
                    if (item.getRule().isCarefulReplace() && item.getRule().isCarefulClean()) {
                        text = R.string.carefully_both;
                    } else if (item.getRule().isCarefulClean() && !item.getRule().isCarefulReplace()) {
                        text = R.string.carefully_clean;
                    } else if (item.getRule().isCarefulReplace() && !item.getRule().isCarefulClean()) {
                        text = R.string.carefully_replace;
                    }
                    vh.carefullyText.setText(text);
                    vh.carefullyText.setVisibility(View.VISIBLE);
                } else {
                    vh.carefullyText.setVisibility(View.GONE);
                    carefullyShownIds.add(pos);

                }
            }
        } else {
            // Selection mode hides the checkboxes and the caution text for every item, without
            // touching the sets.
            if (vh.carefullyText.getVisibility() == View.VISIBLE) {
                vh.carefullyText.setVisibility(View.GONE);
            }
            vh.checkClean.setVisibility(View.GONE);
            vh.checkReplace.setVisibility(View.GONE);
        }

        vh.card.setOnClickListener(v -> {
            // Taps on the card are ignored while the panel's a() reports true.
            if (vh.stub instanceof RevealLayout) {
                if (((RevealLayout) vh.stub).a()) {
                    return;
                }
            }
            if (clickListener != null) {
                clickListener.onItemClick(item, pos);
            }
        });

        vh.card.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                return longClickListener.onItemLongClick(item, pos);
            } else {
                // A long press does nothing while any panel is open or any single-item clean is
                // still running. This keeps at most one panel and one pending clean at a time.
                if (gutsShownIds != null && !gutsShownIds.isEmpty()) {
                    return false;
                }

                if (pendingIds != null && !pendingIds.isEmpty()) {
                    return false;
                }

                final RevealLayout reveal;

                // Inflate the stub on first use, or rebind its views when it belongs to another position
                if (vh.stub instanceof ViewStub || vh.stub.getTag() == null || !vh.stub.getTag().equals(pos)) {
                    logger.a("Inflate Reveal");
                    if (vh.stub instanceof ViewStub) {
                        vh.stub = ((ViewStub) vh.stub).inflate();
                    }
                    vh.stub.setTag(pos);
                    reveal = ((RevealLayout) vh.stub);
                    vh.btnCancel = reveal.findViewById(R.id.button_cancel);
                    vh.btnOk = reveal.findViewById(R.id.button_ok);
                    vh.layoutGuts = reveal.findViewById(R.id.layout_guts);
                    vh.progressBar = reveal.findViewById(R.id.progressBar);
                    vh.appIcon = reveal.findViewById(R.id.app_icon);
                    vh.pkgNameText = reveal.findViewById(R.id.pkgname);
                    vh.switchGut = reveal.findViewById(R.id.switch_gut);
                } else {
                    logger.a("Already inflated, just cast");
                    reveal = (RevealLayout) vh.stub;
                }
                // The panel is reset each time it opens, because a previous clean may have left
                // the progress bar showing.
                vh.progressBar.setVisibility(View.GONE);
                vh.layoutGuts.setVisibility(View.VISIBLE);
                vh.appIcon.setImageDrawable(vh.iconView.getDrawable());
                vh.pkgNameText.setText(vh.titleText.getText());
                vh.switchGut.setVisibility(preventEnabled ? View.VISIBLE : View.GONE);
                vh.switchGut.setEnabled(!item.getRule().isRootRequired() || rootReplaceEnabled);
                // The switch mirrors the replace checkbox. Clicks are forwarded to the checkbox so
                // both go through the same save path.
                vh.switchGut.setChecked(vh.checkReplace.isChecked());
                vh.switchGut.setOnClickListener(v1 -> vh.checkReplace.performClick());
                logger.a("isShown:" + Boolean.valueOf(reveal.a()) + " visibility->" + reveal.getVisibility());
                vh.btnCancel.setOnClickListener(v1 -> showGuts(vh, pos, false));
                // The subscription is kept in disposables. The position is marked pending as the
                // clean starts and unmarked when it finishes, whether it succeeds or fails.
                vh.btnOk.setOnClickListener(v1 ->
                        disposables.c(CleanHelper.clean(Collections.singletonList(item))
                                .a(ticket -> {
                                    pendingIds.add(pos);
                                    vh.progressBar.setVisibility(View.VISIBLE);
                                    vh.layoutGuts.setVisibility(View.GONE);
                                    vh.progressBar.setIndeterminate(true);
                                })
                                .b(() -> pendingIds.remove(pos))
                                .a(r -> {
                                    // By the time the clean ends, the holder may be bound to
                                    // another position. The closing animation runs only if the tag
                                    // still matches.
                                    final RevealLayout r1 = ((RevealLayout) vh.stub);
                                    if (r1.getTag() != null && r1.getTag().equals(pos)) {
                                        r1.a(new GutsAnimationEnd(this, item, pos));
                                    } else {
                                        logger.b("Wrong TAG!!!");
                                    }

                                }, err -> {
                                    // On failure, the panel controls come back so the user can
                                    // retry or cancel.
                                    logger.b("clean", err);
                                    vh.progressBar.setVisibility(View.GONE);
                                    vh.layoutGuts.setVisibility(View.VISIBLE);
                                })));
                if (!reveal.a()) {
                    // Opening is posted to the view's queue rather than run inline.
                    reveal.post(() -> showGuts(vh, pos, true));
                }
                return true;
            }
        });

    }

    public boolean hasPendingClean() {
        return pendingIds != null && !pendingIds.isEmpty();
    }

    /**
     * Shows or hides the action panel for one holder, and keeps gutsShownIds and the listener in
     * step. On hide, the main layout returns at once, and the stub is set to GONE only when the
     * animation ends.
     */
    private void showGuts(ViewHolder vh, int pos, boolean show) {
        logger.a("showGuts -> " + show);
        if (show) {
            if (vh.stub.getVisibility() != View.VISIBLE) {
                vh.stub.setVisibility(View.VISIBLE);
            }
            ((RevealLayout) vh.stub).b();
            // Using INVISIBLE rather than GONE keeps the main layout's space, so the card keeps
            // its size under the panel.
            vh.layoutMain.setVisibility(View.INVISIBLE);
            gutsShownIds.add(pos);
            GutsListener listener = this.gutsListener;
            if (listener != null) {
                listener.onGutsShown();
            }
        } else {
            ((RevealLayout) vh.stub).a(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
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

    public interface SelectionListener {
        void onSelected(ScannedRule rule);
        void onDeselected(ScannedRule rule);
        void onAction(ScannedRule rule);
    }

    public interface ClickListener {
        void onItemClick(ScannedRule rule, int index);
    }

    public interface LongClickListener {
        boolean onItemLongClick(ScannedRule rule, int index);
    }

    public interface GutsListener {
        void onGutsShown();
        void onGutsHidden();
    }
}
