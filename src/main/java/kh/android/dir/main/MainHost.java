/*
 * Contract the activity hosting MainFragment must fulfil. The fragment casts its activity to this
 * type to register itself and to reach the toolbar, action bar, drawer, drawer toggle and status
 * bar alpha.
 */
package kh.android.dir.main;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import kh.android.dir.drawer.BadgeDrawerToggle;

/**
 * 主页面所在 Activity 提供的接口
 */
public interface MainHost {
    void registerFragment(MainFragment mainFragment);

    void setMenuEnabled(boolean isEnabled);

    ActionBar getSupportActionBar();

    void setStatusBarAlpha(int alpha);

    void setToolbarColor(int color);

    void setSortChecked(int order);

    DrawerLayout getDrawerLayout();

    BadgeDrawerToggle getBadgeDrawerToggle();

    Toolbar getToolbar();
}
