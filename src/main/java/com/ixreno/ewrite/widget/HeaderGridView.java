/*
 * Shows header views above a grid by wrapping the caller's adapter in HeaderAdapter. HeaderAdapter
 * puts numColumns cells per header before the real items and shifts each later position past them.
 * Only the first cell of a header row holds the header, inside a FrameLayout that measures to the
 * grid's full width; the row's other cells are invisible fillers. Headers wait in pending until a
 * setAdapter call moves them into headers.
 */
package com.ixreno.ewrite.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views, each a full row on top of the grid. A header row takes
 * numColumns positions, and item clicks report the wrapped adapter's position-independent id;
 * header cells are not clickable. Headers added before setAdapter belong to that adapter: setting
 * a new adapter after adding new headers replaces the header rows.
 */
public class HeaderGridView extends GridView {

    private ArrayList<View> headers = new ArrayList<>();
    /**
     * Headers added since the last setAdapter. headers holds the list being shown, and the wrapper
     * reads that field on each call rather than keeping its own copy.
     */
    private ArrayList<View> pending = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        pending.add(view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!pending.isEmpty()) {
            headers = pending;
            pending = new ArrayList<>();
        }
        // With no headers, or a null adapter, the grid gets the adapter unwrapped.
        super.setAdapter(adapter == null || headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // Never below 1, so the divide and modulo in getView stay valid whatever getNumColumns
        // returns.
        return Math.max(1, getNumColumns());
    }

    /** Lays a header out across the whole grid width, not one column. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width of the grid's content area, replacing the single column width the grid passes
            // in.
            int width = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerCells() {
            // Positions taken by header rows: 2 headers in 3 columns fill positions 0 to 5, so
            // item 0 of the wrapped adapter sits at 6.
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int p = position - headerCells();
            return p >= 0 ? adapter.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = position - headerCells();
            return p >= 0 ? adapter.getItemId(p) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = position - headerCells();
            if (p >= 0) {
                return adapter.getView(p, convertView, parent);
            }
            // With 3 columns, position 4 is the second cell of header 1 and gets a filler, while
            // position 3 gets header 1 itself.
            if (position % columns() != 0) {
                // The other cells of a header row stay empty.
                View filler = new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            View header = headers.get(position / columns());
            // A header already inside its holder reuses that holder. A header in any other parent
            // is taken out first, since a view can have only one parent.
            if (header.getParent() instanceof FullWidthLayout) {
                return (View) header.getParent();
            }
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            FullWidthLayout holder = new FullWidthLayout(parent.getContext());
            holder.addView(header);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells get the header/footer type, which the grid does not recycle, so no item
            // view is ever handed to them as convertView.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - headerCells();
            return p >= 0 && adapter.isEnabled(p);
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its data changes refresh the grid.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
