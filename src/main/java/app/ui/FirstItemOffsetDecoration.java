/*
 * Adds a fixed extra left inset to the item at adapter position 0 only; other items keep the
 * offsets the base class gives them.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FirstItemOffsetDecoration extends RecyclerView.ItemDecoration {

    public final int offset;

    public FirstItemOffsetDecoration(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        // With offset 16, the first item starts 16 px further right. An item whose adapter
        // position is unknown (-1) gets nothing extra.
        if (position == 0)
            outRect.left = outRect.left + offset;
    }
}
