package com.galvarex;

/**
 * Called once when an asynchronous request has finished, with what it produced.
 */
public interface AsyncResultType<T> {
	void OnResult(T result);
}
