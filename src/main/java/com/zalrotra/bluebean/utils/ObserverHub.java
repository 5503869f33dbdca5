package com.zalrotra.bluebean.utils;

import android.widget.BaseAdapter;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the whatsup lists and reply lists that open screens show in step: praise, comments,
 * edits and deletions made on one screen reach every registered list, and its adapter is
 * notified. Lists are registered under a key and must be changed in place by their owners.
 * Reply lists are keyed by makeKey(whatsupId, type), type "1" for praises and "2" for replies.
 * Call on the main thread.
 */
public class ObserverHub {

    private static final String PRAISE_TYPE = "1";
    private static final String REPLY_TYPE = "2";
    private static final int PREVIEW_SIZE = 5;

    private static final ObserverHub observer = new ObserverHub();

    private static class Registration<T> {
        final String key;
        final List<T> list;
        final BaseAdapter adapter;

        Registration(String key, List<T> list, BaseAdapter adapter) {
            this.key = key;
            this.list = list;
            this.adapter = adapter;
        }
    }

    private final List<Registration<WhatsUpProxy>> whatsUpLists = new ArrayList<Registration<WhatsUpProxy>>();
    private final List<Registration<ReplyProxy>> replyLists = new ArrayList<Registration<ReplyProxy>>();

    public static ObserverHub getObserver() {
        return observer;
    }

    public static String makeKey(String id, String type) {
        return id + "_" + type;
    }

    public static String getPraiseKey(String whatsUpId) {
        return makeKey(whatsUpId, PRAISE_TYPE);
    }

    public synchronized void registerWhatsUpList(String key, List<WhatsUpProxy> list, BaseAdapter adapter) {
        whatsUpLists.add(new Registration<WhatsUpProxy>(key, list, adapter));
    }

    public synchronized void registerReplyList(String key, List<ReplyProxy> list, BaseAdapter adapter) {
        replyLists.add(new Registration<ReplyProxy>(key, list, adapter));
    }

    /** Drops the adapter's registrations under key, whatsup lists and reply lists alike. */
    public synchronized void unregisterReplyList(String key, BaseAdapter adapter) {
        unregister(whatsUpLists, key, adapter);
        unregister(replyLists, key, adapter);
    }

    /** Removes the whatsup from every list. */
    public synchronized void removeWhatsUp(WhatsUpProxy proxy) {
        for (Registration<WhatsUpProxy> r : whatsUpLists) {
            if (r.list.remove(proxy)) {
                while (r.list.remove(proxy)) {
                }
                r.adapter.notifyDataSetChanged();
            }
        }
    }

    /** Puts the given whatsup in place of every entry with its id. */
    public synchronized void updateWhatsUp(WhatsUpProxy proxy) {
        for (Registration<WhatsUpProxy> r : whatsUpLists) {
            boolean changed = false;
            for (int i = 0; i < r.list.size(); i++) {
                if (proxy.equals(r.list.get(i))) {
                    r.list.set(i, proxy);
                    changed = true;
                }
            }
            if (changed) {
                r.adapter.notifyDataSetChanged();
            }
        }
    }

    /** Copies praised flag, praise count and praise preview to every entry with the same id. */
    public synchronized void syncPraiseStatesWhatsUpListMap(WhatsUpProxy proxy) {
        for (Registration<WhatsUpProxy> r : whatsUpLists) {
            boolean changed = false;
            for (WhatsUpProxy w : r.list) {
                if (proxy.equals(w)) {
                    if (w != proxy) {
                        w.setisIsPraised(proxy.isIsPraised());
                        w.setPraiseCount(proxy.getPraiseCount());
                        w.setPraiseProxys(copy(proxy.getPraiseProxys()));
                    }
                    changed = true;
                }
            }
            if (changed) {
                r.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The current user's praise in the praise lists under key: the user's entries are removed,
     * then praise is added when add is true.
     */
    public synchronized void addedOrRemoveedMyPraise(String key, ReplyProxy praise, boolean add) {
        for (Registration<ReplyProxy> r : replyLists) {
            if (r.key.equals(key)) {
                removeMine(r.list);
                if (add && praise != null) {
                    r.list.add(praise);
                }
                r.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the current user's praise before the server answers: add puts a placeholder entry
     * for the user in the praise lists under key, otherwise the user's entries are removed.
     */
    public synchronized void addedOrRemovedTempMyPraise(String key, boolean add) {
        for (Registration<ReplyProxy> r : replyLists) {
            if (r.key.equals(key)) {
                removeMine(r.list);
                if (add) {
                    r.list.add(tempPraise());
                }
                r.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A new reply to the whatsup: counted, kept in its preview while that holds fewer than five,
     * appended to the reply lists of the whatsup and copied to every entry with the same id.
     */
    public synchronized void addComment(WhatsUpProxy proxy, ReplyProxy reply) {
        if (proxy.getReplyProxys() == null) {
            proxy.setReplyProxys(new ArrayList<ReplyProxy>());
        }
        if (proxy.getReplyProxys().size() < PREVIEW_SIZE) {
            proxy.getReplyProxys().add(reply);
        }
        proxy.increaseReplyCount();
        String key = makeKey(proxy.getId(), REPLY_TYPE);
        for (Registration<ReplyProxy> r : replyLists) {
            if (r.key.equals(key)) {
                r.list.add(reply);
                r.adapter.notifyDataSetChanged();
            }
        }
        syncReplies(proxy);
    }

    /** Undoes addComment: the reply leaves the count, the preview and the reply lists. */
    public synchronized void removeComment(WhatsUpProxy proxy, ReplyProxy reply) {
        if (proxy.getReplyProxys() != null) {
            proxy.getReplyProxys().remove(reply);
        }
        proxy.decreaseReplyCount();
        String key = makeKey(proxy.getId(), REPLY_TYPE);
        for (Registration<ReplyProxy> r : replyLists) {
            if (r.key.equals(key) && r.list.remove(reply)) {
                r.adapter.notifyDataSetChanged();
            }
        }
        syncReplies(proxy);
    }

    private void syncReplies(WhatsUpProxy proxy) {
        for (Registration<WhatsUpProxy> r : whatsUpLists) {
            boolean changed = false;
            for (WhatsUpProxy w : r.list) {
                if (proxy.equals(w)) {
                    if (w != proxy) {
                        w.setReplyCount(proxy.getReplyCount());
                        w.setReplyProxys(copy(proxy.getReplyProxys()));
                    }
                    changed = true;
                }
            }
            if (changed) {
                r.adapter.notifyDataSetChanged();
            }
        }
    }

    private static <T> void unregister(List<Registration<T>> registrations, String key, BaseAdapter adapter) {
        Iterator<Registration<T>> it = registrations.iterator();
        while (it.hasNext()) {
            Registration<T> r = it.next();
            if (r.key.equals(key) && r.adapter == adapter) {
                it.remove();
            }
        }
    }

    private static List<ReplyProxy> copy(List<ReplyProxy> list) {
        return list == null ? new ArrayList<ReplyProxy>() : new ArrayList<ReplyProxy>(list);
    }

    private static void removeMine(List<ReplyProxy> list) {
        String uid = AppGlobals.currentUser.getUid().trim();
        Iterator<ReplyProxy> it = list.iterator();
        while (it.hasNext()) {
            String sender = it.next().getSenderuId();
            if (sender != null && sender.trim().equals(uid)) {
                it.remove();
            }
        }
    }

    private static ReplyProxy tempPraise() {
        ReplyProxy praise = new ReplyProxy();
        praise.setId("");
        praise.setSenderuId(AppGlobals.currentUser.getUid());
        praise.setSendTime(System.currentTimeMillis());
        Profile profile = new Profile();
        ProfileName name = new ProfileName();
        name.setDefaultDisplayName(AppContext.resources.getString(R.string.tab_me_text));
        profile.setName(name);
        profile.setPhoto(AppGlobals.currentUser.getProfile().getPhoto());
        profile.setJob(AppGlobals.currentUser.getProfile().getJob());
        praise.setSenderProfile(profile);
        return praise;
    }
}
