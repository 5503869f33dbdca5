/*
 * Base for exchange tabs, with empty hooks the host activity calls and subclasses override.
 */
package com.zalrotra.bluebean.activity.exchange;

import android.support.v4.app.Fragment;

public abstract class ExchangeBaseFragment extends Fragment{
	
	public void sendCombinePosition(String bizid) {
	}
	
	public void setNeedset(boolean needset){
		if(!isAdded()) return;
	}
}
