/*
 * Single-method callback that receives one boolean status flag.
 */
package com.zalrotra.bluebean.activity.baseactivity;

public interface  EmptyStateListener {
	public void empty(boolean status);
}
