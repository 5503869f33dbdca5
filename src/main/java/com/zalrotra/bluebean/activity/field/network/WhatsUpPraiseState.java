/*
 * Makes an optimistic praise toggle on one WhatsUp reversible. The constructor snapshots the
 * praise flag, count and list; temporaryUpdatePraiseState flips the live proxy at once;
 * updatePraiseState then applies the server result, rolling back to the snapshot when it matches
 * the original state and otherwise inserting the server's entry. errorCheck reports a proxy marked
 * unpraised that still holds the current user's entry.
 */
package com.zalrotra.bluebean.activity.field.network;

import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 此类维护WhatsUp的点赞状态，如要保存原始点赞值，则调用rollbackPraiseState()方法实现回滚。
 * 
 */
public class WhatsUpPraiseState {
	private WhatsUpProxy proxy,original;	
	/**
	 * Stays empty unless the proxy was praised at construction and its list holds the current
	 * user's entry; with several matches the last one wins.
	 */
	private String myReplyId = "";
	/**
	 * Copies only the id, the praise flag, the count and the praise list; the entries themselves
	 * are shared.
	 */
	public WhatsUpPraiseState(WhatsUpProxy w){
		proxy = w;
		original = new WhatsUpProxy();
		original.setId(w.getId());
		original.setisIsPraised(w.isIsPraised());
		original.setPraiseCount(w.getPraiseCount());
		List<ReplyProxy> pList = new ArrayList<ReplyProxy>();
		pList.addAll(proxy.getPraiseProxys());
		original.setPraiseProxys(pList);
		if(proxy.isIsPraised()){
			for (int i = 0; i< proxy.getPraiseProxys().size(); i++) {
				ReplyProxy reply = proxy.getPraiseProxys().get(i);
				if(reply.getSenderuId()!=null){
					if(reply.getSenderuId().trim().equals(AppGlobals.currentUser.getUid().trim())) myReplyId =reply.getId();
				}				
			}			
		}				
	}
	public String getMyReplyId(){
		return myReplyId;
	}
	public WhatsUpProxy getProxy(){
		return proxy;
	}
	public String getOrgId(){
		return original.getId();
	}

	
	public boolean errorCheck(){
		boolean result = false;
		if (!proxy.isIsPraised()){
			for(Iterator<ReplyProxy> lt = proxy.getPraiseProxys().iterator(); lt.hasNext();) {
				ReplyProxy rp = lt.next();
				String uid = rp.getSenderuId();					
				if (uid != null) {
					if (uid.trim().equals(AppGlobals.currentUser.getUid().trim())) {
						result = true;
					}
				}
			}																	
		}
		return result;
	}

	
	public void temporaryUpdatePraiseState() {
		/* 获取当前点赞状态 */
		boolean praise = proxy.isIsPraised();
		int tPraiseCount = proxy.getPraiseCount();
		/* 如果当前已经点赞 */
		if (praise) {
			proxy.setisIsPraised(false);
			// Clamped so a count already at 0 stays 0.
			if (--tPraiseCount <= 0) tPraiseCount = 0;
			removeMyPraiseEntries();
		}
		/* 如果未点赞点赞 */
		else {	
			// Checks the count, not the list size: at count 4 a placeholder is added and the count
			// becomes 5; at count 7 only the count rises.
			if(tPraiseCount < 5){
				boolean hasOne = false;
				for (int i = 0; i< proxy.getPraiseProxys().size(); i++) {
					ReplyProxy reply = proxy.getPraiseProxys().get(i);
					if(reply.getSenderuId()!=null){
						if(reply.getSenderuId().trim().equals(AppGlobals.currentUser.getUid().trim())) hasOne = true;
					}				
				}	
				
				if (!hasOne){
					ReplyProxy reply = new ReplyProxy();
					reply.setSenderuId(AppGlobals.currentUser.getUid());
					reply.setSendTime(System.currentTimeMillis());
					Profile profile = new Profile();
					ProfileName profileName = new ProfileName();
					profileName.setDefaultDisplayName("我");
					profile.setName(profileName);
					// The placeholder takes its photo and job from the WhatsUp sender's profile.
					profile.setPhoto(proxy.getSenderProfile().getPhoto());
					profile.setJob(proxy.getSenderProfile().getJob());
					reply.setSenderProfile(profile);
					proxy.getPraiseProxys().add(reply);
				}
			}
			
			tPraiseCount++;
		
			proxy.setisIsPraised(true);
		}
		proxy.setPraiseCount(tPraiseCount);
	}
	
	public void updatePraiseState(ReplyProxy reply) {
		boolean oldisPraise;
		// A null reply means the server reports not praised.
		boolean isPraise = (reply == null)?false:true;
		oldisPraise = original.isIsPraised();
		// 结果与原始状态一致时回滚临时修改
		if (isPraise == oldisPraise) {
			rollbackPraiseState();
		} else if (isPraise) {
			removeMyPraiseEntries();
			proxy.getPraiseProxys().add(reply);
		}
	}
	
	
	
	private void removeMyPraiseEntries(){
		for(Iterator<ReplyProxy> lt = proxy.getPraiseProxys().iterator(); lt.hasNext();) {
			ReplyProxy rp = lt.next();
			String uid = rp.getSenderuId();					
			if (uid != null) {
				if (uid.trim().equals(AppGlobals.currentUser.getUid().trim())) {
					lt.remove();
				}
			}
		}
	}
	
	public void rollbackPraiseState(){
		proxy.setisIsPraised(original.isIsPraised());
		proxy.setPraiseCount(original.getPraiseCount());
		// Restores the list in place, so anyone holding the list reference sees the original
		// entries.
		proxy.getPraiseProxys().clear();
		proxy.getPraiseProxys().addAll(original.getPraiseProxys());
	}

}
