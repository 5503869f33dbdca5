/*
 * Callback with four no-argument hooks: start, success, failure and end.
 */
package com.zalrotra.bluebean.activity.baseactivity;

public interface RequestCallback {

	public void onstart();
	
	public void onsuccess();
	
	public void onfail();
	
	public void onend();
	
}
