/*
 * Shows the result of a storage scan as a swipeable, groupable list and passes the rules picked
 * for cleaning to a delete page. When it has no initial list, the fragment is itself the source of
 * a Flowable: subscribe() runs on an io thread, reads rules from the database (syncing sources
 * first when there are none), scans each rule and emits (percent, null) progress pairs, then a
 * final (100, results) pair. The main-thread subscriber drives the progress bar and, on the final
 * pair, calls showResults() and re-applies the saved sort. The shared items list holds ScannedRule
 * rows plus the RuleCategory or CategoryEntry headers that sort() inserts. Swipe, action and
 * selection callbacks edit that list and keep totalSize, the selected byte count, in step before
 * updateSizeText() redraws the summary.
 */
package kh.android.dir.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.taotao.cleaner.R;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kh.android.dir.Dir;
import kh.android.dir.binding.CleanBinding;
import kh.android.dir.database.DirDatabase;
import kh.android.dir.drawer.adapter.AppIconAdapter;
import kh.android.dir.drawer.adapter.ModeAdapter;
import kh.android.dir.dialog.BackHandler;
import kh.android.dir.main.ErrorListener;
import kh.android.dir.main.MainHost;
import kh.android.dir.rules.LocalFileScanner;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.ScannedRule;
import kh.android.dir.rules.category.CategoryEntry;
import kh.android.dir.rules.category.RuleCategory;
import kh.android.dir.rules.source.RuleSource;
import kh.android.dir.rules.sync.SourceSyncer;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.widgets.BottomInsetDecoration;
import kh.android.dir.ui.widgets.ViewFlags;
import kh.android.dir.util.ActivityUtils;
import kh.android.dir.util.FabAnimations;
import kh.android.dir.util.FileSizeFormatter;
import kh.android.dir.util.Prefs;
import kh.android.dir.util.StringUtils;

import me.drakeet.multitype.MultiTypeAdapter;
import me.yugy.github.reveallayout.RevealLayout;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Serves as its own scan emitter through FlowableOnSubscribe, as the back handler for its host,
 * and as the click listener for the FAB and the scrim; errors it receives are forwarded to a
 * parent fragment when that parent is an ErrorListener.
 */
@SuppressLint("RestrictedApi")
public class ScanFragment extends Fragment implements FlowableOnSubscribe<Pair<Integer, List<ScannedRule>>>, ErrorListener, BackHandler, View.OnClickListener {

    /**
     * Bundle key for the pre-scanned list; the class-name prefix keeps it apart from other
     * argument keys.
     */
    private final static String EXTRA_SCAN_LIST = ScanFragment.class.getName() + ".EXTRA_PER_SCAN_LIST";
    private final Logger logger = XLog.tag("ScanFragment").build();
    private AppCompatImageView iconView;
    private TextView messageText;
    private TextView foundText;
    private TextView actionText;
    private MaterialProgressBar progressBar;
    private ViewGroup resultsContainer;
    private ViewGroup overlay;
    private RevealLayout revealLayout;
    private ViewGroup confirmPanel;
    private View confirmScrim;
    private ViewGroup transitionRoot;
    private FloatingActionButton fab;
    private FloatingActionButton backButton;
    /**
     * Read from the arguments in onCreate; when it is non-empty, onCreateView shows it directly
     * and no scan runs.
     */
    private ArrayList<ScannedRule> initialList;
    /**
     * Backing list of the MultiTypeAdapter, mixing ScannedRule rows with RuleCategory or
     * CategoryEntry headers; it is rebuilt in onCreateView and reordered by sort().
     */
    private ArrayList<Object> items;
    private MultiTypeAdapter adapter;
    private View emptyView;
    private RecyclerView recyclerView;
    /**
     * Also registered as the row binder for ScannedRule; it tracks which rows show their guts view
     * and whether a clean is pending.
     */
    private ScanResultAdapter selectionController;
    /**
     * Child fragment placed in the reveal container by showDeletePage(); while it is non-null it
     * must be removed before a new one is added and when the view is torn down.
     */
    private DeleteFragment revealFragment;
    /**
     * Holds the scan subscriber and the database-update subscriptions; it is replaced on every
     * onCreateView and disposed in onDestroyView.
     */
    private CompositeDisposable disposables;
    /**
     * Inflated transitions keyed by resource id, so each one is inflated at most once per fragment
     * instance.
     */
    private SparseArray<Transition> transitionCache = new SparseArray<>();
    /**
     * Sum of the sizes of rules marked willClean; formatTotal() recomputes it as a side effect.
     */
    private long selectedSize = 0;
    /**
     * Despite its name, this holds the bytes selected for cleaning: showResults adds only
     * willClean rules, onSelected and onDeselected adjust it, and formatSize() prints it.
     */
    private long totalSize = 0;
    /**
     * Decides whether refreshPadding() reserves the theme's actionBarSize at the top of the
     * results container.
     */
    private boolean hasActionBar = true;
    /**
     * Zero means unset; refreshBackgroundColor() then falls back to colorPrimaryDark.
     */
    private int backgroundColor = 0;

    /**
     * Swiping left or right ignores a row, and dragging is off because the drag flags are 0 and
     * onMove returns false. Swiping a rule ignores that rule; swiping a header ignores the rules
     * of its group.
     */
    private ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT
            | ItemTouchHelper.RIGHT) {

        // Marks each rule ignored and takes the selected ones out of totalSize. The guard skips
        // the subtraction rather than clamping: with totalSize 100 and a selected rule of 150,
        // totalSize stays 100. The rules are then written back through the DAO on the io
        // scheduler, and the subscription is kept in disposables so teardown stops it.
        private void ignoreItems(ScannedRule... scannedRule) {
            for (ScannedRule s : scannedRule) {
                if (s.getRule().isWillClean()) {
                    if (totalSize >= s.getTotalSize()) {
                        totalSize -= s.getTotalSize();
                    }
                }
                s.getRule().setIgnore(true);
            }
            disposables.add(Observable.create(emitter -> {
                DirDatabase.getInstance().getRuleDao().updateRules(Stream
                        .of(scannedRule)
                        .map(ScannedRule::getRule)
                        .collect(Collectors.toList())
                        .toArray(new Rule[0]));
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            o -> {
                            }
                            , e -> logger.e("Unable to ignore", e)));
        }


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Reordering is not supported, so no move is ever accepted.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter position indexes items directly, because items is the adapter's own
            // list.
            int index = viewHolder.getAdapterPosition();
            Object removedObj = items.get(index);
            logger.d("Total:" + items.size());
            // For a single rule, only its row is removed, and its header goes too if it was the
            // last rule of its group.
            if (removedObj instanceof ScannedRule) {
                ignoreItems((ScannedRule) removedObj);
                items.remove(index);
                adapter.notifyItemRemoved(index);
                // When only headers are left, the screen closes through the activity's back
                // handling instead of showing a list with no rules.
                boolean onlyCategoryLeft = true;
                for (Object item : items) {
                    if (item instanceof ScannedRule) {
                        onlyCategoryLeft = false;
                        break;
                    }
                }
                if (onlyCategoryLeft) {
                    getActivity().onBackPressed();
                    return;
                }
                // processDelete() runs after the row is removed, so it can see whether any rule of
                // the same group remains.
                processDelete((ScannedRule) removedObj);
                updateSizeText();
                Snackbar.make(recyclerView, getString(R.string.ignore_tip_signal_case), Snackbar.LENGTH_SHORT).show();
                return;
            }
            // When a header is swiped, endIndex ends at the last matching rule found from the
            // header downwards, and childCount counts the header plus those rules. Example: a
            // header at 3 with matching rules at 4 and 5 gives endIndex 5 and childCount 3.
            int startIndex = index, endIndex = index;
            int childCount = 1;
            List<ScannedRule> removedItems = new ArrayList<>(10);
            // Grouping applies only when the stored sort order matches the header type, 1 for mode
            // headers and 2 for app headers; otherwise only the header itself is removed.
            if (removedObj instanceof RuleCategory && getSortOrder() == 1) {
                RuleCategory removedModeCategory = (RuleCategory) removedObj;
                for (int i = startIndex; i < items.size(); i++) {
                    Object obj = items.get(i);
                    logger.d("Find -> " + i + ":" + obj);
                    if (obj instanceof ScannedRule) {
                        if (((ScannedRule) obj).getRule().getMode() == removedModeCategory.mode) {
                            logger.d("Matches");
                            endIndex = i;
                            childCount++;
                        }
                    }
                }
            } else if (removedObj instanceof CategoryEntry && getSortOrder() == 2) {
                CategoryEntry removedAppCategory = (CategoryEntry) removedObj;
                for (int i = startIndex; i < items.size(); i++) {
                    Object obj = items.get(i);
                    if (obj instanceof ScannedRule) {
                        // A header claims the rules of the group sort() put under it.
                        if (appGroup(((ScannedRule) obj).getRule()).equals(removedAppCategory.name)) {
                            endIndex = i;
                            childCount++;
                        }
                    }
                }
            }
            logger.d(startIndex + ";" + endIndex);
            logger.d("itemCount: " + childCount);
            // The adapter is notified before items changes; the loop below covers indexes
            // startIndex to endIndex of the copy.
            adapter.notifyItemRangeRemoved(startIndex, childCount);

            // Entries are removed by object, read from a copy, so the shifting indexes in items do
            // not change which entries the loop visits.
            List<Object> itemsDelete = (List<Object>) items.clone();
            for (int i = startIndex; i <= endIndex; i++) {
                Object removedObjItem = itemsDelete.get(i);
                logger.d("Remove -> " + i + ":" + removedObjItem);
                if (removedObjItem instanceof ScannedRule) {
                    removedItems.add((ScannedRule) removedObjItem);
                }
                items.remove(removedObjItem);
            }
            // The rules under the header are ignored and written to the database in one update.
            ignoreItems(removedItems.toArray(new ScannedRule[0]));
            // Ignoring the last group empties the list, which closes the screen the same way as in
            // the single-rule case.
            if (items.size() <= 0) {
                getActivity().onBackPressed();
                return;
            }

            updateSizeText();
            // childCount includes the header, so one is subtracted to report only the rules.
            Snackbar.make(recyclerView, getString(R.string.ignore_tip, String.valueOf(childCount - 1)), Snackbar.LENGTH_SHORT).show();

        }
    };

    /**
     * 隐藏底部确认窗口
     */
    private void hideConfirmPanel() {
        // Acts only while the panel is shown. The FAB takes the list's visibility, so it stays
        // hidden if the list was hidden for the delete page.
        if (confirmPanel.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(transitionRoot, getTransition(R.transition.delete_hide_confirm));
            confirmPanel.setVisibility(View.GONE);
            confirmScrim.setVisibility(View.GONE);
            fab.setVisibility(recyclerView.getVisibility());
        }
    }

    /**
     * 显示底部确认窗口
     */
    private void showConfirmPanel() {
        // adapter is created in onCreateView, so nothing happens before the view exists.
        if (adapter == null) {
            return;
        }
        // Collects the rules marked willClean in list order; this is the list the delete page
        // receives.
        ArrayList<ScannedRule> willClean = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof ScannedRule) {
                if (((ScannedRule) item).getRule().isWillClean()) {
                    willClean.add(((ScannedRule) item));
                }
            }
        }
        logger.d("Will clean:" + willClean);

        // We've selected nothing to clean, make the FAB shake.
        if (willClean.size() == 0) {
            if (fab != null) {
                // Shakes the FAB sideways with shrinking pixel offsets over 300 ms; the FAB is
                // disabled while the shake runs, so repeated taps cannot stack animations.
                ObjectAnimator animator = ObjectAnimator.ofFloat(fab, "translationX",
                        0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                        .setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        fab.setEnabled(false);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fab.setEnabled(true);
                    }
                });
                animator.start();
            }
            return;
        }

        // From Lollipop on, the bottom confirm panel and scrim animate in and the FAB hides; older
        // versions ask in an AlertDialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionManager.beginDelayedTransition(transitionRoot, getTransition(R.transition.delete_show_confirm));
            fab.setVisibility(View.INVISIBLE);
            confirmPanel.setVisibility(View.VISIBLE);
            confirmScrim.setVisibility(View.VISIBLE);
            // The confirm button's listener captures this call's willClean list, so each showing
            // rebinds it to the current selection.
            getView().findViewById(R.id.delete_confirmed)
                    .setOnClickListener(view -> showDeletePage(willClean));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.alert_delete_message);
            builder.setTitle(R.string.alert_will_clean);
            // Not cancelable, so only the two buttons close it.
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (fab != null) {
                        fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                            @Override
                            public void onHidden(FloatingActionButton fab) {
                                super.onHidden(fab);
                                fab.setVisibility(View.INVISIBLE);

                            }
                        });
                    }
                    showDeletePage(willClean);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // The positive button is looked up after show(), because the dialog builds its buttons
            // when it is shown.
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setTextColor(Color.RED);
        }
    }

    /**
     * Runs on the scan thread; it reads a snapshot of the stored rules and logs how long the query
     * took.
     */
    private List<Rule> queryRules() {
        long startQueryTime = System.currentTimeMillis();
        List<Rule> rules = DirDatabase.getInstance().getRuleDao().getRulesSnapshot();
        logger.d("Query took " + (System.currentTimeMillis() - startQueryTime) + " ms.");
        return rules;
    }

    /**
     * Refresh the top padding of the result container.
     *
     */
    private void refreshPadding() {
        // Called from onCreateView after the views are bound; the null check covers any call made
        // before that.
        if (resultsContainer == null) {
            logger.w("refreshPadding -> main ViewGroup is null");
            return;
        }
        int paddingTop = 0;
        if (hasActionBar) {
            // actionBarSize
            TypedValue typedValue = new TypedValue();
            // Resolves the theme's actionBarSize and converts it to pixels for the current
            // display; if the attribute is missing, the padding stays 0.
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                paddingTop = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            } else {
                paddingTop = 0;
            }
        }
        resultsContainer.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * Reset the scan view, show the empty text view.
     *
     */
    private void resetScanView() {
        // Puts the screen back in its scanning state: results hidden, progress area shown, FAB
        // hidden and the summary text refreshed.
        if (resultsContainer != null) {
            resultsContainer.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (actionText != null) {
            actionText.setText(R.string.action_scan);
        }
        if (fab != null) {
            fab.setVisibility(View.GONE);
        }
        // updateSizeText recomputes selectedSize through formatTotal, so this reset holds only
        // until that call.
        selectedSize = 0;
        updateSizeText();
    }

    /**
     * 更新底部文字提示中的大小文本
     */
    private void updateSizeText() {
        logger.d("updateSize -> " + totalSize);
        // The string gets two arguments: the size of all rule rows from formatTotal() and the
        // selected size from formatSize(). The resource text is parsed as HTML before it is shown.
        foundText.setText(Html.fromHtml(getString(R.string.progress_scan_found, formatTotal(items), formatSize())));
    }

    /**
     * Dispose all RxJava disposables.
     *
     */
    private void disposeSubscriptions() {
        // Disposing the composite also cancels the scan subscriber's subscription. The field is
        // then nulled so onCreateView builds a fresh CompositeDisposable, since a disposed one
        // disposes anything added to it at once.
        if (disposables != null && !disposables.isDisposed()) {
            logger.d("Disposing disposables:" + disposables.size());
            disposables.dispose();
            logger.d("Composite disposable has been disposed: " + disposables.isDisposed());
        }
        disposables = null;
    }

    private ErrorListener getScanCallback() {
        // Returns null when there is no parent fragment or the parent does not listen for errors,
        // so callers must check.
        if (!(getParentFragment() instanceof ErrorListener)) {
            return null;
        }
        return (ErrorListener) getParentFragment();
    }

    private int getSortOrder() {
        // Preference key SORT: 0 by size, 1 by mode, 2 by app; it reads 0 when never set.
        return Dir.getPrefs().getInt("SORT", 0);
    }

    /**
     * Format the total filesize, with unit.
     *
     * @return formatted size
     */
    private String formatSize() {
        // Formats totalSize, which holds the selected bytes, not the sum of every row.
        return FileSizeFormatter.formatSize(totalSize);
    }

    @Override
    public void onDestroyView() {
        logger.i("onDestroyView");
        // The delete page is a child fragment, so it is removed along with the view before the
        // subscriptions are disposed.
        if (revealFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(revealFragment);
            transaction.commit();
            revealFragment = null;
        }
        disposeSubscriptions();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The FAB opens the confirm step, and the scrim behind the confirm panel closes it.
        switch (view.getId()) {
            case R.id.fab:
                showConfirmPanel();
                break;
            case R.id.results_scrim:
                hideConfirmPanel();
                break;
        }
    }

    /**
     * Returns null when the fragment is detached or the activity does not implement MainHost, so
     * each caller checks before use.
     */
    MainHost getMainCallback() {
        // The activity no longer exists.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // The activity is not a MainHost.
        if (!(activity instanceof MainHost)) {
            return null;
        }
        return (MainHost) activity;
    }

    public void refreshBackgroundColor() {
        // Called from onViewCreated, so setDefaultColor() must run before that to affect the first
        // display, or be followed by another call here.
        int color = backgroundColor;
        if (color == 0) {
            logger.w("refreshBackgroundColor -> color is empty, use default color.");
            color = ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark);
        }
        View view = getView();
        if (view == null) {
            logger.w("refreshBackgroundColor -> View is null");
            return;
        }
        view.setBackgroundColor(color);
    }

    /**
     * The arguments carry the list so it survives when the fragment is re-created; onCreate reads
     * it back.
     */
    public static ScanFragment newInstance(ArrayList<ScannedRule> initialList) {
        ScanFragment fragment = new ScanFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_SCAN_LIST, initialList);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Transition getTransition(int resId) {
        // Returns the cached instance, so every beginDelayedTransition call with the same resource
        // reuses one Transition object.
        Transition transition = transitionCache.get(resId);
        if (transition == null) {
            transition = TransitionInflater.from(getActivity()).inflateTransition(resId);
            transitionCache.put(resId, transition);
        }
        return transition;
    }

    /**
     * Sort the list, depend on the argument `sort`.
     *
     * @param sort Sort method, one of {0,1,2}
     */
    private void sort(int sort) {
        // Strips every header, regroups or reorders the ScannedRule entries in place, and then
        // redraws the whole list. Any value other than 0, 1 or 2 only strips the headers.
        logger.d("sort -> " + sort);
        // Iterating over a copy lets headers be removed from items without a
        // ConcurrentModificationException.
        List<Object> clonedItems = (List<Object>) items.clone();
        // Remove the group title.
        for (Object obj : clonedItems) {
            if (!(obj instanceof ScannedRule)) {
                items.remove(obj);
            }
        }
        switch (sort) {
            // Sort by size, just use Java's implement.
            case 0:
                // Largest size first. Equal sizes return 0, and Collections.sort is stable, so
                // they keep their earlier order; only rules remain at this point, so the non-rule
                // branch does not occur.
                Collections.sort(items, (o1, o2) -> {
                    if (o1 instanceof ScannedRule && o2 instanceof ScannedRule) {
                        ScannedRule first = (ScannedRule) o1;
                        ScannedRule second = (ScannedRule) o2;
                        return ((first.getTotalSize() > second.getTotalSize()) ? -1 :
                                ((second.getTotalSize() > first.getTotalSize()) ? 1 : 0));
                    } else {
                        return 0;
                    }
                });
                break;

            // Sort by category (mode)
            case 1:
                // Groups rules by mode from the copy taken before the headers were removed, so
                // each group keeps its rules' previous relative order.
                Map<Integer, List<ScannedRule>> categoryMap = new HashMap<>(5);
                for (Object obj : clonedItems) {
                    if (obj instanceof ScannedRule) {
                        ScannedRule s = (ScannedRule) obj;
                        List<ScannedRule> categorizedList;
                        if (!categoryMap.containsKey(s.getRule().getMode())) {
                            categorizedList = new ArrayList<>(1);
                        } else {
                            categorizedList = categoryMap.get(s.getRule().getMode());
                            if (categorizedList == null) {
                                categorizedList = new ArrayList<>(1);
                            }
                        }
                        categorizedList.add(s);
                        categoryMap.put(s.getRule().getMode(), categorizedList);
                    }
                }
                items.clear();
                // Each group gets a RuleCategory header carrying the summed size of its rules,
                // followed by those rules; groups come in HashMap iteration order, not in size
                // order.
                for (int category : categoryMap.keySet()) {
                    List<ScannedRule> categorizedList = categoryMap.get(category);
                    long totalSize = 0;
                    for (ScannedRule s : categorizedList) {
                        totalSize += s.getTotalSize();
                    }
                    RuleCategory ruleCategory = new RuleCategory(category, totalSize);
                    items.add(ruleCategory);
                    items.addAll(categorizedList);
                }
                break;

            // Sort by packageName, need to do more work.
            case 2:
                // Groups rules by app key: the single package, _PKG_MULTIPLE for several packages,
                // or an empty string for none. This is the same key appGroup() computes, which
                // swipe and processDelete rely on to match headers.
                Map<String, ArrayList<ScannedRule>> tmpMap = new HashMap<>(50);
                for (Object obj : (List<Object>) items.clone()) {
                    // Find the ScannedRule
                    if (obj instanceof ScannedRule) {
                        ScannedRule s = (ScannedRule) obj;

                        String packageName;
                        if (s.getRule().getPackages().isEmpty()) {
                            packageName = "";
                        } else if (s.getRule().getPackages().size() <= 1) {
                            packageName = s.getRule().getPackages().get(0);
                        } else {
                            packageName = "_PKG_MULTIPLE";
                        }
                        ArrayList<ScannedRule> currentGroup;

                        // Build the HashMap which has no such key.
                        if (!tmpMap.containsKey(packageName)) {
                            currentGroup = new ArrayList<>(1);
                        } else {
                            // Get the ArrayList holding the group items.
                            currentGroup = tmpMap.get(packageName);
                            // Check if currentGroup is null.
                            if (currentGroup == null) {
                                currentGroup = new ArrayList<>(1);
                            }
                        }
                        currentGroup.add(s);
                        tmpMap.put(packageName, currentGroup);
                    }
                }
                items.clear();
                // Each group becomes a CategoryEntry header with the group key as its name, a
                // display label and the summed size, followed by its rules; groups come in HashMap
                // iteration order.
                for (String packageName : tmpMap.keySet()) {
                    CharSequence appName;
                    // The label is the installed app's label. When the lookup fails, the package
                    // name is used instead, and an empty key shows the other string.
                    if ("_PKG_MULTIPLE".equals(packageName)) {
                        appName = getString(R.string.scan_group_multi_pkg);
                    } else {
                        try {
                            appName = Dir.getContext().getPackageManager().getApplicationLabel(
                                    Dir.getContext().getPackageManager().getApplicationInfo(packageName, 0));
                        } catch (PackageManager.NameNotFoundException e) {
                            if (!StringUtils.isEmpty(packageName)) {
                                appName = packageName;
                            } else {
                                appName = Dir.getContext().getString(R.string.other);
                            }
                        }
                    }
                    long size = 0;
                    for (ScannedRule s : tmpMap.get(packageName)) {
                        size += s.getTotalSize();
                    }
                    items.add(new CategoryEntry(packageName, appName, size));
                    items.addAll(tmpMap.get(packageName));
                }
                break;
            default:
                break;
        }
        // Headers may have been added or removed anywhere, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments initialList stays null, and onCreateView then starts a scan.
        if (getArguments() != null) {
            initialList = getArguments().getParcelableArrayList(EXTRA_SCAN_LIST);
        }
    }

    /**
     * @return triggered or not
     */
    @Override
    public boolean handleBackPress() {
        // Consume while the delete page is shown.
        if (revealFragment != null && revealLayout.isContentShown()) {
            return true;
        }
        // Collapse the confirm list.
        if (confirmPanel != null && confirmPanel.getVisibility() == View.VISIBLE) {
            hideConfirmPanel();
            return true;
        }
        // Consume while guts views are shown.
        if (selectionController != null && selectionController.getGutsShownIds() != null
                && !selectionController.getGutsShownIds().isEmpty()) {
            return true;
        }
        // A clean still pending in the row adapter also keeps the user on this screen.
        if (selectionController != null && selectionController.hasPendingClean()) {
            return true;
        }
        // Only when none of the states above applies is the press passed to
        // ActivityUtils.handleBackPressed, and its result is returned.
        return ActivityUtils.handleBackPressed(this);
    }

    public void setDefaultColor(int defaultColor) {
        backgroundColor = defaultColor;
    }

    public void setSortOrder(int index) {
        // The order is saved before sorting, so getSortOrder(), which swipe and processDelete
        // read, matches the layout that sort() builds.
        Dir.getPrefs().edit().putInt("SORT", index).apply();
        sort(index);
    }

    public void setActionBarPadding(boolean hasActionBar) {
        // Must be set before onCreateView, where refreshPadding() reads it.
        this.hasActionBar = hasActionBar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the colour once the root view exists, because getView() returns null before this
        // point.
        refreshBackgroundColor();
    }

    private void showResults(List<ScannedRule> scannedRuleList) {
        // Hide empty view.
        if (emptyView != null) {
            // Fades the progress area to 0.3 alpha over 300 ms and then hides it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(emptyView, "alpha", 1f, 0.3f);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
            animator.start();
        }
        // If chosen rules are empty.
        if (scannedRuleList.size() == 0) {
            showError(Color.parseColor("#8BC34A"),
                    Color.WHITE,
                    getString(R.string.err_no_trash),
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_circle_black_24dp),
                    true);
            return;
        }

        // Reveals the FAB over 700 ms.
        fab.setVisibility(View.VISIBLE);
        FabAnimations.reveal(fab, 700L).start();

        // totalSize starts over and counts only rules already marked willClean; rules that are not
        // selected still appear as rows.
        totalSize = 0;
        for (int i = 0; i < scannedRuleList.size(); i++) {
            ScannedRule s = scannedRuleList.get(i);
            if (s.getRule().isWillClean()) {
                totalSize += s.getTotalSize();
            }
            // Rows are appended in the order given. The scan path applies the saved sort
            // afterwards, but the initial-list path does not.
            items.add(s);
            adapter.setItems(items);
            adapter.notifyItemRangeInserted(0, items.size());
        }
        updateSizeText();

        // Show result view.
        resultsContainer.setVisibility(View.VISIBLE);

        // Slides the results in from below over 300 ms.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_up);
        animation.setDuration(300);
        resultsContainer.startAnimation(animation);

        // Update menu action to checked.
        MainHost callback = getMainCallback();
        if (callback != null) {
            // Marks the saved sort option as checked in the host menu.
            callback.setSortChecked(getSortOrder());
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, sets up the list and its row binders, then either shows initialList or
        // starts a scan; it returns the bound root.
        logger.i("onCreateView");

        // Data binding inflates the layout, and the palette comes from the shared ThemeColors
        // instance.
        CleanBinding binding = DataBindingUtil
                .inflate(inflater, R.layout.fragment_file_clean, container, false);

        binding.setPalette(ThemeColors.getInstance());

        confirmPanel = (ViewGroup) binding.confirmView;
        // Above Lollipop only, the panel gets the FAB elevation, and its confirm button gets inset
        // handling with only the last of the eight flags set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(confirmPanel, getResources().getDimension(R.dimen.z_fab));
            ViewFlags.setInsetsPaddingAndMargin(confirmPanel.findViewById(R.id.delete_confirmed),
                    false, false,
                    false, false,
                    false, false,
                    false, true);
        }
        transitionRoot = binding.rootLayout;
        confirmScrim = binding.resultsScrim;
        confirmScrim.setOnClickListener(this);
        emptyView = binding.progressLayout;
        recyclerView = binding.listView;
        fab = binding.primaryFab;
        actionText = binding.titleText;
        progressBar = binding.progressBar;
        foundText = binding.subtitleText;
        resultsContainer = binding.resultsLayout;
        iconView = binding.fullImage;
        messageText = binding.fullText;
        overlay = binding.messageLayout;
        backButton = binding.secondaryFab;

        revealLayout = binding.revealLayout;

        fab.setOnClickListener(this);
        // The back button hides itself first and then goes through the activity's back handling.
        backButton.setOnClickListener(v -> {
            backButton.setVisibility(View.GONE);
            getActivity().onBackPressed();
        });

        recyclerView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            ViewFlags.doOnApplyWindowInsets(recyclerView,
                    (view, insets, padding, margin) -> {
                        // The decoration is added inside the insets callback, so one added by an
                        // earlier call is removed first.
                        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                            if (recyclerView.getItemDecorationAt(i) instanceof BottomInsetDecoration) {
                                recyclerView.removeItemDecorationAt(i);
                            }
                        }
                        recyclerView.addItemDecoration(new BottomInsetDecoration(insets.getSystemWindowInsetBottom()));
                        return null;
                    });
        }
        // Attaches swipeCallback, so swiping a row ignores it.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(swipeCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        refreshPadding();

        // Any exception from hiding the reveal content is logged and does not stop view creation.
        try {
            revealLayout.setContentShown(false);
        } catch (Exception e) {
            logger.e("Hide reveal", e);
        }

        // A fresh list for each view; the adapter receives it only in showResults through
        // setItems.
        items = new ArrayList<>();

        // Three row types share one list: rules bind through selectionController, mode headers
        // through ModeAdapter and app headers through AppIconAdapter.
        adapter = new MultiTypeAdapter();
        selectionController = new ScanResultAdapter(getActivity());
        adapter.register(ScannedRule.class, selectionController);
        adapter.register(RuleCategory.class, new ModeAdapter());
        adapter.register(CategoryEntry.class, new AppIconAdapter());

        // The FAB is hidden while any guts view is open and comes back once all of them are
        // closed.
        selectionController.setGutsListener(new ScanResultAdapter.GutsListener() {
            private void updateFabVisibility() {
                if (selectionController.getGutsShownIds().isEmpty()) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }

            @Override
            public void onGutsShown() {
                updateFabVisibility();
            }

            @Override
            public void onGutsHidden() {
                updateFabVisibility();
            }
        });
        selectionController.setSelectionListener(new ScanResultAdapter.SelectionListener() {
            @Override
            public void onAction(ScannedRule rule) {
                // Only a selected rule counts in the selected total.
                if (rule.getRule().isWillClean()) {
                    onDeselected(rule);
                }
                // processDelete runs while the rule is still in items; its id check keeps the rule
                // from counting as a remaining member of its own group.
                processDelete(rule);
                items.remove(rule);
                updateSizeText();
            }

            @Override
            public void onSelected(ScannedRule rule) {
                logger.d("onAdd -> " + rule);
                logger.d("Size before: " + totalSize + ", object size: " + rule.getTotalSize());
                // Each selection adds the rule's size once, and the matching onDeselected takes it
                // back out, so the total follows the selected rows.
                totalSize += rule.getTotalSize();
                logger.d("Size after: " + totalSize);
                updateSizeText();
            }

            @Override
            public void onDeselected(ScannedRule rule) {
                logger.d("onRemove -> " + rule);
                // The subtraction is skipped rather than clamped when it would go below zero, the
                // same as in ignoreItems().
                if (totalSize >= rule.getTotalSize()) {
                    logger.d("Size before: " + totalSize + ", object size: " + rule.getTotalSize());
                    totalSize -= rule.getTotalSize();
                    logger.d("Size after: " + totalSize);
                }
                updateSizeText();
            }
        });
        recyclerView.setAdapter(adapter);
        // Scrolling is blocked while selectionController reports an open guts view, and allowed
        // before the adapter exists.
        LinearLayoutManager manager =
                new LinearLayoutManager(getActivity(),
                        RecyclerView.VERTICAL, false) {
                    /**
                     * Allowed only while no guts view is shown.
                     */
                    @Override
                    public boolean canScrollVertically() {
                        return adapter == null
                                || selectionController.getGutsShownIds() == null
                                || selectionController.getGutsShownIds().isEmpty();
                    }
                };
        recyclerView.setLayoutManager(manager);
        // Any earlier composite is disposed before a new one is made, so a re-created view does
        // not keep the old scan's subscriptions alive.
        disposeSubscriptions();
        disposables = new CompositeDisposable();

        // The view starts in its scanning state for both paths below.
        resetScanView();

        // If the initial list is specified
        if (initialList != null && !initialList.isEmpty()) {
            // Clearing items first keeps the list empty before showResults appends the initial
            // rules.
            items.clear();
            adapter.notifyDataSetChanged();
            // Show the scan list directly.
            showResults(initialList);
        } else {
            // Start scanning
            logger.d("Everything done, starting scan");
            // Captured so the subscriber goes into this view's composite even if the field is
            // replaced later.
            final CompositeDisposable finalDisposables = disposables;
            final DisposableSubscriber<Pair<Integer, List<ScannedRule>>> subscriber =
                    new DisposableSubscriber<Pair<Integer, List<ScannedRule>>>() {
                        @Override
                        protected void onStart() {
                            logger.d("onStart called");
                            super.onStart();
                        }

                        @Override
                        public void onComplete() {
                            // Turns the host menu back on after doOnSubscribe turned it off.
                            getMainCallback().setMenuEnabled(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors from subscribe(), such as the no_rule failure, are logged and
                            // passed to a parent fragment that listens for errors.
                            logger.e("Scan fail", e);
                            ErrorListener callback = getScanCallback();
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onNext(Pair<Integer, List<ScannedRule>> progress) {
                            // Show progress
                            if (progressBar != null) {
                                // A negative percent, sent while rules are being synced, makes the
                                // bar indeterminate; values from 0 to 100 show as determinate
                                // progress, animated from Android N on.
                                if (progress.first >= 0) {
                                    progressBar.setIndeterminate(false);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        progressBar.setProgress(progress.first, true);
                                    } else {
                                        progressBar.setProgress(progress.first);
                                    }
                                } else {
                                    progressBar.setIndeterminate(true);
                                }
                            }
                            if (progress.second != null) {
                                // Everything done, show the final Data.
                                showResults(progress.second);
                                // Reset the sort method
                                setSortOrder(getSortOrder());
                            }
                            // super.onStart() has already requested an unbounded amount, so items
                            // are not held back waiting for this call.
                            request(1);
                        }
                    };
            // The scan body, the subscribe(emitter) method of this fragment, runs on the subscribeOn
            // scheduler, while callbacks arrive on the observeOn scheduler. The doOnSubscribe hook
            // disables the host menu until onComplete re-enables it.
            Flowable<Pair<Integer, List<ScannedRule>>> flowable = Flowable
                    .create(this, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(subscription -> {
                        // Runs as the subscriber attaches: the host menu is turned off, the bar is
                        // set to full and the title shows the scan action.
                        logger.d("Started. class=" + subscription.getClass().getName());
                        MainHost callback = getMainCallback();
                        if (callback != null) {
                            callback.setMenuEnabled(false);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(100);
                        }
                        if (actionText != null) {
                            actionText.setText(R.string.action_scan);
                        }
                    });
            // Subscribing starts the scan, and adding the subscriber to the composite lets
            // disposeSubscriptions() cancel it.
            flowable.subscribe(subscriber);
            finalDisposables.add(subscriber);
        }
        return binding.getRoot();
    }

    private void processDelete(ScannedRule removed) {
        // Removes a group header once its last rule is gone. It returns early, leaving the header,
        // as soon as it finds another rule of the same group (same mode, or same appGroup key)
        // with a different id; sorting by size has no headers, so order 0 returns at once.
        logger.d("processDelete");
        if (getSortOrder() == 0) {
            return;
        }
        // Stays -1 when no matching header exists, and then nothing is removed.
        int index = -1;
        Rule removedRule = removed.getRule();
        switch (getSortOrder()) {
            case 1:
                for (Object item : items) {
                    logger.d("Find -> " + item);
                    if (item instanceof ScannedRule) {
                        Rule rule = ((ScannedRule) item).getRule();
                        if (rule.getMode() == removedRule.getMode() &&
                                rule.getId() != removedRule.getId()) {
                            logger.w("Rule matches, just return");
                            return;
                        }
                    } else if (item instanceof RuleCategory) {
                        if (((RuleCategory) item).mode == removedRule.getMode()) {
                            logger.i("Find category:" + item);
                            index = items.indexOf(item);
                        }
                    }
                }
                break;
            case 2:
                for (Object item : items) {
                    if (item instanceof ScannedRule) {
                        Rule rule = ((ScannedRule) item).getRule();
                        if (appGroup(rule).equals(appGroup(removedRule)) &&
                                rule.getId() != removedRule.getId()) {
                            return;
                        }
                    } else if (item instanceof CategoryEntry) {
                        if (appGroup(removedRule).equals(((CategoryEntry) item).name)) {
                            index = items.indexOf(item);
                        }
                    }
                }
                break;
        }

        logger.d("will remove -> " + index);
        if (index != -1) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * The key sort() groups a rule under by app: its package, "_PKG_MULTIPLE" for several, "" for
     * none.
     */
    private static String appGroup(Rule rule) {
        List<String> packages = rule.getPackages();
        return packages.isEmpty() ? "" : packages.size() == 1 ? packages.get(0) : "_PKG_MULTIPLE";
    }

    private void showDeletePage(ArrayList<ScannedRule> willCleanRules) {
        // A delete page left from an earlier confirmation is removed before a new one is made for
        // the current list.
        if (revealFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(revealFragment);
            transaction.commit();
            revealFragment = null;
        }
        revealFragment = DeleteFragment.newInstance(willCleanRules);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace puts the new page into the reveal container.
        transaction.replace(R.id.reveal, revealFragment);
        transaction.commit();
        // The reveal circle starts at the FAB's centre and grows over 600 ms. Example: a FAB at x
        // 900 that is 112 wide gives x 956.
        int x = (int) fab.getX() + fab.getWidth() / 2;
        int y = (int) fab.getY() + fab.getHeight() / 2;
        recyclerView.setVisibility(View.GONE);
        try {
            revealLayout.show(x, y, 600);
        } catch (Exception e) {
            logger.e("Show Delete Page", e);
            revealLayout.setContentShown(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionManager.beginDelayedTransition(transitionRoot, getTransition(R.transition.delete_show_progress));
            // The list was just set to GONE, so the FAB goes GONE with it.
            fab.setVisibility(recyclerView.getVisibility());
            confirmPanel.setVisibility(View.GONE);
            confirmScrim.setVisibility(View.GONE);
        }

        MainHost callback = getMainCallback();
        if (callback != null) {
            // The toolbar turns black and the menu is turned off while the delete page is shown.
            callback.setToolbarColor(Color.BLACK);
            callback.setMenuEnabled(false);
        }
    }

    /**
     * Format the total filesize, with unit.
     *
     * @return Formatted size
     */
    private String formatTotal(List<Object> scannedRuleList) {
        // Sums the sizes of the rule rows for the printed total and, as a side effect, recomputes
        // selectedSize from the rules marked willClean; headers are skipped. Example: rows of 10
        // and 20, with only the 20 selected, plus a header give format(30) and selectedSize 20.
        if (scannedRuleList == null) {
            return null;
        }
        long totalSize = 0;
        selectedSize = 0;
        for (Object obj : scannedRuleList) {
            if (!(obj instanceof ScannedRule)) {
                continue;
            }
            ScannedRule s = (ScannedRule) obj;
            totalSize += s.getTotalSize();
            if (s.getRule().isWillClean()) {
                selectedSize += s.getTotalSize();
            }
        }
        return FileSizeFormatter.format(totalSize);
    }

    void showError(@ColorInt final int background,
                   @ColorInt final int foreground, CharSequence message, Drawable icon, boolean showBack) {
        // Collapse the delete page.
        if (revealLayout != null && revealLayout.isContentShown() && revealFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(revealFragment);
            transaction.commit();
            revealFragment = null;
            revealLayout.setContentShown(false);
        }

        // The rest of the result screen is hidden, so only the overlay remains.
        resultsContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        if (icon != null && iconView != null) {
            // The icon and the back arrow are tinted with the same foreground colour as the
            // message text.
            DrawableCompat.setTint(icon, foreground);
            iconView.setImageDrawable(icon);
        }
        messageText.setText(message);
        messageText.setTextColor(foreground);
        Drawable backDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp);
        DrawableCompat.setTint(backDrawable, foreground);
        backButton.setImageDrawable(backDrawable);

        overlay.setBackgroundColor(background);
        overlay.setVisibility(View.VISIBLE);

        // Fade the overlay in.
        ObjectAnimator appear = ObjectAnimator.ofFloat(overlay, "alpha", 0.3f, 1f);
        // The overlay fades from 0.3 to full alpha over 1000 ms; the icon and message stay hidden
        // during the fade and slide in once it ends.
        appear.setDuration(1000);
        appear.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (messageText != null) {
                    messageText.setVisibility(View.GONE);
                }
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
            }
        });
        appear.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The fade can end after the fragment is detached or while it is being removed,
                // and the rest needs the activity, so it is skipped then.
                if (getActivity() == null || isRemoving()) {
                    return;
                }
                MainHost callback = getMainCallback();
                if (callback != null) {
                    callback.setToolbarColor(foreground);
                    callback.setMenuEnabled(false);
                }
                // One Animation instance is started on up to three views, so they slide up
                // together over 300 ms.
                Animation revealAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_up);
                revealAnimation.setDuration(300);
                if (icon != null && iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.startAnimation(revealAnimation);
                }
                if (messageText != null) {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.startAnimation(revealAnimation);
                }
                // The back button appears only when showBack is true, as in the no-trash case.
                if (showBack && backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.startAnimation(revealAnimation);
                }
            }
        });
        appear.start();
    }

    /**
     * 此线程在后台执行扫描工作。
     */
    @Override
    public void subscribe(FlowableEmitter<Pair<Integer, List<ScannedRule>>> emitter) throws Exception {
        logger.d("Actually started scanning.");

        Prefs.getWillSkipEmptyFolder();
        // Runs on the io scheduler, so the database query blocks only that thread.
        List<Rule> rules = queryRules();
        // Do we have rules?
        if (rules == null || rules.isEmpty()) {
            // -1 tells the subscriber to show an indeterminate bar while rules are synced.
            emitter.onNext(new Pair<>(-1, null));
            // Begin sync rules.
            if (RuleSource.getAll().isEmpty()) {
                // No sources, fail now.
                emitter.onError(new Throwable("no_rule"));
                return;
            }
            // Sync rules.
            boolean result = SourceSyncer.runSync(null, requireContext());
            if (!result) {
                // Sync failed.
                SystemClock.sleep(600);
                emitter.onError(new Throwable("no_rule"));
                return;
            }
            // After a successful sync the rules are read again and progress is reset to 0. If the
            // synced set is still empty, total is 0, the loop is skipped, and the empty result
            // list leads to the no-trash message.
            rules = queryRules();
            // Reset progress to 0;
            emitter.onNext(new Pair<>(0, null));
        }

        int total = rules.size();
        logger.d("Rule size: " + total);
        logger.d("Rules: " + rules);
        ArrayList<ScannedRule> currentScanResults = new ArrayList<>();
        // 开始扫描。
        // 扫描的结果列表是 ScannedRule 的 ArrayList。
        LocalFileScanner scanner = new LocalFileScanner(requireContext(),
                new String[]{Dir.getStoragePath()});
        // After each rule, the percent of i out of total is emitted, and the final pair carries
        // 100 with the results. Rules for which the scanner returns null are left out.
        for (int i = 0; i < total; i++) {
            // 我们使用他生成新Rules扫描后就可以得到含有大小与列表的一个ScannedRule。然后放入ScannedRule数组里面去。
            ScannedRule s = scanner.scanRule(rules.get(i));
            if (s != null) {
                currentScanResults.add(s);
            }
            // 反馈目前的进度。
            emitter.onNext(new Pair<>(StringUtils.Numbers.percent(i, total), null));
        }
        // 此时扫描过程已经完成，填充结果数据。
        emitter.onNext(new Pair<>(100, currentScanResults));
        // 告诉订阅者，上面发射出来的Rules已经完成了扫描过程。
        emitter.onComplete();
    }


    /**
     * 将错误转发给回调。
     */
    @Override
    public void onError(Throwable throwable) {
        // Passes the error on to the parent fragment when it listens for errors; otherwise the
        // error is dropped.
        ErrorListener callback = getScanCallback();
        if (callback != null) {
            callback.onError(throwable);
        }
    }
}
