package com.zalrotra.bluebean.server;

import static com.zalrotra.bluebean.server.Req.str;

import com.google.gson.JsonObject;

/**
 * Connection requests between users (area J): a user sends one of their cards to another user
 * (MBReqToConnectByUId) or to another user's card (MBReqToConnectByBId). The other user gets a
 * request notification (NoticeRoutes) to accept or reject; a request that meets the other user's
 * pending request to the sender connects the two at once. Codes: -200 bad request, -201 no such
 * user, -206 no such card, -207 not one of the sender's cards.
 */
final class ConnectRoutes {

    /** The notification list (MBGetNotificationsByType type) of connection and card notifications. */
    static final int TYPE_FRIEND = 3;
    /** Item types (TimelineItemProxy.itemType): a card sent to my card asking for one of mine back. */
    static final int ITEM_EXCHANGE_REQUEST = 201;
    /** ...a connected contact changed their card (the card routes make it). */
    static final int ITEM_CARD_UPDATED = 204;
    /** ...the other accepted: their card, now connected. */
    static final int ITEM_CONNECTED = 211;
    /** ...a request to connect with me. */
    static final int ITEM_CONNECT_REQUEST = 221;

    private ConnectRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/mybiz/contacts/MBReqToConnectByUId/{uid}", r -> {
            Store.Account me = r.needUser();
            Store.Account to = r.store.byUid.get(r.param("uid"));
            if (to == null) return Reply.fail(-201, "no such user");
            ask(r, me, to.uid, null, ITEM_CONNECT_REQUEST, "wants to connect with you");
            return Reply.ok(contact(r.store, me.uid, to.uid, null));
        });
        s.route("POST", "/mybiz/contacts/MBReqToConnectByBId/{bid}", r -> {
            Store.Account me = r.needUser();
            JsonObject card = r.store.card(r.param("bid"));
            if (card == null) return Reply.fail(-206, "no such card");
            ask(r, me, str(card, "ownerId"), str(card, "id"), ITEM_EXCHANGE_REQUEST,
                    "sent you a card and asks for yours");
            return Reply.ok(card);
        });
    }

    /**
     * Body ChangeCardBean {myBizCardIdStr, comment}: asks uid to connect, or connects the two when
     * uid has asked the sender already.
     */
    private static void ask(Req r, Store.Account me, String uid, String toBid, int itemType, String message) {
        if (me.uid.equals(uid)) throw Reply.refuse(-200, "this is your own card");
        String myBid = str(r.json(), "myBizCardIdStr");
        if (r.store.cardOf(me.uid, myBid) == null) throw Reply.refuse(-207, "not one of your cards");
        Store.Notice theirs = r.store.request(me.uid, uid);
        if (theirs != null) {
            accept(r.store, theirs, myBid);
        } else if (r.store.connection(me.uid, uid) == null) {
            r.store.ask(uid, toBid, TYPE_FRIEND, itemType, me.uid, myBid, message);
        }
    }

    /** The request n is accepted with the card myBid of its receiver: connected both ways, the sender is told. */
    static void accept(Store store, Store.Notice n, String myBid) {
        store.connect(n.uid, myBid, n.fromUid, n.fromBid);
        store.notices.remove(n.itemId);
        store.notify(n.fromUid, TYPE_FRIEND, ITEM_CONNECTED, n.uid, myBid, "accepted your request");
    }

    /** otherUid (its card bid, when known) as uid's contact, in NContactProxy shape. */
    static JsonObject contact(Store store, String uid, String otherUid, String bid) {
        JsonObject c = new JsonObject();
        JsonObject card = store.card(bid);
        if (card != null) {
            for (String k : new String[] {"profile", "mobileNumbers", "phoneNumbers", "emails", "addresses", "thirdPartyAccounts"}) {
                if (card.has(k)) c.add(k, card.get(k));
            }
            c.addProperty("refBizCardId", bid);
        }
        Store.Connection cnx = store.connection(uid, otherUid);
        if (cnx != null) {
            c.addProperty("id", cnx.contactId);
            c.addProperty("contactId", cnx.contactId);
        }
        c.addProperty("ownerId", uid);
        c.addProperty("uId", otherUid);
        c.addProperty("isUser", true);
        c.addProperty("isEnterprise", false);
        c.addProperty("connectionStatus", store.connectionStatus(uid, otherUid));
        return c;
    }
}
