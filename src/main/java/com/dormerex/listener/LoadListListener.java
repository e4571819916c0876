package com.dormerex.listener;

import java.util.List;

/**
 * Callbacks for loading a list. state separates success, no data and server error.
 */
public interface LoadListListener<T> {
	/**
	 * Pre-execution of the task.
	 */
	public void onLoadBegin();

	/**
	 * Post-execution of the task.
	 * 
	 * @param list
	 *            Object of list to loaded. e.g. list of applications or
	 *            reviews.
	 */
	public void onLoadComplete(List<T> list, LoadState state);

	/**
	 * If the task had been cancelled.
	 */
	public void onLoadCancel();

}
