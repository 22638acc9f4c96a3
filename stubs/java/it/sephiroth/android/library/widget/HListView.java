// Stand-in for the HListView library (not served anywhere): shows every adapter view in one scrolling horizontal row.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;

    /**
     * Each change rebuilds every item view, whereas the library binds and recycles only the items
     * on screen.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() { fill(); }
        @Override public void onInvalidated() { fill(); }
    };

    private final OnClickListener itemClick = new OnClickListener() {
        @Override public void onClick(View view) {
            int position = row.indexOfChild(view);
            performItemClick(view, position, adapter.getItemId(position));
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /** Scrolls the item at position (clamped to the last one) into view once the row is laid out. */
    public void setSelection(final int position) {
        // Unlike the library, no selected position is kept; the call only scrolls, and an empty
        // row gives min(position, -1) = -1, so no child and nothing happens.
        post(new Runnable() {
            @Override public void run() {
                View child = row.getChildAt(Math.min(position, row.getChildCount() - 1));
                if (child == null) return;
                Rect rect = new Rect();
                child.getDrawingRect(rect);
                offsetDescendantRectToMyCoords(child, rect);
                scrollBy(computeScrollDeltaToGetChildRectOnScreen(rect), 0);
            }
        });
    }

    /** Re-reads the adapter, handing each present child back to it as the convert view. */
    private void fill() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = row.getChildAt(i);
            View view = adapter.getView(i, old, row);
            if (view != old) {
                if (old != null) row.removeViewAt(i);
                row.addView(view, i);
            }
            // Taps come from each child's click listener, not from the list's own touch handling,
            // so this replaces any listener the adapter set.
            view.setOnClickListener(itemClick);
        }
        if (row.getChildCount() > count) row.removeViews(count, row.getChildCount() - count);
    }
}
