package kh.android.dir.ui.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BottomInsetDecoration extends RecyclerView.ItemDecoration {

    private final int bottomPadding;

    public BottomInsetDecoration(int bottomPadding) {
        super();
        this.bottomPadding = bottomPadding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // last is negative when state.getItemCount() is zero or less, and the check below then adds no inset.
        final int last = state.getItemCount() - 1;
        final int current = parent.getChildAdapterPosition(view);

        // getChildAdapterPosition returns -1 for a view without an adapter position, which never
        // equals a non-negative last.
        if (last >= 0 && current == last) {
            // Only the bottom is offset, by its own padding plus the extra; e.g. paddingBottom 8 and
            // bottomPadding 56 give a bottom offset of 64.
            outRect.set(0,
                        0,
                        0,
                        view.getPaddingBottom() + bottomPadding);
        }
    }
}
