/*
 * getItemOffsets leaves a bottom gap the height of the divider under every item, and onDraw paints
 * the drawable into that gap under each laid-out child except the last, spanning the list's width
 * inside its left and right padding.
 */
package rto.information.india.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a vertical list.
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerDecoration(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        // The TypedArray must be recycled after its last read, so the drawable is taken out before
        // recycling.
        attributes.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // No divider under the last row, so dividers stand only between rows.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // The divider starts below the child's bottom margin. For example, a row ending at 120
            // with a 4 px margin gets a divider from 124 down to 124 plus the drawable's intrinsic
            // height.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
