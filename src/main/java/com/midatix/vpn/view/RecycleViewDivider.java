/*
 * Reserves a gap after each item, below it when vertical and to its right otherwise, and paints
 * that gap with the tab_color_20 colour. getItemOffsets makes the room and onDraw fills it, so
 * both have to use the same size and orientation. The orientation is compared with
 * LinearLayoutManager.VERTICAL, and any other value is treated as horizontal.
 */
package com.midatix.vpn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midatix.vpn.R;

/**
 * Draws a thin line between the rows (or columns) of a RecyclerView.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * In pixels, not dp, so the line looks thinner on denser screens.
     */
    private static final int DIVIDER_SIZE = 1;
    private Paint paint = new Paint();
    private int orientation;

    public RecycleViewDivider(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(context.getResources().getColor(R.color.tab_color_20));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, DIVIDER_SIZE);
        } else {
            outRect.set(0, 0, DIVIDER_SIZE, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are walked, so only laid-out rows get a line, and the last row
        // gets one too since none is skipped.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Spans the parent's width inside its padding, from the child's bottom edge down
                // by DIVIDER_SIZE, filling the offset made in getItemOffsets.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + DIVIDER_SIZE, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + DIVIDER_SIZE,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
