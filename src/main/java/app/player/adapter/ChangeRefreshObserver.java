package app.player.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Every range callback ignores its arguments and calls the no-argument a().
 */
public class ChangeRefreshObserver extends RecyclerView.g {

	@Override
	public void b(int positionStart, int itemCount) {
		a();
	}

	@Override
	public void c(int positionStart, int itemCount, Object payload) {
		a();
	}

	@Override
	public void d(int positionStart, int itemCount) {
		a();
	}

	@Override
	public void e(int fromPosition, int toPosition, int itemCount) {
		a();
	}

	@Override
	public void f(int positionStart, int itemCount) {
		a();
	}
}
