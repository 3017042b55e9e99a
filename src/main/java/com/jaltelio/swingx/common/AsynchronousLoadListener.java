package com.jaltelio.swingx.common;

import java.util.EventListener;

/**
 * This event listener listens for the completion or failure of
 * an asynchronous load operation.
 */
public interface AsynchronousLoadListener extends EventListener {
/**
 * This method will be called, when an asynchronous load operation
 *  has finished.
 *	@param success	true, if the asynchronous characteristics
 * 					could be loaded successfully.
 */
	void completed(boolean success);
}
