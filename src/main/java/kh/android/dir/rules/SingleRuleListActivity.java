// The drawer's rule lists: EXTRA_TYPE 0 lists the replaced rules (a tap undoes the replacement), 2 the ignored rules (a tap stops ignoring); the button does it for all.
package kh.android.dir.rules;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elvishew.xlog.XLog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.taotao.cleaner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import kh.android.dir.database.DirDatabase;
import kh.android.dir.theme.ThemeActivity;
import kh.android.dir.util.FileUtils;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The type is read once from the intent and steers the title, the query in load and the action in
 * apply.
 */
public class SingleRuleListActivity extends ThemeActivity {

    public static final String EXTRA_TYPE = SingleRuleListActivity.class.getName() + ".EXTRA_TYPE";

    MultiTypeAdapter adapter;
    TextView emptyStub;
    RecyclerView recycler;
    FloatingActionButton fab;
    AppBarLayout appBar;

    private int type;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_rule_list);
        // The default is 0. Every non-zero value takes the ignored-rules path wherever type is
        // tested.
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(type == 0 ? R.string.rule_list_replaced : R.string.rule_list_ignored);
        emptyStub = findViewById(R.id.empty);
        recycler = findViewById(R.id.list);
        fab = findViewById(R.id.fab);
        appBar = findViewById(R.id.app_bar);

        RuleAdapter binder = new RuleAdapter(this);
        // A tap applies the action to that single rule only.
        binder.setOnItemClickListener((rule, position) -> apply(Collections.singletonList(rule)));
        adapter = new MultiTypeAdapter();
        adapter.register(Rule.class, binder);
        // RuleListObserver is attached to the adapter before any items are set.
        adapter.registerAdapterDataObserver(new RuleListObserver(this));
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        fab.setContentDescription(getString(type == 0 ? R.string.rule_list_undo_all : R.string.rule_list_restore_all));
        fab.setOnClickListener(view -> {
            // Copies the items into a new list, so a reload that replaces the adapter items cannot
            // change the list apply is working through.
            List<Rule> all = new ArrayList<>();
            for (Object item : adapter.getItems()) {
                all.add((Rule) item);
            }
            apply(all);
        });
        load();
    }

    /**
     * Puts the icon above the text and makes the empty view visible.
     */
    void showEmptyState(int drawableRes, String text) {
        emptyStub.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        emptyStub.setText(text);
        emptyStub.setVisibility(View.VISIBLE);
    }

    private void load() {
        // Runs the database query on the io scheduler. Type 0 keeps only rules whose file list is
        // not empty, and any other type asks the DAO for the ignored rules.
        disposables.add(Observable.fromCallable(() -> type == 0
                ? Stream.of(DirDatabase.getInstance().getRuleDao().getAllRules())
                .filter(rule -> !rule.getFiles().isEmpty())
                .collect(Collectors.toList())
                : DirDatabase.getInstance().getRuleDao().getIgnoredRules())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rules -> {
                    // Results arrive on the main thread, where the adapter may be changed. The
                    // whole list is replaced and redrawn.
                    adapter.setItems(rules);
                    adapter.notifyDataSetChanged();
                }, e -> XLog.tag("SingleRuleList").build().e("Load rules", e)));
    }

    /**
     * Undoes the replacement of each rule (type 0) or stops ignoring it (type 2), then reloads.
     */
    private void apply(List<Rule> rules) {
        // Runs on the io scheduler. The failure count only grows when undoing a replacement throws
        // a FileOperationException, so the ignore path always reports 0.
        disposables.add(Observable.fromCallable(() -> {
            int failed = 0;
            for (Rule rule : rules) {
                if (type == 0) {
                    try {
                        RuleManager.undoReplace(rule);
                    } catch (FileUtils.FileOperationException e) {
                        failed++;
                    }
                } else {
                    rule.setIgnore(false);
                    RuleManager.updateRules(rule);
                }
            }
            return failed;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(failed -> {
                    // One failure among many rules is enough to show the failed message. The list
                    // is then reloaded to reflect what changed.
                    Snackbar.make(recycler, failed == 0 ? R.string.rule_list_done : R.string.rule_list_failed,
                            Snackbar.LENGTH_SHORT).show();
                    load();
                }, e -> XLog.tag("SingleRuleList").build().e("Apply", e)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels loads and actions still running, so their results never reach a
        // destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }
}
