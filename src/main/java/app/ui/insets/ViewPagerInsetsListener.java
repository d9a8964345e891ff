package app.ui.insets;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import b.h.m.j;
import b.h.m.m;
import b.h.m.v;

/**
 * Dispatches the insets to every child of the pager and applies the smallest
 * inset that any child left on each side.
 */
public class ViewPagerInsetsListener implements j {

	public final ViewPager viewPager;
	public final Rect childInsets;

	public ViewPagerInsetsListener(ViewPager viewPager) {
		this.viewPager = viewPager;
		childInsets = new Rect();
	}

	@Override
	public v a(View view, v insets) {
		// When defaultInsets.h() holds, it is returned unchanged and no child is visited.
		final v defaultInsets = m.O(view, insets);
		if (defaultInsets.h()) {
			return defaultInsets;
		}

		// This Rect is reused on every call, so its values hold only until the next dispatch.
		final Rect childInsets = this.childInsets;
		childInsets.left = defaultInsets.c();
		childInsets.top = defaultInsets.e();
		childInsets.right = defaultInsets.d();
		childInsets.bottom = defaultInsets.b();

		// Each child gets the pager's defaultInsets, not what an earlier child left. For example,
		// pager left 24 and children leaving 0 and 24 give a left of 0. With no children, the
		// pager's own values are returned.
		for (int i = 0, count = viewPager.getChildCount(); i < count; i++) {
			final v childInsetsCompat = m.f(viewPager.getChildAt(i), defaultInsets);
			childInsets.left = Math.min(childInsetsCompat.c(), childInsets.left);
			childInsets.top = Math.min(childInsetsCompat.e(), childInsets.top);
			childInsets.right = Math.min(childInsetsCompat.d(), childInsets.right);
			childInsets.bottom = Math.min(childInsetsCompat.b(), childInsets.bottom);
		}

		return defaultInsets.i(
				childInsets.left, childInsets.top,
				childInsets.right, childInsets.bottom);
	}
}
