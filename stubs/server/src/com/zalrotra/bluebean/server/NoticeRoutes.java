package com.zalrotra.bluebean.server;

import static com.zalrotra.bluebean.server.Req.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Notifications (area J): the lists by type with paging, deleting one, its sender, accepting or
 * rejecting a request (ConnectRoutes makes them), the card of a connected or updated contact and
 * forgetting the notifications of a card once saved. Code -206: no such notification (or card),
 * -207: not one of the user's cards.
 */
final class NoticeRoutes {

    private NoticeRoutes() {
    }

    static void install(BackendServer s) {
        s.route("GET", "/mybiz/users/MBGetNotificationsByType/{last}/{size}/{type}", r -> {
            Store.Account me = r.needUser();
            JsonArray items = new JsonArray();
            for (Store.Notice n : r.store.notices(me.uid, r.intParam("type", -1), r.longParam("last", -1),
                    Math.max(0, r.intParam("size", 20)))) {
                items.add(item(r.store, n));
            }
            return Reply.ok(items);
        });
        s.route("POST", "/mybiz/timelines/MBDeleteNotification/{itemId}", r -> {
            r.store.notices.remove(notice(r, false).itemId);
            return Reply.ok(null);
        });
        s.route("GET", "/mybiz/timelines/MBGetSenderByItemId/{itemId}", r -> {
            Store.Notice n = notice(r, false);
            return Reply.ok(ConnectRoutes.contact(r.store, n.uid, n.fromUid, n.fromBid));
        });
        // body AgreeBean {bizCardId, comment}: the receiver's card given for the sender's
        s.route("POST", "/mybiz/timelines/MBAcceptRequest/{itemId}", r -> {
            Store.Notice n = notice(r, true);
            String myBid = str(r.json(), "bizCardId");
            if (r.store.cardOf(n.uid, myBid) == null) return Reply.fail(-207, "not one of your cards");
            ConnectRoutes.accept(r.store, n, myBid);
            return Reply.ok(null);
        });
        s.route("POST", "/mybiz/timelines/MBRejectRequest/{itemId}", r -> {
            r.store.notices.remove(notice(r, true).itemId);
            return Reply.ok(null);
        });
        s.route("GET", "/mybiz/timelines/MBGetNotifyConnectedBizCard/{itemId}", NoticeRoutes::card);
        s.route("GET", "/mybiz/timelines/MBGetContactUpdateBizCard/{itemId}", NoticeRoutes::card);
        // the card is saved: its connected/updated notifications go
        s.route("POST", "/mybiz/timelines/MBDeleteNotifyConnected/{bid}", r -> {
            r.store.removeNotices(r.needUser().uid, r.param("bid"), ConnectRoutes.ITEM_CONNECTED,
                    ConnectRoutes.ITEM_CARD_UPDATED);
            return Reply.ok(null);
        });
    }

    /** The user's notification of the path's itemId (a pending request when request is set). */
    private static Store.Notice notice(Req r, boolean request) {
        Store.Notice n = r.store.noticeOf(r.needUser().uid, r.param("itemId"));
        if (n == null || (request && !n.request)) throw Reply.refuse(-206, "no such notification");
        return n;
    }

    /** The card a notification is about (BizCardProxy). */
    private static Reply card(Req r) {
        JsonObject card = r.store.card(notice(r, false).fromBid);
        return card == null ? Reply.fail(-206, "no such card") : Reply.ok(card);
    }

    /** TimelineItemProxy: refId is the sender's uid, bizCardId and displayProfile its card's. */
    private static JsonObject item(Store store, Store.Notice n) {
        JsonObject o = new JsonObject();
        o.addProperty("itemId", n.itemId);
        o.addProperty("itemType", n.itemType);
        o.addProperty("refId", n.fromUid);
        o.addProperty("bizCardId", n.fromBid);
        Store.Connection c = n.fromUid == null ? null : store.connection(n.uid, n.fromUid);
        if (c != null) o.addProperty("contactId", c.contactId);
        o.addProperty("displayMsg", n.message);
        if (n.meetingId != null) o.addProperty("meetingId", n.meetingId);
        if (n.link != null) o.addProperty("additionalData", n.link);
        JsonObject card = store.card(n.fromBid);
        if (card != null && card.has("profile")) o.add("displayProfile", card.get("profile"));
        o.addProperty("timeLineTime", n.time);
        o.addProperty("status", 0);
        return o;
    }
}
