/*
 * Makes a ViewPager pass the system window insets it receives to each of its children, and reports
 * back only what every child left unused. The pager's default inset handling runs first. Each
 * child then gets the result, and the smallest left, top, right and bottom values that any child
 * returned are kept. The reused childInsets rectangle is the only state kept between calls.
 */
package app.ui.insets;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Dispatches the insets to every child of the pager and applies the smallest
 * inset that any child left on each side.
 */
public class ViewPagerInsetsListener implements OnApplyWindowInsetsListener {

	public final ViewPager viewPager;
	/**
	 * Scratch rectangle that each call overwrites. Between calls it holds the per-side minimums of
	 * the most recent dispatch.
	 */
	public final Rect childInsets;

	public ViewPagerInsetsListener(ViewPager viewPager) {
		this.viewPager = viewPager;
		childInsets = new Rect();
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		// When defaultInsets.isConsumed() holds, it is returned unchanged and no child is visited.
		final WindowInsetsCompat defaultInsets = ViewCompat.onApplyWindowInsets(view, insets);
		if (defaultInsets.isConsumed()) {
			return defaultInsets;
		}

		// The rectangle starts from the pager's own insets, so a side that no child reduces keeps
		// its full value. With zero children, the insets come back unchanged.
		final Rect childInsets = this.childInsets;
		childInsets.left = defaultInsets.getSystemWindowInsetLeft();
		childInsets.top = defaultInsets.getSystemWindowInsetTop();
		childInsets.right = defaultInsets.getSystemWindowInsetRight();
		childInsets.bottom = defaultInsets.getSystemWindowInsetBottom();

		for (int i = 0, count = viewPager.getChildCount(); i < count; i++) {
			// Every child gets the same defaultInsets, not what the previous child returned.
			// Example: left 24 for the pager, child A returns 0 and child B returns 24, so the
			// kept left is min(0, 24) = 0.
			final WindowInsetsCompat childInsetsCompat = ViewCompat.dispatchApplyWindowInsets(viewPager.getChildAt(i), defaultInsets);
			childInsets.left = Math.min(childInsetsCompat.getSystemWindowInsetLeft(), childInsets.left);
			childInsets.top = Math.min(childInsetsCompat.getSystemWindowInsetTop(), childInsets.top);
			childInsets.right = Math.min(childInsetsCompat.getSystemWindowInsetRight(), childInsets.right);
			childInsets.bottom = Math.min(childInsetsCompat.getSystemWindowInsetBottom(), childInsets.bottom);
		}

		// Only the system window insets are replaced. Any other inset data in defaultInsets passes
		// through as it is.
		return defaultInsets.replaceSystemWindowInsets(
				childInsets.left, childInsets.top,
				childInsets.right, childInsets.bottom);
	}
}
