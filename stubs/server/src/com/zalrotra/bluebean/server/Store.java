package com.zalrotra.bluebean.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's in-memory state. Callers hold the store's lock (BackendServer does so around every
 * handler).
 */
public class Store {

    /** An account: its phone "+<country code><number>", password and user in UserProxy shape. */
    public static class Account {
        public String uid;
        public String phone;
        public String password;
        public JsonObject user;
    }

    public final Map<String, Account> byPhone = new HashMap<>();
    public final Map<String, Account> byUid = new HashMap<>();
    /** token -> uid */
    public final Map<String, String> tokens = new HashMap<>();
    /** captcha id -> answer */
    public final Map<String, String> captchas = new HashMap<>();
    public String lastCaptchaId;
    /** phone -> last code sent by SMS or voice (the stand-in is the SMS gateway too) */
    public final Map<String, String> codes = new HashMap<>();
    public int validateType;
    public String version;
    public String versionDescription;
    public byte[] apk;
    /** uid -> the user's business cards (CardRoutes) */
    public final Map<String, CardRoutes.Cards> cards = new HashMap<>();
    /** stored files (photos) by id, served under /images/{id} */
    public final Map<String, Req.Part> files = new HashMap<>();


    /**
     * One side of a connection: uid holds otherUid's card otherBid as its contact contactId, made
     * for uid's own card bid. connect() makes both sides.
     */
    public static class Connection {
        public String contactId;
        public String uid;
        public String bid;
        public String otherUid;
        public String otherBid;
        public long time;
    }

    public final List<Connection> connections = new ArrayList<>();
    /** The contacts box, which shows each connection as a contact row. */
    BoxRoutes box;
    /** Nicknames, remarks, card history, device contacts (ContactRoutes). */
    ContactRoutes contacts;
    /** Organisations, departments and employees (OrgRoutes). */
    OrgRoutes org;

    /**
     * A notification for uid, shown in list type (0-3) as a TimelineItemProxy of itemType, about
     * fromUid and the card fromBid. A request (connect, exchange, join) is pending while its
     * notification is there: fromUid sent it with the card fromBid, to uid's card toBid (null
     * when it went to the user).
     */
    public static class Notice {
        public String itemId;
        public String uid;
        public int type;
        public int itemType;
        public String fromUid;
        public String fromBid;
        public String toBid;
        public boolean request;
        public String message;
        public long time;
        /** the circle or meeting it is about, and a web link (TimelineItemProxy.additionalData), or null */
        public String meetingId;
        public String link;
    }

    /** Notifications by item id, oldest first. */
    public final Map<String, Notice> notices = new LinkedHashMap<>();
    private long lastNoticeTime;

    private final SecureRandom random = new SecureRandom();
    private int counter = random.nextInt(0x1000000);

    /** A new id shaped like a BSON ObjectId: 24 hex digits, growing with time. */
    public String newId() {
        counter = (counter + 1) & 0xffffff;
        return String.format("%08x%010x%06x", System.currentTimeMillis() / 1000, random.nextLong() & 0xffffffffffL, counter);
    }

    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** "+" and the digits of a phone as the app writes it ("+86 138...", "(+86)138..."). */
    public static String phoneKey(String phone) {
        return phone == null ? null : "+" + phone.replaceAll("[^0-9]", "");
    }

    public Account account(String phone) {
        return byPhone.get(phoneKey(phone));
    }

    /** The user's profile (UserProxy.profile) as stored, or an empty one. */
    public JsonObject profile(String uid) {
        Account a = uid == null ? null : byUid.get(uid);
        JsonElement e = a == null ? null : a.user.get("profile");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The name as registration stores it (the profile's name: display, oriental, or first and last); null when none. */
    public String displayName(String uid) {
        JsonElement n = profile(uid).get("name");
        JsonObject name = n != null && n.isJsonObject() ? n.getAsJsonObject() : new JsonObject();
        String display = Req.str(name, "defaultDisplayName");
        if (display == null || display.isEmpty()) display = Req.str(name, "orientalName");
        if (display == null || display.isEmpty()) {
            display = ((Req.str(name, "firstName") == null ? "" : Req.str(name, "firstName") + " ")
                    + (Req.str(name, "lastName") == null ? "" : Req.str(name, "lastName"))).trim();
        }
        return display == null || display.isEmpty() ? null : display;
    }

    /** Whether uid's account is public (UserProxy.isPublic). */
    public boolean isPublic(String uid) {
        JsonElement p = byUid.containsKey(uid) ? byUid.get(uid).user.get("isPublic") : null;
        return p != null && p.isJsonPrimitive() && p.getAsBoolean();
    }

    /** The id of uid's first card, or null when it has none. */
    public String firstCard(String uid) {
        CardRoutes.Cards c = cards.get(uid);
        return c == null || c.byId.isEmpty() ? null : c.byId.keySet().iterator().next();
    }

    /**
     * uid's card profile: that of its card bid, else of its first card, else its registered
     * profile with the name as the app's card editor writes it.
     */
    public JsonObject cardProfile(String uid, String bid) {
        JsonObject card = cardOf(uid, bid);
        if (card == null) card = card(firstCard(uid));
        if (card != null && card.has("profile") && card.get("profile").isJsonObject()) return card.getAsJsonObject("profile");
        JsonObject p = profile(uid).deepCopy();
        String display = displayName(uid);
        JsonObject name = new JsonObject();
        name.addProperty("orientalName", display);
        for (String k : new String[]{"lastName", "firstName", "middleName"}) name.addProperty(k, "");
        name.addProperty("defaultDisplayName", display);
        p.add("name", name);
        return p;
    }

    public Account add(String phone, String password, JsonObject user) {
        Account a = new Account();
        a.uid = newId();
        a.phone = phoneKey(phone);
        a.password = password;
        a.user = user;
        user.addProperty("uid", a.uid);
        byPhone.put(a.phone, a);
        byUid.put(a.uid, a);
        return a;
    }

    /** A new login token for the account. */
    public String newToken(Account a) {
        String token = newId() + digits(8);
        tokens.put(token, a.uid);
        return token;
    }

    public Account byToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : byUid.get(uid);
    }

    /** Stores a card of the user under a new id. */
    public JsonObject addCard(String uid, JsonObject card) {
        card.addProperty("id", newId());
        // stamped as a synced card is, so that the delta sync answers with it
        CardRoutes.Cards c = CardRoutes.cards(this, uid);
        CardRoutes.put(this, c, uid, card, c.tick());
        return card;
    }

    /** The card with that id, in BizCardProxy shape ("ownerId" is its owner's uid), or null. */
    public JsonObject card(String bid) {
        for (CardRoutes.Cards c : cards.values()) {
            if (bid != null && c.byId.containsKey(bid)) return c.byId.get(bid);
        }
        return null;
    }

    /** The card with that id when it belongs to uid, else null. */
    public JsonObject cardOf(String uid, String bid) {
        JsonObject card = card(bid);
        return card != null && uid.equals(Req.str(card, "ownerId")) ? card : null;
    }

    /** uid's side of its connection with otherUid, or null. */
    public Connection connection(String uid, String otherUid) {
        for (Connection c : connections) {
            if (c.uid.equals(uid) && c.otherUid.equals(otherUid)) return c;
        }
        return null;
    }

    /** Connects two users both ways, each holding the other's card; an earlier connection is replaced. */
    public void connect(String uid, String bid, String otherUid, String otherBid) {
        if (box != null) box.rows(uid, otherUid);
        connectOneWay(uid, bid, otherUid, otherBid);
        connectOneWay(otherUid, otherBid, uid, bid);
    }

    private void connectOneWay(String uid, String bid, String otherUid, String otherBid) {
        Connection c = connection(uid, otherUid);
        if (c == null) {
            c = new Connection();
            c.contactId = newId();
            c.uid = uid;
            c.otherUid = otherUid;
            connections.add(c);
        }
        c.bid = bid;
        c.otherBid = otherBid;
        c.time = System.currentTimeMillis();
    }

    /** The pending request from fromUid to uid, or null. */
    public Notice request(String uid, String fromUid) {
        for (Notice n : notices.values()) {
            if (n.request && n.uid.equals(uid) && fromUid.equals(n.fromUid)) return n;
        }
        return null;
    }

    /** As the contact lists show it: 3 connected, 2 uid asked otherUid, 1 otherUid asked uid, 0 none. */
    public int connectionStatus(String uid, String otherUid) {
        if (connection(uid, otherUid) != null) return 3;
        if (request(otherUid, uid) != null) return 2;
        if (request(uid, otherUid) != null) return 1;
        return 0;
    }

    /** A new notification for uid (see Notice); its time is later than every earlier one (lists page by it). */
    public Notice notify(String uid, int type, int itemType, String fromUid, String fromBid, String message) {
        Notice n = new Notice();
        n.itemId = newId();
        n.uid = uid;
        n.type = type;
        n.itemType = itemType;
        n.fromUid = fromUid;
        n.fromBid = fromBid;
        n.message = message;
        n.time = lastNoticeTime = Math.max(System.currentTimeMillis(), lastNoticeTime + 1);
        notices.put(n.itemId, n);
        return n;
    }

    /**
     * A pending request from fromUid, sent with the card fromBid, to uid (its card toBid, or null
     * when sent to the user); it replaces fromUid's earlier request to uid.
     */
    public Notice ask(String uid, String toBid, int type, int itemType, String fromUid, String fromBid, String message) {
        Notice old = request(uid, fromUid);
        if (old != null) notices.remove(old.itemId);
        Notice n = notify(uid, type, itemType, fromUid, fromBid, message);
        n.request = true;
        n.toBid = toBid;
        return n;
    }

    /** uid's notification with that id, or null. */
    public Notice noticeOf(String uid, String itemId) {
        Notice n = itemId == null ? null : notices.get(itemId);
        return n != null && n.uid.equals(uid) ? n : null;
    }

    /** uid's notifications of list type, newest first, older than before (-1: from the newest), at most size. */
    public List<Notice> notices(String uid, int type, long before, int size) {
        List<Notice> result = new ArrayList<>();
        List<Notice> all = new ArrayList<>(notices.values());
        for (int i = all.size() - 1; i >= 0 && result.size() < size; i--) {
            Notice n = all.get(i);
            if (n.uid.equals(uid) && n.type == type && (before < 0 || n.time < before)) result.add(n);
        }
        return result;
    }

    /** Removes uid's notifications of those item types about the card bid; how many went. */
    public int removeNotices(String uid, String bid, int... itemTypes) {
        int removed = 0;
        for (Iterator<Notice> it = notices.values().iterator(); it.hasNext(); ) {
            Notice n = it.next();
            if (!n.uid.equals(uid) || !bid.equals(n.fromBid)) continue;
            for (int t : itemTypes) {
                if (n.itemType == t) {
                    it.remove();
                    removed++;
                    break;
                }
            }
        }
        return removed;
    }
}
