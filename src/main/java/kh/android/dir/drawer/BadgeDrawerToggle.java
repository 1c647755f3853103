/*
 * When constructed, replaces the toggle's drawer arrow with a BadgeDrawable and lets callers show
 * or hide its dot. The badge is built with the action bar's themed context when that can be got,
 * and otherwise with the activity.
 */
package kh.android.dir.drawer;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeDrawerToggle extends ActionBarDrawerToggle {
    private BadgeDrawable badge;

    public BadgeDrawerToggle(
            Activity activity,
            DrawerLayout drawerLayout,
            Toolbar toolbar,
            int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {

        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        installBadge(activity);
    }

    private void installBadge(Activity activity) {
        Context context = findThemedContext();
        if(context == null)
            context = activity;
        badge = new BadgeDrawable(context);
        setDrawerArrowDrawable(badge);
    }

    /**
     * Reads the private field mActivityImpl of ActionBarDrawerToggle and calls its
     * getActionBarThemedContext by reflection; any exception, including one from a null field
     * value, makes this return null.
     */
    private Context findThemedContext() {
        try {
            Field field = ActionBarDrawerToggle.class.getDeclaredField("mActivityImpl");
            field.setAccessible(true);
            Object delegate = field.get(this);
            Class<?> delegateClass = delegate.getClass();
            Method method = delegateClass.getDeclaredMethod("getActionBarThemedContext");
            return (Context) method.invoke(delegate);
        } catch (Exception ignore) {
            return null;
        }
    }

    public void setBadgeVisible(boolean visible) {
        // badge is set during construction, so it is present here.
        badge.setBadgeVisible(visible);
    }
}
