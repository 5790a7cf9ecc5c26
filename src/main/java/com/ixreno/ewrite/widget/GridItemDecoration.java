/*
 * Adds gaps between grid cells and paints them in one colour. getItemOffsets reserves a share of
 * the column gap at each side of a cell and the row gap under it. onDraw calls getItemOffsets
 * again for each visible child and fills those reserved areas, so the painted lines match the
 * space taken. Values come from the Builder, which turns dimension and colour resource ids into
 * pixels and a colour int.
 */
package com.ixreno.ewrite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines between the cells of a grid RecyclerView: a vertical span between columns, a
 * horizontal span under each row (under the last row only with showLastLine).
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Height in pixels of the gap under each row; verticalSpan is the total width of each gap
     * between columns.
     */
    private final int horizontalSpan;
    private final int verticalSpan;
    private final boolean showLastLine;
    private final Paint paint = new Paint();

    private GridItemDecoration(int horizontalSpan, int verticalSpan, int color, boolean showLastLine) {
        this.horizontalSpan = horizontalSpan;
        this.verticalSpan = verticalSpan;
        this.showLastLine = showLastLine;
        paint.setColor(color);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Any other layout manager is treated as a single column.
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    private boolean lastRow(int position, int count, int spans) {
        // The final row may be short: with 7 items in 3 spans it holds (6 % 3) + 1 = 1 item,
        // position 6 only; with 6 items it holds positions 3 to 5.
        return position >= count - ((count - 1) % spans + 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spans = spanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position < 0) {
            return;
        }
        int column = position % spans;
        // Each cell gives up an equal share of the column gaps, so cells stay the same width.
        outRect.left = column * verticalSpan / spans;
        // With 3 spans and a 30 px gap, the columns get left/right offsets of 0/20, 10/10 and
        // 20/0. Each column loses 20 px, and facing sides add up to 30.
        outRect.right = verticalSpan - (column + 1) * verticalSpan / spans;
        outRect.bottom = showLastLine || !lastRow(position, count, spans) ? horizontalSpan : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            Rect offsets = new Rect();
            getItemOffsets(offsets, child, parent, state);
            int left = child.getLeft() - lp.leftMargin;
            int right = child.getRight() + lp.rightMargin;
            int top = child.getTop() - lp.topMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            if (offsets.bottom > 0) {
                // The row line also runs under the side gaps, so it meets the column lines of
                // neighbouring cells.
                c.drawRect(left - offsets.left, bottom, right + offsets.right, bottom + offsets.bottom, paint);
            }
            if (offsets.right > 0) {
                c.drawRect(right, top, right + offsets.right, bottom, paint);
            }
            if (offsets.left > 0) {
                c.drawRect(left - offsets.left, top, left, bottom, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int horizontalSpan;
        private int verticalSpan;
        private int color;
        /**
         * Spans and colour stay 0 until set; the last row gets its line unless this is turned off.
         */
        private boolean showLastLine = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHorizontalSpan(@DimenRes int id) {
            horizontalSpan = context.getResources().getDimensionPixelSize(id);
            return this;
        }

        public Builder setVerticalSpan(@DimenRes int id) {
            verticalSpan = context.getResources().getDimensionPixelSize(id);
            return this;
        }

        public Builder setColorResource(@ColorRes int id) {
            color = ContextCompat.getColor(context, id);
            return this;
        }

        public Builder setShowLastLine(boolean show) {
            showLastLine = show;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(horizontalSpan, verticalSpan, color, showLastLine);
        }
    }
}
