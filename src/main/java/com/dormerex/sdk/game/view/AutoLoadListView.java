/*
 * ListView that drives an AutoLoadAdapter from scroll state and shows loading and retry footers
 * for it. onScroll only records the current window. When scrolling stops, the list queues and
 * loads images for the visible rows and, if the last row is visible, asks the adapter for the next
 * page; an active scroll or fling clears and cancels image work instead. It acts as the adapter's
 * ListViewStateListener, adding and removing the footer views and passing the failed-load network
 * state on to an optional NetworkStateWatcher; setAdapter accepts only an AutoLoadAdapter.
 */
package com.dormerex.sdk.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AutoLoadListView extends ListView implements
		AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener,
		ListViewStateListener {

	private AutoLoadAdapter mAdapter;
	/**
	 * Last values from onScroll, reused by the idle handler, the retry button, item selection and
	 * reattachment.
	 */
	private int mFirstVisibleItem, mVisibleItemCount, mTotalItemCount;
	private View mLoadingView, mRetryView;

	private NetworkStateWatcher mNetworkStateWatcher;

	public AutoLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoLoadListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Every constructor registers the view for its own scroll and selection events, since all
	 * loading is triggered from them.
	 */
	private void init(Context context) {
		setOnScrollListener(this);
		setOnItemSelectedListener(this);
		setVerticalFadingEdgeEnabled(false);
		setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts image loading for the last recorded window when the view is attached again, if
		// an adapter was set.
		if (this.mAdapter != null) {

			mAdapter.initLoadImageQueue(mFirstVisibleItem, mVisibleItemCount);
			mAdapter.startImageTaskQueue();

		}
	}

	public void setNetworkStateWatcher(NetworkStateWatcher networkStateWatcher) {
		this.mNetworkStateWatcher = networkStateWatcher;
	}

	/**
	 * Inflates the given layout and uses it as the loading view.
	 * 
	 * @param res
	 *            layout resource id
	 */
	public void addLoadingView(int res) {
		View v = LayoutInflater.from(this.getContext()).inflate(res, null);
		addLoadingView(v);
	}

	/**
	 * Inflates the given layout and uses it as the retry view.
	 * 
	 * @param res
	 *            layout resource id
	 * @param retryButton
	 *            id of the view inside the layout that retries on click
	 */
	public void addRetryView(int res, int retryButton) {
		View footView = LayoutInflater.from(this.getContext()).inflate(res,
				null);
		addRetryView(footView, retryButton);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		AutoLoadAdapter autoLoadAdapter = this.mAdapter;

		if (autoLoadAdapter != null) {
			// Queued image work is dropped while the user scrolls and loading resumes only when
			// the list settles, so rows flung past are not fetched.
			switch (scrollState) {

			case SCROLL_STATE_FLING:
			case SCROLL_STATE_TOUCH_SCROLL:
				autoLoadAdapter.clearImageTaskQueue();
				autoLoadAdapter.stopImageTaskQueue();
				break;

			case SCROLL_STATE_IDLE:
				autoLoadAdapter.initLoadImageQueue(mFirstVisibleItem,
						mVisibleItemCount);
				autoLoadAdapter.startImageTaskQueue();

				if (this.isScrollToBottom()) {
					autoLoadAdapter.startLoadMore(mFirstVisibleItem,
							mVisibleItemCount, mTotalItemCount);
				}
				break;
			}
		}
	}

	/**
	 * Return whether scroll to the bottom of screen
	 */
	private boolean isScrollToBottom() {
		// getCount includes footers; for example, first 5 with 5 visible on a list of 10 rows is
		// the bottom, while first 5 with 4 visible is not.
		return (this.mFirstVisibleItem + this.mVisibleItemCount) == this
				.getCount();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter must not be null");
		}else if (!(adapter instanceof AutoLoadAdapter)) {
			throw new IllegalArgumentException(
					"This adapter must be AutoLoadAdapter or the subclass of AutoLoadAdapter");
		}
		
		AutoLoadAdapter autoLoadAdapter = (AutoLoadAdapter) adapter;
		// The footers are added before super.setAdapter and removed right after, so the list is
		// set up with footer support for later show calls; showRetryView adds nothing if the
		// loading view is already a footer.
		this.showLoadingView();
		this.showRetryView();
		super.setAdapter(autoLoadAdapter);
		this.hideLoadingView();
		this.hideRetryView();

		autoLoadAdapter.setListViewStateListener(this);

		// Queues every item of the new adapter, not just the visible ones, since no scroll
		// position is known yet.
		autoLoadAdapter.initLoadImageQueue(0, adapter.getCount());

		autoLoadAdapter.startImageTaskQueue();

		this.mAdapter = autoLoadAdapter;
	}

	/**
	 * Single-view footers are ignored; footers only arrive through the three-argument overload
	 * used by the show methods.
	 */
	@Override
	public void addFooterView(View v) {
		// do nothing
	}

	/**
	 * Sets the view shown as the last item of the list while more items are
	 * loading.
	 * 
	 * @param v
	 *            loading view
	 */
	public void addLoadingView(View v) {
		this.mLoadingView = v;

	}

	/**
	 * Sets the view shown when loading more items fails.
	 * 
	 * @param v
	 *            retry view
	 * @param retryButton
	 *            id of the view inside v that retries on click
	 */
	public void addRetryView(View v, int retryButton) {

		// A missing view or button id leaves the view without a retry handler, but the view is
		// still stored.
		if (v != null) {
			View retryButtonView = v.findViewById(retryButton);

			if (retryButtonView != null)
				retryButtonView.setOnClickListener(mRetryOnClickListener);
		}
		this.mRetryView = v;
	}

	private final OnClickListener mRetryOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Re-enables paging, which the failed load turned off, hides the retry footer and
			// starts the load again from the last window.
			if (mAdapter != null) {
				mAdapter.setHasMoreData(true);
				AutoLoadListView.this.hideRetryView();
				mAdapter.startLoadMore(mFirstVisibleItem, mVisibleItemCount,
						mTotalItemCount);
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Selecting the last position, which can be a footer, also triggers a page load.
		if (position == this.getCount() - 1) {
			mAdapter.startLoadMore(mFirstVisibleItem, mVisibleItemCount,
					mTotalItemCount);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void hideLoadingView() {
		if (this.mLoadingView != null) {
			// Removal is tried whenever any footer exists; removing a view that is not a footer
			// has no effect.
			if (this.getFooterViewsCount() > 0) {
				this.removeFooterView(this.mLoadingView);
			}
		}
	}

	@Override
	public void showLoadingView() {
		if (this.mLoadingView != null) {
			// The footer-count check keeps at most one footer at a time; after adding it, the list
			// selects the last row so the footer is in view.
			if (this.getFooterViewsCount() == 0) {
				this.addFooterView(this.mLoadingView, null, true);
				this.setSelection(this.getCount() - 1);
			}
		}
	}

	@Override
	public void hideRetryView() {
		if (this.mRetryView != null) {
			if (this.getFooterViewsCount() > 0) {
				this.removeFooterView(this.mRetryView);
			}
		}
	}

	@Override
	public void showRetryView() {
		if (this.mRetryView != null) {
			if (this.getFooterViewsCount() == 0) {
				this.addFooterView(this.mRetryView, null, true);
				this.setSelection(this.getCount() - 1);
			}
		}
	}

	@Override
	public void onNetworkStateChange(boolean isNetworkAvailable) {
		if (mNetworkStateWatcher != null)
			mNetworkStateWatcher.onNetworkStateChange(isNetworkAvailable);

	}

	public interface NetworkStateWatcher {
		public void onNetworkStateChange(boolean isNetworkAvailable);
	}
}
