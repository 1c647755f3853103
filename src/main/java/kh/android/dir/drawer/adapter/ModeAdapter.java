/*
 * Binds RuleCategory rows. The title is the mode_entries string picked by the category's mode, or
 * the "other" string when the mode has no entry; the icon is hidden, and the summary shows the
 * formatted size. ModeViewHolder, which AppIconAdapter also uses, finds its three views by the
 * platform ids icon, text1 and text2.
 */
package kh.android.dir.drawer.adapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taotao.cleaner.R;

import me.drakeet.multitype.ItemViewBinder;

import kh.android.dir.util.FileSizeFormatter;
import kh.android.dir.rules.category.RuleCategory;

public class ModeAdapter extends ItemViewBinder<RuleCategory, ModeAdapter.ModeViewHolder> {

    @Override
    public ModeViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Context context = new ContextThemeWrapper(parent.getContext(), R.style.ScanResultDark);
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_category, parent, false);
        return new ModeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModeViewHolder holder, RuleCategory item) {
        int modeIndex = toModeIndex(item.mode);
        String modeTitle;
        if(modeIndex == -1)
            modeTitle = holder.itemView.getContext().getString(R.string.other);
        else
            modeTitle = holder.itemView.getContext().getResources().getStringArray(R.array.mode_entries)[
                    modeIndex];
        holder.iconView.setVisibility(View.GONE);
        holder.titleView.setText(modeTitle);

        holder.summaryView.setText(FileSizeFormatter.format(item.size));
    }

    /**
     * Maps modes 1 to 6 to array positions, with 2 and 3 swapped, so mode 3 reads index 1 and mode
     * 2 reads index 2. Any other mode gives -1, and mode_entries needs at least six items.
     */
    private int toModeIndex(int mode) {
        switch (mode) {
            case 1:
                return 0;
            case 3:
                return 1;
            case 2:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * The fields are package-private so AppIconAdapter can fill them as well.
     */
    static class ModeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView summaryView;

        ModeViewHolder(View view) {
            super(view);
            iconView = view.findViewById(android.R.id.icon);
            titleView = view.findViewById(android.R.id.text1);
            summaryView = view.findViewById(android.R.id.text2);
        }
    }
}
