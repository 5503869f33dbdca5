/*
 * Wraps a list of business cards with two string-to-string maps, one named for distances and one
 * for connection status; toString prints all three.
 */
package com.zalrotra.bluebean.entity;

import java.util.List;
import java.util.Map;

public class BizCards {
	List<BizCardProxy> bizCards;
	/**
	 * The maps are held apart from the list: nothing here ties the map keys to the cards in the
	 * list, and all three fields are null until set.
	 */
	Map<String, String> bizCardDistances;
	Map<String, String> bizCardCnxStatus;
	public BizCards() {
		super();
	}
	public BizCards(List<BizCardProxy> bizCards,
			Map<String, String> bizCardDistances,
			Map<String, String> bizCardCnxStatus) {
		super();
		this.bizCards = bizCards;
		this.bizCardDistances = bizCardDistances;
		this.bizCardCnxStatus = bizCardCnxStatus;
	}
	public List<BizCardProxy> getBizCards() {
		return bizCards;
	}
	public void setBizCards(List<BizCardProxy> bizCards) {
		this.bizCards = bizCards;
	}
	public Map<String, String> getBizCardDistances() {
		return bizCardDistances;
	}
	public void setBizCardDistances(Map<String, String> bizCardDistances) {
		this.bizCardDistances = bizCardDistances;
	}
	public Map<String, String> getBizCardCnxStatus() {
		return bizCardCnxStatus;
	}
	public void setBizCardCnxStatus(Map<String, String> bizCardCnxStatus) {
		this.bizCardCnxStatus = bizCardCnxStatus;
	}

	@Override
	public String toString() {
		return "BizCards{" +
				"bizCardCnxStatus=" + bizCardCnxStatus +
				", bizCardDistances=" + bizCardDistances +
				", bizCards=" + bizCards +
				'}';
	}
}
