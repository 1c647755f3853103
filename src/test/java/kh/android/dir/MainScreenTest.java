/*
 * Robolectric tests of the main screen, plus static helpers that other test classes reuse. launch
 * resolves and starts the launcher activity, and scan and scanAndCleanAll press the FABs and run
 * the looper until a condition holds. select fires a drawer item and returns the intent it
 * started. Each helper idles the main looper itself, so callers can read views right after it
 * returns. The tests cover the drawer's targets, a seven-tap hidden entry, back with the drawer
 * open, and an icon row that must not take a stale icon load.
 */
package kh.android.dir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.taotao.cleaner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import kh.android.dir.ui.activities.MDMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher entry and writes what the main screen shows to
 * target/screen/main.txt (the view tree) and target/screen/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Resolves the launcher intent through the package manager and takes the first match,
     * asserting it is MDMainActivity, so the manifest's launcher entry is what gets tested. It
     * builds the activity with that same intent, then idles so posted start-up work has run.
     */
    public static MDMainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        ResolveInfo info = ApplicationProvider.getApplicationContext().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        assertEquals(MDMainActivity.class.getName(), info.activityInfo.name);
        MDMainActivity activity = Robolectric.buildActivity(MDMainActivity.class,
                launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Grants storage, taps the main screen's scan FAB and lets the reveal and the scan run until done holds. */
    public static void scan(MDMainActivity main, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Storage permissions are granted before the click, so the scan starts with storage
        // access.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The scan FAB is taken as the last child of the reveal layout's parent, not looked up by
        // an id.
        ViewGroup page = (ViewGroup) main.findViewById(R.id.layout).getParent();
        page.getChildAt(page.getChildCount() - 1).performClick();
        idleUntil(done);
    }

    /** Lets the main looper's clock run, as the reveal and the scan need, until done holds. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 100 ms looper time, about 30 s of shadow time. Each round sleeps
        // 10 ms of real time so background threads can progress, and the final assert fails the
        // test if done never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Scans until the list holds count rules, then cleans them all with the scan's FAB and its confirm. */
    public static void scanAndCleanAll(MDMainActivity main, int count) throws InterruptedException {
        // Waits until the list exists and its adapter holds exactly count items, for example 2 for
        // two rules that have files.
        scan(main, () -> main.findViewById(R.id.list) != null
                && ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() == count);
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.delete_confirmed).performClick();
        // The clean counts as done once the result message becomes visible, which
        // RulesDatabase.await waits for.
        kh.android.dir.database.RulesDatabase.await(() -> main.findViewById(R.id.layout_message).getVisibility() == View.VISIBLE);
    }

    /**
     * Prints one line per visible view, indented two spaces per level, with its simple class name,
     * id entry name and any TextView text. Invisible and gone views are skipped together with
     * their whole subtree.
     */
    private static void dump(View view, String indent, PrintWriter out) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        if (view.getVisibility() == View.VISIBLE) {
            out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    public void launcherShowsTheMainScreen() throws Exception {
        MDMainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        TextView title = activity.findViewById(R.id.text);
        assertTrue(title.getText().toString().startsWith("Cleaned"));
        assertNotNull(activity.findViewById(R.id.layout));

        File dir = new File("target/screen");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, "main.txt"), "UTF-8")) {
            dump(root, "", out);
        }
        // The decor view is measured and laid out by hand at 1080 by 1920 so it has that size when
        // drawn into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Runs a drawer item through its menu and idles so the handler's posted work runs. It returns
     * the next started intent, which is null if the item started nothing.
     */
    public static Intent select(MDMainActivity activity, int item) {
        com.google.android.material.navigation.NavigationView drawer = activity.findViewById(R.id.left_drawer);
        drawer.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerActionsReachTheirScreens() {
        MDMainActivity activity = launch();
        // The shared rule list opens with type 0 for replaced folders and type 2 for ignored
        // rules, and the settings activity picks its page from EXTRA_FRAGMENT.
        Intent intent = select(activity, R.id.action_undo_replace);
        assertEquals("kh.android.dir.rules.SingleRuleListActivity", intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(kh.android.dir.rules.SingleRuleListActivity.EXTRA_TYPE, -1));
        assertEquals(2, select(activity, R.id.action_ignored).getIntExtra(kh.android.dir.rules.SingleRuleListActivity.EXTRA_TYPE, -1));
        assertEquals("kh.android.dir.settings.SettingsActivity", select(activity, R.id.action_settings).getComponent().getClassName());
        assertEquals("support", select(activity, R.id.action_help).getStringExtra(kh.android.dir.settings.SettingsActivity.EXTRA_FRAGMENT));
        assertEquals("prevent", select(activity, R.id.action_replace_settings).getStringExtra(kh.android.dir.settings.SettingsActivity.EXTRA_FRAGMENT));
        assertEquals("kh.android.dir.about.AboutActivity", select(activity, R.id.action_about).getComponent().getClassName());
        assertEquals("kh.android.dir.rules.source.ManageSourceActivity", select(activity, R.id.action_manage_rule_sources).getComponent().getClassName());
    }

    @Test
    public void sevenTapsOnTheIconOpenTheDeveloperPage() {
        MDMainActivity activity = launch();
        View icon = activity.findViewById(android.R.id.icon);
        // Six taps must start nothing; only the seventh opens settings on the developer page.
        for (int i = 0; i < 6; i++) {
            icon.performClick();
        }
        org.junit.Assert.assertNull(shadowOf(activity).getNextStartedActivity());
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("developer", shadowOf(activity).getNextStartedActivity()
                .getStringExtra(kh.android.dir.settings.SettingsActivity.EXTRA_FRAGMENT));
    }

    @Test
    public void backClosesTheDrawerFirst() {
        MDMainActivity activity = launch();
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so the back press sees it open at once; the first
        // back only closes it, and the second finishes.
        drawer.openDrawer(android.view.Gravity.START, false);
        activity.onBackPressed();
        org.junit.Assert.assertFalse(activity.isFinishing());
        drawer.closeDrawer(android.view.Gravity.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appRowShowsOnlyTheIconOfItsLatestItem() throws Exception {
        // Three holders from one binder act as recycled rows. bind binds a row to a CategoryEntry
        // whose package and label are pkg and returns that row's icon view.
        me.drakeet.multitype.ItemViewBinder binder = new kh.android.dir.drawer.adapter.AppIconAdapter();
        ViewGroup parent = new android.widget.FrameLayout(
                new android.view.ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme));
        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder[] rows = {binder.onCreateViewHolder(inflater, parent), binder.onCreateViewHolder(inflater, parent),
                binder.onCreateViewHolder(inflater, parent)};
        java.util.function.BiFunction<Integer, String, android.widget.ImageView> bind = (row, pkg) -> {
            binder.onBindViewHolder(rows[row], new kh.android.dir.rules.category.CategoryEntry(pkg, pkg, 1));
            return rows[row].itemView.findViewById(android.R.id.icon);
        };
        // The icon for the empty package loads asynchronously, so the test waits for a drawable
        // before comparing rows.
        android.widget.ImageView other = bind.apply(0, "");
        idleUntil(() -> other.getDrawable() != null);
        android.widget.ImageView icon = bind.apply(1, "");
        assertEquals(other.getDrawable(), icon.getDrawable());
        // Recycled for an app whose icon still loads, the row drops the old icon, and the load
        // that ends after the row went back to the first item leaves its icon in place.
        org.junit.Assert.assertNull(bind.apply(1, "_PKG_MULTIPLE").getDrawable());
        bind.apply(1, "");
        android.widget.ImageView later = bind.apply(2, "x.y");
        // Waiting for a later row's load also gives the earlier load time to end before row 1's
        // icon is checked again.
        idleUntil(() -> later.getDrawable() != null);
        assertEquals(other.getDrawable(), icon.getDrawable());
    }
}
