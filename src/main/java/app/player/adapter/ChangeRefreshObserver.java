/*
 * Adapter observer that collapses inserts, removals, moves and range changes into one full
 * refresh. The base AdapterDataObserver.onChanged() does nothing, so this only acts once a
 * subclass overrides onChanged().
 */
package app.player.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Every range callback ignores its arguments and calls the no-argument onChanged().
 */
public class ChangeRefreshObserver extends RecyclerView.AdapterDataObserver {

	@Override
	public void onItemRangeChanged(int positionStart, int itemCount) {
		onChanged();
	}

	@Override
	public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
		onChanged();
	}

	@Override
	public void onItemRangeInserted(int positionStart, int itemCount) {
		onChanged();
	}

	@Override
	public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
		onChanged();
	}

	@Override
	public void onItemRangeRemoved(int positionStart, int itemCount) {
		onChanged();
	}
}
