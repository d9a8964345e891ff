package c.b;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The shrunk name under which the hand-written *_ViewBinding classes use ButterKnife's
 * DebouncingOnClickListener: a(View) is its doClick(View).
 */
public abstract class b_2 extends DebouncingOnClickListener {
    public abstract void a(View v);

    @Override
    public final void doClick(View v) {
        a(v);
    }
}
