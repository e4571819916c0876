package com.dormerex.listener;

/**
 * The outcome passed with the list to LoadListListener.onLoadComplete.
 */
public enum LoadState {
	/**
	 * If the task had been completed and get data successfully.
	 */
	Success,
	/**
	 * If the task had been completed but no data found.
	 */
	NoData,

	/**
	 * If the task had encountered server error.
	 */
	ServerError
}
