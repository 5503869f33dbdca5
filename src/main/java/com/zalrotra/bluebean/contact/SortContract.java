/*
 * Pairs a LocalContactProxy with an integer weight so that contacts can be sorted by that weight.
 */
package com.zalrotra.bluebean.contact;

import com.zalrotra.bluebean.entity.LocalContactProxy;

public class SortContract implements Comparable<Object> {
	private int weight;
	private LocalContactProxy contactProxy;
	public SortContract() {
		super();
	}
	public SortContract(int weight, LocalContactProxy mLocalContactProxy) {
		super();
		this.weight = weight;
		contactProxy = mLocalContactProxy;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public LocalContactProxy getmLocalContactProxy() {
		return contactProxy;
	}
	public void setmLocalContactProxy(LocalContactProxy mLocalContactProxy) {
		contactProxy = mLocalContactProxy;
	}
	@Override
	public int compareTo(Object another) {
		// Sorts in ascending weight order: weight 3 against weight 5 gives -2, so weight 3 comes
		// first. An argument that is not a SortContract throws ClassCastException.
		SortContract mSortContract = (SortContract) another;
		return weight-mSortContract.weight;
	}
	@Override
	public String toString() {
		return "SortContract [weight=" + weight + ", mContactProxy="
				+ contactProxy + "]";
	}
	
}
