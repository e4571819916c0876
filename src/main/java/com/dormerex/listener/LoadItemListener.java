package com.dormerex.listener;

/**
 * Callbacks for loading a single item. fromCache tells whether the result came from the cache.
 */
public interface LoadItemListener<T> {

	/**
	 * Pre-execution of the task.
	 */
	void onLoadBegin();

	/**
	 * Post-execution of the task, If the data had been found.
	 * 
	 * @param result
	 *            Object of data to loaded. e.g. a category or an app
	 */
	void onLoadComplete(T result, boolean fromCache);

	/**
	 * If the data has not been found.
	 */
	void onItemNotFound();

	/**
	 * If the task had been cancelled.
	 */
	void onLoadCancel();
}
