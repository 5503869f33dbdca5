/*
 * Keeps a process-wide static list of BizCardProxy objects and a separate integer counter, neither
 * changed here.
 */
package com.zalrotra.bluebean.cache.bizcard;

import com.zalrotra.bluebean.entity.BizCardProxy;

import java.util.ArrayList;
import java.util.List;

public class BizCardStore {

	public static List<BizCardProxy> entities = new ArrayList<BizCardProxy>();

	public static int count = 0;

}
