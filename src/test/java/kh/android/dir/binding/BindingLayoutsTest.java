// Robolectric tests of the data binding layouts: DataBindingUtil reaches each binding through LayoutMapper, and ThemeColors reaches the views.
package kh.android.dir.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.taotao.cleaner.R;

import kh.android.dir.LayoutMapper;
import kh.android.dir.theme.ThemeColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    /**
     * Views are inflated under the app theme through a wrapper on the application context. parent
     * only supplies layout params, since inflation here does not attach.
     */
    private final Context context =
            new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
    private final LayoutInflater inflater = LayoutInflater.from(context);
    private final FrameLayout parent = new FrameLayout(context);

    /** Three distinct colours, made without the prefs behind ThemeColors.getInstance(). */
    private static ThemeColors colors() {
        try {
            // Reflection with setAccessible reaches the non-public constructor, and any reflective
            // failure becomes an AssertionError so callers need no checked exceptions.
            Constructor<ThemeColors> constructor =
                    ThemeColors.class.getDeclaredConstructor(int.class, int.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(0xFF37474F, 0xFF263238, 0xFF00897B);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a solid background colour. It throws ClassCastException when the background is not a
     * ColorDrawable and NullPointerException when there is none.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void everyLayoutInflatesToItsBindingAndBindsTheColors() {
        // Each row pairs a layout id with the exact binding class that DataBindingUtil must return
        // for it.
        Object[][] layouts = {
                {R.layout.activity_add_source, RepoDialogBindingImpl.class},
                {R.layout.activity_gp_iab, ProgressBarBindingImpl.class},
                {R.layout.activity_iab, PurchaseFragmentBindingImpl.class},
                {R.layout.activity_manage_source, PagerTabsBinding.class},
                {R.layout.activity_root_replace_test, CleanActionsBinding.class},
                {R.layout.cover_pro, TintedRelativeBinding.class},
                {R.layout.fragment_activate_account, TextInputFormBinding.class},
                {R.layout.fragment_activate_order, HtmlInputFormBinding.class},
                {R.layout.fragment_file_clean, CleanConfirmBinding.class},
                {R.layout.fragment_main, RevealFabFormBinding.class},
                {R.layout.fragment_manage_source, ListFragmentBinding.class},
                {R.layout.fragment_sync, LoadingItemBinding.class},
                {R.layout.layout_pro_feature_item, TwoLineIconItemBindingImpl.class},
                {R.layout.setting_prevent, SwitchRowBindingImpl.class},
                {R.layout.setting_root_replace, CheckableItemBindingImpl.class},
                {R.layout.settings_entity_header, EntityHeaderBindingImpl.class},
                {R.layout.update_item, CardButtonsBinding.class},
        };
        for (Object[] layout : layouts) {
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, (int) layout[0], parent, false);
            assertEquals(layout[1], binding.getClass());
            // The binding is also stored on its root view, so getBinding on the root returns the
            // same instance.
            assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
            // Every binding here accepts variable id 1 and rejects id 2. Once the palette is bound
            // and executed, nothing may remain pending.
            assertTrue(binding.setVariable(1, colors()));
            assertFalse(binding.setVariable(2, colors()));
            binding.executePendingBindings();
            assertFalse(binding.hasPendingBindings());
        }
    }

    @Test
    public void cleanPageExposesItsViewsAndTakesThePalette() {
        // The clean page's binding, assigned to CleanBinding, exposes the root, both FABs, the
        // reveal layout and the confirm view as fields.
        CleanBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_clean, parent, false);
        ThemeColors colors = colors();
        binding.setPalette(colors);
        binding.executePendingBindings();

        assertSame(binding.getRoot(), binding.rootLayout);
        assertEquals(R.id.fab, binding.primaryFab.getId());
        assertEquals(R.id.reveal, binding.revealLayout.getId());
        assertNotNull(binding.confirmView.findViewById(R.id.delete_confirmed));
        // The confirm panel starts gone, the palette's primary colour fills the root, and the
        // accent tints the secondary FAB.
        assertEquals(View.GONE, binding.confirmView.getVisibility());
        assertEquals(colors.getPrimaryColor(), color(binding.rootLayout));
        assertEquals(colors.getAccentColor(), binding.secondaryFab.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void settingsStubInflatesTheProCoverAndRebindsItWithTheRow() {
        CheckableItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.setting_root_replace, parent, false);
        ThemeColors colors = colors();
        binding.setModel(colors);
        // As RootReplaceSettingsFragment does: the palette is set while the stub inflates.
        binding.stubHolder.setOnInflateListener((stub, inflated) ->
                DataBindingUtil.<RelativeLayoutBinding>getBinding(inflated).setPalette(colors));

        // Inflating the stub fires the listener, which sets the palette on the inflated cover's
        // binding before this call returns.
        binding.stubHolder.getViewStub().inflate();

        // The stub holder keeps the cover's binding. Having nothing pending shows the palette was
        // applied during inflation, and the row itself takes the dark primary colour.
        RelativeLayoutBinding cover = (RelativeLayoutBinding) binding.stubHolder.getBinding();
        assertTrue(cover instanceof TintedRelativeBinding);
        assertFalse(cover.hasPendingBindings());
        assertEquals(colors.getAccentColor(), color(cover.relativeLayout));
        assertEquals(colors.getPrimaryDarkColor(), color(binding.rowRootReplace));
    }

    @Test
    public void setVariableTintsTheUpdateCardButtonsWithTheAccent() {
        ButtonBarBinding binding = DataBindingUtil.inflate(inflater, R.layout.update_item, parent, false);
        ThemeColors colors = colors();

        // The generic setVariable path, not a typed setter, must still tint both buttons' text
        // with the accent.
        assertTrue(binding.setVariable(1, colors));
        binding.executePendingBindings();

        assertEquals(colors.getAccentColor(), binding.leftButton.getCurrentTextColor());
        assertEquals(colors.getAccentColor(), binding.rightButton.getCurrentTextColor());
    }

    @Test
    public void mapperRejectsAWrongOrMissingRootTag() {
        LayoutMapper mapper = new LayoutMapper();
        // A view tagged for fragment_sync is rejected when asked for as fragment_main, and the
        // message names both.
        View view = new View(context);
        view.setTag("layout/fragment_sync_0");
        try {
            mapper.getDataBinder(null, view, R.layout.fragment_main);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("The tag for fragment_main is invalid. Received: layout/fragment_sync_0",
                    expected.getMessage());
        }
        // An untagged view fails with its own message for a layout the mapper knows, while for a
        // layout it does not know it returns null instead of throwing.
        view.setTag(null);
        try {
            mapper.getDataBinder(null, view, R.layout.fragment_main);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("view must have a tag", expected.getMessage());
        }
        assertNull(mapper.getDataBinder(null, view, R.layout.activity_intro));
    }

    @Test
    public void htmlTextViewWithoutHtmlIsEmpty() {
        // A view built in code with no HTML given shows empty text.
        assertEquals("", new kh.android.dir.ui.widgets.HtmlTextView(context).getText().toString());
    }
}
