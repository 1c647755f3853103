/*
 * Supplies icons for lists of package names and keeps them in a size-bounded in-memory LRU cache.
 * loadIcon answers from the cache or starts an IconLoadTask. That task loads the first package's
 * icon in the background, badges it when the list has several packages, stores it and hands it
 * back. Either way the callback runs on the main thread.
 */
package kh.android.dir.ui.widgets;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.taotao.cleaner.R;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import java.util.Collections;
import java.util.List;

import kh.android.dir.util.BadgedIconUtil;

public class PackageIconCache {

    private final Logger logger = XLog.tag("IconCache").build();
    private final Context context;
    // Keyed by the package list itself.
    private LruCache<List<String>, Drawable> memoryCache;

    public PackageIconCache(Context context) {
        this.context = context;

        // Only use up to 1/5 of memory we have.
        final int cacheSize = (int) Runtime.getRuntime().maxMemory() / 5;
        // The cast applies to maxMemory before the division. For example, a 256 MiB heap gives
        // 268435456 / 5 = 53687091 bytes of budget.
        memoryCache = new LruCache<List<String>, Drawable>(cacheSize) {
            // The limit is in bytes, so each icon counts the bytes of its drawn size (at least 1).
            @Override
            protected int sizeOf(List<String> key, Drawable icon) {
                // A 192x192 icon counts 192*192*4 = 147456 bytes. Drawables with no intrinsic size
                // report -1 or 0, and max raises zero or negative products to 1.
                return Math.max(1, icon.getIntrinsicWidth() * icon.getIntrinsicHeight() * 4);
            }
        };
    }

    private void cacheIcon(final List<String> pkgs, final Drawable icon) {
        logger.d("addDrawableToMemoryCache -> " + pkgs + " -> " + icon);
        // Check if already in memory cache.
        if (getCachedIcon(pkgs) == null) {
            // This is reached only when no entry exists, so the first icon stored for a list wins
            // and later loads of that list do not replace it.
            final List<String> safePkgs = pkgs == null ? Collections.<String>emptyList() : pkgs;
            memoryCache.put(safePkgs, icon);
        }
    }

    @Nullable
    private Drawable getCachedIcon(final List<String> pkgs) {
        // LruCache rejects null keys, so null is stored and looked up as the empty list. Keys
        // match by contents and order through List.equals.
        final List<String> safePkgs = pkgs == null ? Collections.<String>emptyList() : pkgs;
        return memoryCache.get(safePkgs);
    }

    public final void loadIcon(final List<String> pkgs, final IconCallback callback) {
        // Check if already in memory cache.
        Drawable icon = getCachedIcon(pkgs);
        if (icon != null) {
            // Even a cache hit is delivered by posting, so the callback always runs later on the
            // main thread and never inside loadIcon.
            new Handler(Looper.getMainLooper()).post(() -> callback.setIcon(icon));
        } else {
            new IconLoadTask(context, callback).execute(pkgs);
        }
    }

    @FunctionalInterface
    public interface IconCallback {
        void setIcon(Drawable icon);
    }

    // Loads the icon of the first package in the background and caches it.
    public class IconLoadTask extends AsyncTask<List<String>, Void, Drawable> {
        private final IconCallback callback;
        private final Context context;

        IconLoadTask(Context context, IconCallback callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        protected Drawable doInBackground(List<String>... pkgPairs) {
            List<String> pkgs = pkgPairs[0];
            Drawable icon;
            if (pkgs != null && !pkgs.isEmpty()) {
                try {
                    icon = context.getPackageManager().getApplicationIcon(pkgs.get(0));
                    if (pkgs.size() > 1) {
                        // Add badge
                        int color = ContextCompat.getColor(context, R.color.profile_badge_1);
                        icon = BadgedIconUtil.addBadge(context, icon, R.drawable.ic_add_badge_case, color);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // The fallback icon is cached under the original list, so that list keeps
                    // getting it without another package lookup.
                    icon = ContextCompat.getDrawable(context, R.mipmap.ic_android);
                }
            } else {
                icon = ContextCompat.getDrawable(context, R.mipmap.ic_android);
                // Null or empty input is keyed as the empty list, matching getCachedIcon.
                pkgs = Collections.emptyList();
            }
            if (icon == null) {
                logger.w("Save -> icon is null");
                return null;
            } else {
                cacheIcon(pkgs, icon);
                return icon;
            }
        }

        @Override
        protected void onPostExecute(final Drawable icon) {
            // A null icon is still delivered, so callbacks must accept null.
            new Handler(Looper.getMainLooper()).post(() -> callback.setIcon(icon));
        }
    }

}
