/*
 * While the adapter reports no items, measuring sizes this list to its empty view and drawing
 * paints that view over the list. The empty view is never added as a child, so this class lays it
 * out and draws it itself.
 */
package com.garrilia.mediaplayer.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view while its adapter has no items.
 */
public class RecyclerViewExtended extends RecyclerView {

    public View emptyView;

    public RecyclerViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        Adapter a = getAdapter();
        // With no adapter set, the list does not count as empty and nothing extra is drawn.
        if (a != null && emptyView != null && a.getItemCount() == 0) {
            emptyView.draw(c);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (emptyView != null)
            emptyView.layout(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        if (emptyView != null && getAdapter() != null && getAdapter().getItemCount() == 0) {
            emptyView.measure(widthSpec, heightSpec);
            setMeasuredDimension(emptyView.getMeasuredWidth(), emptyView.getMeasuredHeight());
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        invalidate();
    }

    public void setEmptyView(int emptyViewLayoutId) {
        // Inflated with no parent, so the layout's root gets no layout params from a parent.
        setEmptyView(LayoutInflater.from(getContext()).inflate(emptyViewLayoutId, null));
    }

    /**
     * Needs an empty view to be set first, and that view must hold a TextView with the message id.
     */
    public void setEmptyMessage(String msg) {
        ((TextView) emptyView.findViewById(com.garrilia.mediaplayer.R.id.message)).setText(msg);
    }
}
