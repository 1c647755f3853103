/*
 * Declares the abstract binding for a tab strip over a view pager. Only the tab layout is kept as
 * a public final field, and the palette field is set directly by the subclass's setVariable.
 */
package kh.android.dir.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import kh.android.dir.theme.ThemeColors;

public abstract class TabPagerBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabLayout;

    protected TabPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ViewPager pager, TabLayout tabLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabLayout = tabLayout;
    }
/**
 * Set by PagerTabsBinding.setVariable; null gives color 0 there.
 */
protected ThemeColors palette;
}
