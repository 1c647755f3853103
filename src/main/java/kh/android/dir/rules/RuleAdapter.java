/*
 * Binds Rule items to card rows in a MultiType list; each row shows the rule's title, its stored
 * directory and an icon loaded for its packages. The list's adapter calls onCreateViewHolder to
 * inflate a row under the current style, then onBindViewHolder to fill it and connect the card's
 * click and long click to the listeners set on this binder. setDarkTheme switches the style and
 * asks the attached adapter to bind its rows again.
 */
package kh.android.dir.rules;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.taotao.cleaner.R;

import me.drakeet.multitype.ItemViewBinder;

import kh.android.dir.Dir;
import kh.android.dir.ui.widgets.PackageIconCache;

public class RuleAdapter extends ItemViewBinder<Rule, RuleAdapter.RuleViewHolder> {

    private Context context;
    private PackageIconCache thumbnailLoader;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * The style is read only when a row is inflated, so rows inflated before setDarkTheme keep
     * their old style.
     */
    private int themeRes;

    /**
     * Starts dark until setDarkTheme says otherwise. Icons load through Dir.getContext(), not through
     * the passed context.
     */
    public RuleAdapter(Context context) {
        thumbnailLoader = new PackageIconCache(Dir.getContext());
        themeRes = R.style.ScanResultDark;
        this.context = context;
    }


    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Returns this for chaining; when no adapter is attached yet, only the style is stored.
     */
    public RuleAdapter setDarkTheme(boolean darkTheme) {
        themeRes = darkTheme ? R.style.ScanResultDark : R.style.ScanResultLight;
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null) return this;
        adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    public RuleViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Wraps the stored context, not the parent's, in the chosen style; the inflater passed in
        // is not used.
        Context context = new ContextThemeWrapper(this.context, themeRes);
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_material, parent, false);
        return new RuleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RuleViewHolder holder, Rule item) {

        // Store the position of view while binding it.
        int position = holder.getAdapterPosition();

        holder.titleView.setText(item.getTitleText());
        holder.pathView.setText(item.getDir());
        // getPackages never returns null, so a rule without packages still asks for an icon.
        // The tag names the rule the row shows now, so a load for an earlier rule is not shown.
        holder.icon.setTag(item);
        thumbnailLoader.loadIcon(item.getPackages(), new PackageIconCache.IconCallback() {
            @Override
            public void setIcon(Drawable icon) {
                if (holder.icon.getTag() == item) {
                    holder.icon.setImageDrawable(icon);
                }
            }
        });
        // The careful-mode label and both check boxes are hidden on every bind, so a reused row
        // never shows them.
        if (holder.carefullyView.getVisibility() == View.VISIBLE) {
            holder.carefullyView.setVisibility(View.GONE);
        }
        holder.checkWillClean.setVisibility(View.GONE);
        holder.checkReplace.setVisibility(View.GONE);

        // The listener fields are read when the card is clicked, so listeners set after binding
        // still apply; position is the one captured at bind time.
        holder.card.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onItemClick(item, position);
        });
        holder.card.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                return longClickListener.onItemLongClick(item, position);
            }
            // With no listener set, the long click is still reported as handled.
            return true;
        });
    }

    public interface OnItemClickListener {
        void onItemClick(Rule file, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(Rule file, int position);
    }

    /**
     * Looks up the row's views once, by their ids in item_material.
     */
    public static class RuleViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView titleView;
        TextView pathView;
        TextView carefullyView;
        ImageView icon;
        AppCompatCheckBox checkWillClean;
        AppCompatCheckBox checkReplace;

        RuleViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            checkReplace = itemView.findViewById(R.id.check_replace);
            checkWillClean = itemView.findViewById(R.id.button_will_clean);
            icon = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.text_title);
            pathView = itemView.findViewById(R.id.text_path);
            carefullyView = itemView.findViewById(R.id.text_carefully);
        }
    }

}
