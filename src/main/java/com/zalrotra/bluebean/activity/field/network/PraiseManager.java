/*
 * Toggles praise on WhatsUp items: the caller's proxy changes at once, and a background thread
 * syncs with the server. The singleton keeps one PraiseQueue per WhatsUp id; addPraise finds or
 * creates it and calls add, which starts a worker if none is running or else records a pending
 * toggle. The worker treats a non-null reply as praised and null as not praised, updates its own
 * copy, then either runs the pending toggle or posts the final state to the handler and drops the
 * queue. The handler writes the result to the database on another thread and notifies ObserverHub.
 * Locks are always taken manager monitor first, then the queue lock.
 */
package com.zalrotra.bluebean.activity.field.network;

import android.os.Handler;
import android.os.Message;

import com.couchbase.lite.Database;
import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.cache.document.ReplyCache;
import com.zalrotra.bluebean.cache.document.WhatsUpProxyCache;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.utils.ObserverHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 点赞管理类，负责维护每个WhatsUp的点赞，此类为多线程安全，且无单次点赞限制，即可以无限批量点赞和取消点赞。
 * 
 */
public class PraiseManager {
	/**
	 * Per-WhatsUp state shared by the calling thread and the worker thread, guarded by lock.
	 */
	public static class PraiseQueue {
		/* 执行获取数据线程对象的锁 */
		private Object lock = new Object();
		/**
		 * True from the first add until the worker finds no pending toggle.
		 */
		private boolean executing = false;
		/**
		 * At most one toggle waits behind the running request; a second toggle during the same
		 * request sets it back to null, so the two cancel out.
		 */
		private Boolean pendingPraise = null;
		private Boolean pendingState = null;
		/**
		 * Placeholder entry for the current user, shown before the server answers; replaced by the
		 * user's existing entry when the item is already praised.
		 */
		private ReplyProxy tempPraise;
		private ReplyProxy serverPraise;
		private WhatsUpProxy whatsUp;
		MainThreadRestClient client = getInstance().client;

		/**
		 * Built lazily with an empty id, the current uid, the current time and a profile that
		 * copies the current user's photo and job under a fixed display name.
		 */
		public ReplyProxy getTempPraise() {
			if (tempPraise == null) {
				tempPraise = new ReplyProxy();
				tempPraise.setId("");
				tempPraise.setSenderuId(AppGlobals.currentUser.getUid());
				tempPraise.setSendTime(System.currentTimeMillis());
				Profile profile = new Profile();
				ProfileName profileName = new ProfileName();
				profileName.setDefaultDisplayName("我");
				profile.setName(profileName);
				profile.setPhoto(AppGlobals.currentUser.getProfile().getPhoto());
				profile.setJob(AppGlobals.currentUser.getProfile().getJob());
				tempPraise.setSenderProfile(profile);
			}
			return tempPraise;
		}

		public ReplyProxy add(WhatsUpProxy proxy) {
			synchronized (lock) {
				if (executing) {
					if (pendingPraise == null)
						pendingPraise = proxy.isIsPraised();
					else
						/* 两次状态一致，相互抵消，队列清零 */
						pendingPraise = null;
				} else {
					// The worker edits this copy while the UI edits the caller's proxy; only the
					// praise list is a new list, its entries and the other fields are shared.
					whatsUp = new WhatsUpProxy();
					whatsUp.setId(proxy.getId());
					whatsUp.setisIsPraised(proxy.isIsPraised());
					whatsUp.setPraiseCount(proxy.getPraiseCount());
					whatsUp.setPraiseProxys(new ArrayList<ReplyProxy>());
					whatsUp.getPraiseProxys().addAll(proxy.getPraiseProxys());
					whatsUp.setSenderProfile(proxy.getSenderProfile());
					whatsUp.setReplyCount(proxy.getReplyCount());
					whatsUp.setMessage(proxy.getMessage());
					whatsUp.setbIdStr(proxy.getbIdStr());
					whatsUp.setReplyProxys(proxy.getReplyProxys());
					whatsUp.setcIdStr(proxy.getcIdStr());
					whatsUp.setType(proxy.getType());
					whatsUp.setSenderId(proxy.getSenderId());
					whatsUp.setSentTime(proxy.getSentTime());

					// Finds the user's server entry so a later unpraise removes that exact object
					// from the copy.
					if (whatsUp.isIsPraised())
						for (ReplyProxy replyProxy : whatsUp.getPraiseProxys()) {
							if (replyProxy.getSenderuId().equals(AppGlobals.currentUser.getUid().trim())) {
								tempPraise = serverPraise = replyProxy;
							}
						}
					executing = true;
					pendingState = proxy.isIsPraised();
					execute();
				}

				// Flips the caller's proxy from its state before the flip, e.g. praised with count
				// 3 becomes unpraised with count 2 and loses the user's entries.
				if (proxy.isIsPraised())
					removePraise(proxy);
				else
					applyPraise(proxy);

				ObserverHub.getObserver().syncPraiseStatesWhatsUpListMap(proxy);
				final String key = ObserverHub.getPraiseKey(proxy.getId());
				ObserverHub.getObserver().addedOrRemovedTempMyPraise(key,
						proxy.isIsPraised());
				return getTempPraise();
			}
		}

		/**
		 * Each call starts a new thread that makes one request; chained toggles call it again from
		 * inside that thread.
		 */
		public void execute() {
			new Thread() {
				@Override
				public void run() {
					ReplyProxy resultPraise = null;
					boolean netSucced = true;
					try {
						resultPraise = client.executeNormal(
								ReplyRestClient.class).addPraise(
								whatsUp.getId());
					} catch (Exception ex) {
						ex.printStackTrace();
						/* exception */
						netSucced = false;
					}
					// Same lock order as addPraise followed by add, so the two cannot deadlock.
					synchronized (getInstance()) {
					synchronized (lock) {
						if (netSucced) {
							if (resultPraise != null) {
								serverPraise = resultPraise;
								if (!whatsUp.isIsPraised()) {
									whatsUp.setisIsPraised(true);
									whatsUp.setPraiseCount(whatsUp
											.getPraiseCount() + 1);
									// The praise list is kept to at most 5 entries, as in
									// applyPraise.
									if ((whatsUp.getPraiseProxys() != null)
											&& (whatsUp.getPraiseProxys()
													.size() < 5))
										whatsUp.getPraiseProxys().add(
												serverPraise);
								}
							} else {
								/* 预计取消点赞 */
								if (whatsUp.isIsPraised()) {
									whatsUp.setisIsPraised(false);
									whatsUp.setPraiseCount(whatsUp
											.getPraiseCount() - 1);
									whatsUp.getPraiseProxys().remove(
											serverPraise);
								}
								serverPraise = null;
							}
						}
						// A waiting toggle re-runs the request while executing stays true, so add
						// keeps queuing instead of starting a second worker.
						if (pendingPraise != null) {
							pendingState = pendingPraise;
							pendingPraise = null;
							execute();
						} else {
							pendingState = null;
							executing = false;

							// The handler gets the copy and the server entry, which is null when
							// unpraised; removing the queue makes the next add start from a fresh
							// copy.
							Message message = new Message();
							Object[] os = new Object[] {
									whatsUp,
									serverPraise};
							message.obj = os;
							/* 任务队列执行完毕，移除队列。 */
							getInstance().sendMessage(message);
							getInstance().removeQueue(whatsUp.getId());
						}
					}
					}
				}
			}.start();
		}

		/**
		 * Removing the user's entries before adding the placeholder keeps the list free of
		 * duplicates; nothing is added once the list holds 5.
		 */
		private void applyPraise(WhatsUpProxy proxy) {
			proxy.setisIsPraised(true);
			proxy.setPraiseCount(proxy.getPraiseCount() + 1);
			if ((proxy.getPraiseProxys() != null)
					&& (proxy.getPraiseProxys().size() < 5)) {
				removeMyPraise(proxy);
				proxy.getPraiseProxys().add(getTempPraise());
			}
		}

		private void removePraise(WhatsUpProxy proxy) {
			proxy.setisIsPraised(false);
			proxy.setPraiseCount(proxy.getPraiseCount() - 1);
			removeMyPraise(proxy);
		}
	}

	/**
	 * Handler() binds to the looper of the thread that first calls getInstance, so handleMessage
	 * runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			final Object[] os = (Object[]) msg.obj;
			final WhatsUpProxy whatsUpProxy = (WhatsUpProxy) os[0];
			final Object praise = os[1];
			// A null server entry means the final state is unpraised.
			boolean isAdd = praise != null;
			new Thread() {
				@Override
				public void run() {
					try {
						// Deletes the user's reply documents for this WhatsUp, then stores the
						// server entry again only when still praised.
						Database database = ((AppContext) AppContext.appContext).getDatabase();
						WhatsUpProxyCache.updateWhatsUpProxy(database,whatsUpProxy);
						ReplyCache.deleteMyDocumentByWhatsUpId(database,whatsUpProxy.getId(),AppGlobals.currentUser.getUid().trim());
						if (whatsUpProxy.isIsPraised())ReplyCache.updateReplyProxy(database,(ReplyProxy)praise,whatsUpProxy.getId());						
					} catch (Exception e) {					
						e.printStackTrace();
					}				
				}
			}.start();	
				
			ObserverHub.getObserver().syncPraiseStatesWhatsUpListMap(whatsUpProxy);
			final String key = ObserverHub.getPraiseKey(whatsUpProxy.getId());
			ObserverHub.getObserver().addedOrRemoveedMyPraise(key,(ReplyProxy) praise, isAdd);
		}
	};

	public void sendMessage(Message m) {
		handler.sendMessage(m);
	}

	/**
	 * Created lazily by getInstance, which is synchronized so only one instance is built.
	 */
	public static PraiseManager instance = null;

	public static synchronized PraiseManager getInstance() {
		if (instance == null)
			instance = new PraiseManager();
		return instance;
	}

	/**
	 * Keyed by WhatsUp id, one queue per id, guarded by the manager monitor.
	 */
	private Map<String, PraiseQueue> queues = new HashMap<String, PraiseQueue>();
	protected MainThreadRestClient client;

	private PraiseManager() {
		client = MainThreadRestClient.getInstance_(AppContext.appContext);
	}

	/**
	 * Holding the manager monitor stops removeQueue from dropping a queue between lookup and add.
	 */
	public synchronized ReplyProxy addPraise(WhatsUpProxy proxy) {
		PraiseQueue queue = queues.get(proxy.getId());
		if (queue == null) {
			queue = new PraiseQueue();
			queues.put(proxy.getId(), queue);
		}
		return queue.add(proxy);
	}

	public synchronized void removeQueue(String key) {
		queues.remove(key);
	}

	/**
	 * Removes every entry whose sender uid equals the trimmed current uid; the sender uid itself
	 * is not trimmed here.
	 */
	public static void removeMyPraise(WhatsUpProxy proxy) {
		Iterator<ReplyProxy> it = proxy.getPraiseProxys().iterator();
		while (it.hasNext()) {
			ReplyProxy rp = it.next();
			if (rp.getSenderuId().equals(
					AppGlobals.currentUser.getUid().trim()))
				it.remove();
		}
	}
}
