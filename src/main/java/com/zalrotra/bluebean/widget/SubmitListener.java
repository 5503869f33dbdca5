/*
 * Callback for popup choices. submit(int) receives a row index.
 */
package com.zalrotra.bluebean.widget;

public interface SubmitListener {
	public void submit(int pos);
	public void submit(String time);
}
