package com.garrilia.mediaplayer.Views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.media.player.ui.MarqueeLayoutListener;

public class MarqueTextView extends AppCompatTextView {

    /**
     * A TextView marquee scrolls only while the view is selected or focused. Selection is
     * therefore set here, and together with the overrides below the scroll never stops.
     */
    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
        setSelected(true);
        addOnLayoutChangeListener(new MarqueeLayoutListener(this));
    }

    /**
     * Always focused so the marquee keeps running
     */
    @Override
    public boolean isFocused() {
        return true;
    }
    /**
     * Always focused so the marquee keeps running
     */
    @Override
    public boolean hasFocus() {
        return true;
    }

    /**
     * Always focused so the marquee keeps running
     */
    @Override
    public boolean hasWindowFocus() {
        return true;
    }

    /**
     * Ignores focus loss so the marquee keeps running
     */
    @Override
    public void onFocusChanged(boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        // Only focus gains reach the superclass, so TextView never sees a loss that would stop the
        // marquee.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Ignores focus loss so the marquee keeps running
     */
    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused)
            super.onWindowFocusChanged(focused);
    }
}
