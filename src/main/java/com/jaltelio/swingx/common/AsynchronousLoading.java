/*
 * Lets callers register or remove load listeners and ask whether loading is running.
 */
package com.jaltelio.swingx.common;

public interface AsynchronousLoading {

	public void addAsynchronousLoadListener(AsynchronousLoadListener listener);

	public void removeAsynchronousLoadListener(AsynchronousLoadListener listener);

	public boolean isLoading();
}
