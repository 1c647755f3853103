/*
 * Binds CategoryEntry rows with a label, a formatted size and an app icon looked up by the entry's
 * package name. An icon comes from an LRU cache when present; on a miss the row is cleared and an
 * IconLoader fetches the icon on a background thread. The loader stores the icon in the cache and
 * shows it only if the row still shows the same item.
 */
package kh.android.dir.drawer.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.taotao.cleaner.R;

import me.drakeet.multitype.ItemViewBinder;

import kh.android.dir.drawer.adapter.ModeAdapter.ModeViewHolder;
import kh.android.dir.util.FileSizeFormatter;
import kh.android.dir.util.BadgedIconUtil;
import kh.android.dir.rules.category.CategoryEntry;

public class AppIconAdapter extends ItemViewBinder<CategoryEntry, ModeViewHolder> {
    private LruCache<String, Drawable> iconCache;

    public AppIconAdapter() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // One fifth of the max heap in bytes; each icon counts the bytes of its drawn size (at
        // least 1).
        int cacheSize = maxMemory / 5;
        this.iconCache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable icon) {
                // Counts four bytes per pixel, so a 48x48 icon weighs 9216; the floor of 1 stops a
                // drawable that reports one side as -1 from giving a negative size.
                return Math.max(1, icon.getIntrinsicWidth() * icon.getIntrinsicHeight() * 4);
            }
        };
    }

    @Override
    public ModeViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Rows are inflated under the ScanResultDark theme rather than the parent's theme.
        Context context = new ContextThemeWrapper(parent.getContext(), R.style.ScanResultDark);
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_category, parent, false);
        return new ModeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModeViewHolder holder, CategoryEntry item) {
        Drawable icon = getCachedIcon(item.name);
        // The tag names the item the row shows now, so a load for an earlier item is not shown.
        holder.iconView.setTag(item.name);
        if(icon != null)
            holder.iconView.setImageDrawable(icon);
        else {
            holder.iconView.setImageDrawable(null);
            // The loader copies the view's tag when it is created, so the tag must be set above
            // before this line.
            new IconLoader(holder.iconView).execute(item.name);
        }
        holder.titleView.setText(item.label);
        holder.summaryView.setText(FileSizeFormatter.format(item.size));
    }

    private void cacheIcon(String pkg, Drawable icon) {
        // Keeps the first icon stored for a key, and later loads do not replace it; LruCache
        // rejects null keys, so null maps to the empty key here and in getCachedIcon.
        if(getCachedIcon(pkg) == null)
            iconCache.put(pkg != null ? pkg:"", icon);
    }

    private Drawable getCachedIcon(String pkg) {
        return iconCache.get(pkg != null ? pkg : "");
    }

    public class IconLoader extends AsyncTask<String, Void, Drawable> {
        private ImageView imageView;
        private Context context;
        private final Object tag;
        IconLoader(ImageView imageView) {
            this.imageView = imageView;
            context = imageView.getContext();
            tag = imageView.getTag();
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable icon = null;
            String pkg = params[0];
            if(pkg != null && !pkg.equals("")) {
                // This marker name gets the default Android icon with a badge added, instead of a
                // package lookup.
                if (pkg.equals("_PKG_MULTIPLE"))
                    icon = BadgedIconUtil.addBadge(imageView.getContext(),
                            ContextCompat.getDrawable(context, R.mipmap.ic_android),
                            R.drawable.ic_add_badge_case,
                            ContextCompat.getColor(imageView.getContext(), R.color.profile_badge_1));
                else {
                    try {
                        icon = context.getPackageManager().getApplicationIcon(pkg);
                    } catch (PackageManager.NameNotFoundException ignore) {
                        // A package that cannot be found falls back to the default icon.
                        icon = ContextCompat.getDrawable(context, R.mipmap.ic_android);
                    }
                }

            } else {
                icon = ContextCompat.getDrawable(context, R.mipmap.ic_android);
                // Null or empty names are cached under the empty key, which matches the key
                // getCachedIcon uses.
                pkg = "";
            }
            if (icon == null)
                return null;
            cacheIcon(pkg, icon);
            return icon;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // Tags are compared by reference; if the row was rebound to another item meanwhile,
            // its tag differs and the result is not shown.
            if (imageView != null && imageView.getTag() == tag)
                imageView.setImageDrawable(drawable);
        }
    }
}
