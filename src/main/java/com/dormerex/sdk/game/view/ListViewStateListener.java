package com.dormerex.sdk.game.view;

/**
 * Callbacks the adapter uses to switch footer views. The adapter calls them only from task
 * callbacks on the UI thread.
 */
public interface ListViewStateListener {

	/**
	 * Hide loadingView from ListView.
	 */
	public void hideLoadingView();

	/**
	 * Show loadingView to ListView.
	 */
	public void showLoadingView();

	/**
	 * Hide retry view from ListView.
	 */
	public void hideRetryView();

	/**
	 * Show retry view to ListView.
	 */
	public void showRetryView();

	/**
	 * Called when loading more items failed, with the current network state.
	 * 
	 * @param isNetworkAvailable
	 *            Network state is availabe
	 */
	public void onNetworkStateChange(boolean isNetworkAvailable);

}
