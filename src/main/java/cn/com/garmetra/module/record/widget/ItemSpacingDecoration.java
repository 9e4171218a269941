package cn.com.garmetra.module.record.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item offsets that give a grid equal gaps between columns.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean vertical;

    public ItemSpacingDecoration(int spanCount, int spacing, boolean vertical) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column
        if (vertical) {
            // For adjacent columns, right plus left always equals spacing, and both outer edges
            // also get spacing. Example: 3 columns with spacing 30 give lefts 30/20/10 and rights
            // 10/20/30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Same split without outer gaps. With 3 columns and spacing 30, lefts are 0/10/20 and
            // rights are 20/10/0.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Rows after the first get half the spacing on top. The first row gets none.
            if (position >= spanCount) {
                outRect.top = spacing / 2; // item top
            }
        }
    }
}
