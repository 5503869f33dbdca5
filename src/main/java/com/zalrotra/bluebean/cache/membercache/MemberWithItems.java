/*
 * Pairs one member's card with that member's timeline items, so both can be turned to and from
 * JSON as one value. The no-argument constructor leaves both fields null, for code that fills them
 * through the setters.
 */
package com.zalrotra.bluebean.cache.membercache;

import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.util.List;

public class MemberWithItems {
	public MemberWithItems() {
	}

	public MemberWithItems(NContactProxy bizcard, List<TimelineItemProxy> timelist) {
		this.bizcard = bizcard;
		this.timelist = timelist;
	}

	@Override
	public String toString() {
		return "MemberWithItems [bizcard=" + bizcard + ", timelist=" + timelist + "]";
	}

	public NContactProxy getBizcard() {
		return bizcard;
	}

	public void setBizcard(NContactProxy bizcard) {
		this.bizcard = bizcard;
	}

	public List<TimelineItemProxy> getTimelist() {
		return timelist;
	}

	public void setTimelist(List<TimelineItemProxy> timelist) {
		this.timelist = timelist;
	}

	/**
	 * Package-private, so code in this package can read these fields without the getters.
	 */
	NContactProxy bizcard;
	List<TimelineItemProxy> timelist;

}
