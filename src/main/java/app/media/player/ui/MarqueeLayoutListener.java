package app.media.player.ui;

import android.view.View;
import android.widget.TextView;

/**
 * Restarts the marquee of a TextView whenever its layout bounds change, since a TextView stops
 * scrolling when it is laid out again.
 */
public class MarqueeLayoutListener implements View.OnLayoutChangeListener {
    public final TextView textView;

    public MarqueeLayoutListener(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            textView.setSelected(false);
            textView.setSelected(true);
        }
    }
}
