/*
 * Draws one divider above the top row of a RecyclerView. getItemOffsets reserves the divider's
 * intrinsic height above the items in the first row. onDrawOver then paints the drawable into that
 * gap after the children are drawn.
 */
package com.ixreno.ewrite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * recyclerview的分割线，绘制在第一行上方
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable mDivider;

    public MyDividerItemDecoration(Context context, int idrawable) {
        mDivider = ContextCompat.getDrawable(context,idrawable);
    }

    public MyDividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager= parent.getLayoutManager();

        // GridLayoutManager extends LinearLayoutManager, so for a grid both checks pass and the
        // grid branch below covers the whole first row.
        if (layoutManager instanceof LinearLayoutManager){
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, mDivider.getIntrinsicHeight(), 0, 0);
            }
        }
        if (layoutManager instanceof GridLayoutManager){
            // The lower bound excludes NO_POSITION (-1), which is returned for views being
            // removed. With 3 spans, positions 0, 1 and 2 get the top inset.
            if (parent.getChildAdapterPosition(view) >= 0 && parent.getChildAdapterPosition(view) < getSpanCount(parent)){
                outRect.set(0, mDivider.getIntrinsicHeight(), 0, 0);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int width = parent.getWidth();

        // Index 0 is the first child currently laid out, so the divider follows scrolling and sits
        // above whichever row is on top.
        View child = parent.getChildAt(0);
        if (child == null) {
            return;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Example: a child top of 100, a top margin of 0 and a divider height of 2 give bounds
        // from 98 to 100 across the full width.
        int top = child.getTop() -params.topMargin - mDivider.getIntrinsicHeight();
        int bottom = top + mDivider.getIntrinsicHeight();
        mDivider.setBounds(0, top, width, bottom);
        mDivider.draw(c);
    }

    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        // Grid is tested first because it subclasses the linear manager; a plain linear layout
        // returns the item count, and any other manager returns -1.
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }else if (layoutManager instanceof LinearLayoutManager){
            return layoutManager.getItemCount();
        }
        return spanCount;
    }
}
