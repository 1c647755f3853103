/*
 * Drives the main screen: a floating button whose tap runs a circular reveal that swaps the
 * summary view for a child ScanFragment, and back again. Every reveal goes through animateReveal,
 * which checks storage permission and picks show or hide from the layout's current state. It hands
 * over a RevealAnimationListener that, at start and end, adds or removes the child, fades the
 * centre view, locks the drawer and retints the toolbar. The animating flag and pendingReveal are
 * shared between those steps, so a reveal asked for mid-animation is replayed once the current one
 * ends. The hosting activity must implement MainHost, and failures reach the user through onError
 * and showMessage.
 */
package kh.android.dir.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.taotao.cleaner.R;

import androidx.navigation.Navigation;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import kh.android.dir.dialog.BackHandler;
import kh.android.dir.binding.RevealFabBinding;
import kh.android.dir.clean.ScanFragment;
import kh.android.dir.settings.SettingsActivity;
import kh.android.dir.settings.cloud.config.CloudConfig;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.ui.widgets.FabTinter;
import kh.android.dir.util.FabAnimations;
import kh.android.dir.util.FileSizeFormatter;
import kh.android.dir.util.PermissionChecker;
import kh.android.dir.util.Prefs;

import me.yugy.github.reveallayout.RevealLayout;

/**
 * 主页面
 */
public class MainFragment extends Fragment implements ErrorListener,
        BackHandler, AccentObserver.Callback {
    private final Logger logger = XLog.tag(
            "MainFragment").build();
    // the content
    private ScanFragment contentFragment;
    private RevealLayout revealLayout;
    private FloatingActionButton fab;
    private TextView titleView;
    private ViewGroup contentContainer;
    private MenuItem sortMenuItem;
    private MenuItem sortSizeItem;
    private MenuItem sortTypeItem;
    private MenuItem sortAppItem;
    /**
     * Taps left before the icon opens developer settings; counts down from 7 and goes back to 7
     * when it reaches zero.
     */
    private int developerTaps = 7;
    /**
     * True from a reveal's start callback to its end callback; animateReveal reads it to decide
     * whether to run now or defer.
     */
    private volatile boolean animating = false;
    /**
     * Holds at most one deferred reveal; a newer request made during an animation replaces an
     * older one.
     */
    private volatile MainFragment.PendingReveal pendingReveal;

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the cleaned-size title each time the fragment returns to the foreground.
        updateCleanedSizeText();
    }

    // 已清理的大小
    private void updateCleanedSizeText() {
        // Formats the running total kept in Prefs into the text_clean_all string.
        titleView.setText(getString(
                R.string.text_clean_all,
                FileSizeFormatter.formatSize(Prefs.getAllCleanedSize())
        ));
    }

    /**
     * Tints the toolbar overflow icon, the sort icon and the title with one color. updateToolbar
     * passes the primary color on the main screen and white while the content is shown.
     * sortMenuItem must already have been set by onCreateOptionsMenu.
     */
    public void applyAccentColor(int overflowColor) {
        Drawable overflow = getMainHost().getToolbar().getOverflowIcon();
        if (overflow != null) {
            // The icon is wrapped so a tint can be applied, then the wrapped drawable is set back
            // on the toolbar.
            Drawable wrappedDrawable = DrawableCompat
                    .wrap(overflow);
            DrawableCompat.setTint(
                    wrappedDrawable, overflowColor);
            getMainHost().getToolbar().setOverflowIcon(wrappedDrawable);
        }

        Drawable sort = sortMenuItem.getIcon();
        if (sort != null) {
            Drawable wrappedDrawable = DrawableCompat
                    .wrap(sort);
            DrawableCompat.setTint(
                    wrappedDrawable, overflowColor);
            sortMenuItem.setIcon(wrappedDrawable);
        }

        getMainHost().getToolbar().setTitleTextColor(overflowColor);
    }

    public void setSortMenuVisible(boolean isVisible) {
        sortMenuItem.setVisible(isVisible);
    }

    /**
     * Returns true when storage access is available. With requestIfDenied it also prompts the
     * user: the runtime dialog for one denial kind, only a snackbar for the other.
     */
    private boolean checkStoragePermission(boolean requestIfDenied) {
        PermissionChecker.PermissionStatus status = PermissionChecker.INSTANCE.checkStoragePermission(requireContext());
        switch (status) {
            // Runtime permission denied: both storage permissions are requested with request code
            // 0, and onRequestPermissionsResult handles the answer.
            case DENIED_SDK23:
                if (requestIfDenied) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            0
                    );
                }
                return false;
            // Denied through app ops; no request dialog is raised here, the user is only told.
            case DENIED_APP_OP:
                if (requestIfDenied) {
                    Snackbar.make(fab, R.string.permission_denied, Snackbar.LENGTH_SHORT)
                            .show();
                }
                return false;
        }

        // Any other status counts as granted.
        return true;
    }

    /**
     * Opens the content once when the activity was launched with the clean action and the content
     * isn't already shown. Returns whether a reveal was started.
     */
    private boolean handleCleanAction() {
        Intent intent = getLaunchIntent();
        if (intent != null && intent.getAction() != null) {
            if ("kh.android.dir.ACTION_CLEAN".equals(intent.getAction())) {
                // Taken once, so preparing the menu again doesn't reopen the content.
                intent.setAction(null);
                if (!revealLayout.isContentShown()) {
                    toggleContent();
                    return true;
                }
            }
        }
        return false;
    }

    private Intent getLaunchIntent() {
        return requireActivity().getIntent();
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement MainHost.
     */
    private MainHost getMainHost() {
        return (MainHost) requireActivity();
    }

    /**
     * Runs on every menu preparation. It finds an existing child ScanFragment, if any, and brings
     * the toolbar, button and centre view into line with it.
     */
    private void showContent() {
        contentFragment = (ScanFragment) getChildFragmentManager()
                .findFragmentById(R.id.layout);

        // showMain is true when there is no child yet or the layout is collapsed, giving the
        // main-screen toolbar. For example, a restored child with content shown gives false: white
        // icons and no title.
        MainFragment.RevealAnimationListener animationListener = new MainFragment.RevealAnimationListener(
                contentFragment == null || !revealLayout.isContentShown()
        );
        animationListener.updateToolbar();

        // No child yet: one is built for the next reveal to add, and the layout is marked
        // collapsed.
        if (contentFragment == null) {
            logger.d("Content shown not restore");
            contentFragment = new ScanFragment();
            revealLayout.setContentShown(false);
        } else {
            logger.d("Restoring content shown");
            // Restored child: the button is hidden and the centre view dimmed, then removed, the
            // same steps a reveal start performs.
            new MainFragment.RevealAnimationListener(false).animateFab();

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(contentContainer, "alpha", 1f, 0.3f);
            alphaAnimator.setDuration(300);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    contentContainer.setVisibility(View.GONE);
                }
            });
            alphaAnimator.start();
        }

        // Comes last so a launch with the clean action opens the content only after the state
        // above is settled.
        handleCleanAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RevealFabBinding binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_main, container, false
        );
        // Binds the shared ThemeColors palette into the layout.
        binding.setPalette(ThemeColors.getInstance());

        revealLayout = binding.revealLayout;
        fab = binding.fab;
        titleView = binding.titleText;
        contentContainer = binding.layoutCenter;

        // The button only toggles; permission checks and in-flight animations are dealt with
        // inside animateReveal.
        fab.setOnClickListener(v -> {
            toggleContent();
        });

        // Navigate to developer settings
        View iconView = binding.getRoot().findViewById(android.R.id.icon);
        iconView.setOnClickListener(v -> {
            // Each tap lowers the counter; the seventh opens settings on the developer page and
            // restarts the count.
            if (developerTaps > 0) {
                developerTaps--;
                if (developerTaps == 0) {
                    developerTaps = 7;

                    Bundle args = new Bundle();
                    args.putString(SettingsActivity.EXTRA_FRAGMENT, "developer");
                    Navigation
                            .findNavController(requireActivity(), R.id.nav_host_fragment)
                            .navigate(R.id.action_mainFragment_to_settings, args);
                }
            }
        });

        // The long-press route to the easter egg is wired only when the cloud flag
        // app_line_commercialize is off.
        if (!CloudConfig.getInstance().isEnabled("app_line_commercialize")) {
            iconView.setOnLongClickListener(v -> {
                Navigation
                        .findNavController(requireActivity(), R.id.nav_host_fragment)
                        .navigate(R.id.action_mainFragment_to_easter_egg);

                return true;
            });
        }

        revealLayout.setOnClickListener(null);

        return binding.getRoot();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // showContent needs sortMenuItem, which onCreateOptionsMenu has set by the time this runs.
        showContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the options-menu callbacks never run, and neither does showContent.
        setHasOptionsMenu(true);

        // Gives the host activity a reference to this fragment before any view exists.
        getMainHost().registerFragment(this);
    }

    @Override
    public void onAccentChanged() {
        logger.d("Accent color change detected");
        // fab is set only in onCreateView, so an earlier accent change has nothing to tint.
        if (fab == null) {
            return;
        }
        FabTinter.tint(fab, ThemeColors.getInstance().getAccentColor());
    }

    @Override
    public boolean handleBackPress() {
        // Back goes first to the child scan screen. Only if the child doesn't consume it is the
        // content collapsed and the cleaned total refreshed. Returns false on the main screen so
        // the host handles back.
        if (revealLayout != null && revealLayout.isContentShown()) {
            if (contentFragment != null && contentFragment.handleBackPress()) {
                return true;
            }
            toggleContent();
            updateCleanedSizeText();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        // Sort clicks return false while the content is collapsed. The codes passed on are 0 for
        // size, 1 for type and 2 for application.
        MenuItem.OnMenuItemClickListener menuItemClickListener = item -> {
            if (!revealLayout.isContentShown()) {
                return false;
            }
            switch (item.getItemId()) {
                case R.id.action_sort_size:
                    contentFragment.setSortOrder(0);
                    updateSortChecks(0);
                    return true;
                case R.id.action_sort_type:
                    contentFragment.setSortOrder(1);
                    updateSortChecks(1);
                    return true;
                case R.id.action_sort_application:
                    contentFragment.setSortOrder(2);
                    updateSortChecks(2);
                    return true;
            }
            return false;
        };

        // Kept for later tinting, visibility changes and check updates.
        sortMenuItem = menu.findItem(R.id.action_sort);
        sortSizeItem = menu.findItem(R.id.action_sort_size);
        sortSizeItem.setOnMenuItemClickListener(menuItemClickListener);
        sortAppItem = menu.findItem(R.id.action_sort_application);
        sortAppItem.setOnMenuItemClickListener(menuItemClickListener);
        sortTypeItem = menu.findItem(R.id.action_sort_type);
        sortTypeItem.setOnMenuItemClickListener(menuItemClickListener);
    }

    /**
     * Clears all three checks, then checks the one matching the code; an unknown code leaves none
     * checked.
     */
    public void updateSortChecks(int order) {
        sortTypeItem.setChecked(false);
        sortSizeItem.setChecked(false);
        sortAppItem.setChecked(false);
        switch (order) {
            case 1:
                sortTypeItem.setChecked(true);
                break;
            case 2:
                sortAppItem.setChecked(true);
                break;
            case 0:
                sortSizeItem.setChecked(true);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observer is tied to the view's lifecycle rather than the fragment's.
        getViewLifecycleOwner().getLifecycle().addObserver(new AccentObserver(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and results are ignored. The status is read again without a new
        // request, and on success the content toggles.
        if (checkStoragePermission(false)) {
            toggleContent();
        } else {
            Snackbar.make(fab, R.string.permission_denied, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * If the content is shown, it is first collapsed with a 600/300 reveal. The end callback makes
     * the button visible and calls showMessage again, which now takes the collapsed branch and
     * displays the message.
     */
    public void showMessage(String message) {
        if (revealLayout.isContentShown()) {
            animateReveal(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onAnimationEnd(Animation animation) {
                    fab.setVisibility(View.VISIBLE);
                    showMessage(message);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, 600, 300);
        } else {
            showErrorMessage(message);
        }
    }

    private void showErrorMessage(String message) {
        // The message no_rule gets a sync-needed toast and a jump to source management instead of
        // a snackbar.
        if (message != null && "no_rule".equals(message)) {
            Toast.makeText(requireActivity(), R.string.err_need_sync, Toast.LENGTH_SHORT)
                    .show();
            Navigation
                    .findNavController(requireActivity(), R.id.nav_host_fragment)
                    .navigate(R.id.action_mainFragment_to_manage_source);
            return;
        }
        // A null message falls back to the generic error string.
        Snackbar.make(revealLayout, message != null ? message : getString(R.string.err_global), Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Reads and clears in one step, so a deferred reveal is replayed only once.
     */
    private MainFragment.PendingReveal takePendingReveal() {
        MainFragment.PendingReveal reveal = pendingReveal;
        pendingReveal = null;
        return reveal;
    }

    /**
     * Synchronized, as are startReveal and toggleContent. While an animation runs, the request is
     * stored in pendingReveal and replayed from onAnimationEnd. Otherwise it needs storage
     * permission, asking if it is missing, then hides with eRadius when content is shown or
     * reveals with sRadius when it isn't.
     */
    private synchronized void animateReveal(Animation.AnimationListener revealListener, int sRadius, int eRadius) {
        if (animating) {
            logger.d("Already processing animation!");
        } else {
            if (!checkStoragePermission(true)) {
                return;
            }
            // The reveal centre is the middle of the button; for example, x=900 with width 112
            // gives 956.
            int x = (int) fab.getX() + fab.getWidth() / 2;
            int y = (int) fab.getY() + fab.getHeight() / 2;

            try {
                // Hiding returns to the main screen, so its listener gets showMain true; revealing
                // gets false.
                if (revealLayout.isContentShown()) {
                    revealLayout.hide(x, y, eRadius,
                            new MainFragment.RevealAnimationListener(
                                    true
                            ).setListener(revealListener)
                    );
                } else {
                    revealLayout.show(x, y, sRadius,
                            new MainFragment.RevealAnimationListener(
                                    false
                            ).setListener(revealListener)
                    );
                }
            } catch (Exception e) {
                // Failures while starting the animation are logged, not rethrown.
                logger.e("showMainLayout", e);
            }

            return;
        }
        // 动画进行中，结束后再执行
        pendingReveal = MainFragment.PendingReveal.create(revealListener, sRadius, eRadius);
    }

    /**
     * Radii for a plain toggle: 600 when showing, 950 when hiding.
     */
    private synchronized void startReveal(Animation.AnimationListener revealListener) {
        animateReveal(revealListener, 600, 950);
    }

    /**
     * Toggles with no extra listener; the direction follows the layout's current state.
     */
    public synchronized void toggleContent() {
        startReveal(null);
    }

    @Override
    public void onError(Throwable t) {
        // The throwable's message may be null; showErrorMessage then uses the generic error text.
        showMessage(t.getMessage());
    }

    /**
     * Arguments of an animateReveal call that was deferred because another animation was running.
     */
    private static class PendingReveal {
        private Animation.AnimationListener listener;
        private int startRadius;
        private int endRadius;

        private PendingReveal(Animation.AnimationListener listener, int startRadius, int endRadius) {
            this.listener = listener;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
        }

        public static MainFragment.PendingReveal create(Animation.AnimationListener listener, int startRadius, int endRadius) {
            return new MainFragment.PendingReveal(listener, startRadius,
                    endRadius);
        }
    }

    /**
     * Ties the reveal animation to fragment, toolbar and host state. showMain true means the
     * animation ends on the main screen with content hidden; false means it reveals the content.
     * The optional wrapped listener is called after this class's own work.
     */
    private class RevealAnimationListener implements Animation.AnimationListener {
        private boolean showMain;
        private Animation.AnimationListener listener;

        RevealAnimationListener(boolean showMain) {
            this.showMain = showMain;
        }

        MainFragment.RevealAnimationListener setListener(Animation.AnimationListener l) {
            this.listener = l;
            return this;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            logger.i("onAnimationStart -> " + showMain);
            // Marks the animation as in flight and disables the button, so taps can't start
            // another one until onAnimationEnd.
            animating = true;
            fab.setEnabled(false);
            animateFab();
            updateToolbar();
            // Revealing: the ScanFragment built in showContent is added as a child now.
            if (!showMain) {
                logger.d("show fragment");
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.layout, contentFragment);
                transaction.commit();
            }
            if (!showMain) {
                // Dims the centre view from 1 to 0.3 over 300 ms, then removes it from layout.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(contentContainer, "alpha", 1f, 0.3f);
                alphaAnimator.setDuration(300);
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        contentContainer.setVisibility(View.GONE);
                    }
                });
                alphaAnimator.start();
            }
            if (!showMain) {
                // Content shown: drawer locked closed, sort menu shown, status bar alpha set to
                // 0x70 through the host.
                getMainHost().getDrawerLayout().setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                );
                sortMenuItem.setVisible(true);
                getMainHost().setStatusBarAlpha(0x70);
            }
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            logger.i("onAnimationEnd -> " + showMain);
            // Back on the main screen: the child fragment is removed.
            if (showMain) {
                logger.d("remove fragment");
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(contentFragment);
                transaction.commit();
            }
            if (showMain) {
                // Fades the centre view from 0.3 back to 1, making it visible as the fade starts.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(contentContainer, "alpha", 0.3f, 1f);
                alphaAnimator.setDuration(300);
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                });
                alphaAnimator.start();
            }
            // Main screen: drawer unlocked, sort menu hidden, status bar alpha handed to the host
            // as -1.
            if (showMain) {
                getMainHost().getDrawerLayout().setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_UNLOCKED
                );
                sortMenuItem.setVisible(false);
                getMainHost().setStatusBarAlpha(-1);
            }
            // Cleared before the wrapped listener and the pending replay run. Both may reach
            // animateReveal, which would otherwise defer the request again.
            fab.setEnabled(true);
            animating = false;
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
            // Replays the one request, if any, that arrived during this animation.
            PendingReveal pendingReveal = takePendingReveal();
            if (pendingReveal != null) {
                animateReveal(pendingReveal.listener, pendingReveal.startRadius, pendingReveal.endRadius);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (listener != null) {
                listener.onAnimationRepeat(animation);
            }
        }

        /**
         * Hides the button over 700 ms when revealing content and shows it again when returning to
         * the main screen.
         */
        public void animateFab() {

            if (!showMain) {
                Animator hideAnimation = FabAnimations.hideFab(fab, 700, new AnimatorListenerAdapter() {
                });
                hideAnimation.start();
            } else {
                Animator revealAnimation = FabAnimations.showFab(fab, 700);
                revealAnimation.start();
            }
        }

        /**
         * Main screen: drawer indicator on, app name title, primary-colored icons. Content:
         * indicator off, no title, white icons.
         */
        public void updateToolbar() {
            getMainHost().getBadgeDrawerToggle().setDrawerIndicatorEnabled(showMain);
            getMainHost().getBadgeDrawerToggle().syncState();
            int updatedOverflowColor = showMain ? ContextCompat
                    .getColor(requireActivity(), R.color.colorPrimary) : Color.WHITE;

            if (!showMain) {
                getMainHost().getSupportActionBar().setTitle(null);
            } else {
                getMainHost().getSupportActionBar().setTitle(R.string.app_name);
            }
            applyAccentColor(updatedOverflowColor);
        }
    }

}
