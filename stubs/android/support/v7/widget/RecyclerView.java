package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's RecyclerView (not served here): only what the real
 * FloatingActionButton links against, so that it loads. The app attaches the button to ListViews.
 */
public abstract class RecyclerView extends ViewGroup {

	public RecyclerView(Context context) {
		super(context);
	}

	public void setOnScrollListener(OnScrollListener listener) {
	}

	public abstract static class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}
}
