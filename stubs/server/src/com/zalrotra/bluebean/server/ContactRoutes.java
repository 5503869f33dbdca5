package com.zalrotra.bluebean.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's server: a contact's nickname and remark, each user's card history (every
 * stored version of a card is kept and becomes an event in MBGetEventsByUId, TimelineItemProxy
 * shape, seen by the users connected to the card's owner), the device contacts a user uploads
 * (DeviceContactProxy shape, matched to the accounts by mobile number) and the invitation SMS
 * (the stand-in is the SMS gateway: invitations are recorded). Codes: -200 bad request, -202 no
 * such contact/card, -300 not logged in.
 */
public class ContactRoutes {

    /** One version of a user's card: the snapshot (BizCardProxy shape, own id) and when it was stored. */
    static class Event {
        String itemId;
        String uid;
        JsonObject card;
        boolean created;
        long time;
    }

    /** An invitation sent: to the number, with the text, by the user. */
    public static class Invitation {
        public String fromUid;
        public String phone;
        public String text;
    }

    private final Store store;
    private final BoxRoutes box;
    private final List<Event> events = new ArrayList<>();
    /** uid -> the device contacts uploaded last, by their id */
    private final Map<String, Map<String, JsonObject>> devices = new HashMap<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private long clock;

    private ContactRoutes(Store store, BoxRoutes box) {
        this.store = store;
        this.box = box;
    }

    static ContactRoutes install(BackendServer s, BoxRoutes box) {
        ContactRoutes c = new ContactRoutes(s.store, box);
        s.route("PUT", "/mybiz/contacts/MBUpdateContactNickName/{cid}", r -> c.setText(r, "nickName"));
        s.route("PUT", "/mybiz/contacts/MBUpdateContactRemarks/{cid}", r -> c.setText(r, "remarks"));
        s.route("GET", "/mybiz/contacts/MBGetEventsByUId/{uid}/{pageTime}/{size}", c::events);
        s.route("GET", "/mybiz/bizcards/MBGetBizCards/{bid}", c::oldCard);
        s.route("POST", "/mybiz/devicecontacts/MBUploadDeviceContacts/{timestamp}", c::upload);
        s.route("GET", "/mybiz/devicecontacts/MBGetDeviceContacts/{offset}/{num}", c::deviceContacts);
        s.route("GET", "/mybiz/devicecontacts/MBGetDeviceContactProxyById/{id}", c::deviceContact);
        s.route("POST", "/sms/sendInvitationSMS", c::invite);
        return c;
    }

    private Reply setText(Req r, String key) {
        BoxRoutes.Contact row = box.row(r.needUser().uid, r.param("cid"));
        if (row == null) return Reply.fail(-202, "no such contact");
        String text = Req.str(r.json(), key);
        if (key.equals("nickName")) row.nickName = text; else row.remarks = text;
        return Reply.ok(null);
    }

    /** Called whenever a card is stored: the version becomes an event of its owner. */
    void cardStored(String uid, JsonObject card, boolean created) {
        Event e = new Event();
        e.itemId = store.newId();
        e.uid = uid;
        e.card = card.deepCopy();
        e.card.addProperty("id", store.newId());
        e.created = created;
        e.time = clock = Math.max(clock + 1, System.currentTimeMillis());
        events.add(e);
    }

    /** uid's card versions older than pageTime, newest first, at most size; only for a connected user. */
    private Reply events(Req r) {
        String me = r.needUser().uid;
        String uid = r.param("uid");
        BoxRoutes.Contact row = box.find(me, uid);
        JsonArray list = new JsonArray();
        if (row == null) return Reply.ok(list);
        long before = r.longParam("pageTime", Long.MAX_VALUE);
        int size = r.intParam("size", 30);
        for (int i = events.size() - 1; i >= 0 && list.size() < size; i--) {
            Event e = events.get(i);
            if (!e.uid.equals(uid) || e.time >= before) continue;
            JsonObject o = new JsonObject();
            o.addProperty("itemId", e.itemId);
            o.addProperty("itemType", e.created ? ConnectRoutes.ITEM_CONNECTED : ConnectRoutes.ITEM_CARD_UPDATED);
            o.addProperty("contactId", row.cid);
            o.addProperty("bizCardId", e.card.get("id").getAsString());
            o.addProperty("refId", uid);
            o.addProperty("displayMsg", e.created ? "Made a card" : "Changed the card");
            o.addProperty("timeLineTime", e.time);
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** A card version by its id (or a live card), for users connected to its owner and the owner. */
    private Reply oldCard(Req r) {
        String me = r.needUser().uid;
        String bid = r.param("bid");
        for (Event e : events) {
            if (bid.equals(e.card.get("id").getAsString()) && (e.uid.equals(me) || box.find(me, e.uid) != null)) {
                return Reply.ok(e.card);
            }
        }
        JsonObject card = store.card(bid);
        String owner = card == null ? null : Req.str(card, "ownerId");
        if (owner != null && (owner.equals(me) || box.find(me, owner) != null)) return Reply.ok(card);
        return Reply.fail(-202, "no such card");
    }

    /** Body: the phone's contacts (LocalContactProxy list); they replace the ones uploaded before. */
    private Reply upload(Req r) {
        String me = r.needUser().uid;
        JsonElement body;
        try {
            body = new JsonParser().parse(new String(r.body(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || !body.isJsonArray()) return Reply.fail(-200, "a list of contacts is needed");
        Map<String, JsonObject> mine = new LinkedHashMap<>();
        Map<String, JsonObject> old = devices.getOrDefault(me, new HashMap<>());
        for (JsonElement e : body.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject local = e.getAsJsonObject();
            String nativeId = Req.str(local, "nativeRecordId");
            JsonObject d = null;
            for (JsonObject o : old.values()) {
                if (nativeId != null && nativeId.equals(Req.str(o, "nativeRecordId"))) d = o;
            }
            String id = d == null ? store.newId() : Req.str(d, "id");
            d = local.deepCopy();
            d.addProperty("id", id);
            d.addProperty("ownerId", me);
            mine.put(id, d);
        }
        devices.put(me, mine);
        return Reply.ok(null);
    }

    /** The uploaded contact with the account of one of its mobile numbers (userId, status) or none (canInvit). */
    private JsonObject device(String me, JsonObject d) {
        JsonObject o = d.deepCopy();
        Store.Account user = null;
        JsonElement numbers = d.get("mobileNumbers");
        if (numbers != null && numbers.isJsonArray()) {
            for (JsonElement n : numbers.getAsJsonArray()) {
                JsonObject m = n.getAsJsonObject();
                String cc = Req.str(m, "countryCode");
                Store.Account a = store.account((cc == null ? "" : cc) + Req.str(m, "mobileNumber"));
                if (a != null) user = a;
            }
        }
        if (user == null) {
            o.addProperty("canInvit", true);
            o.addProperty("isUser", false);
        } else {
            int status = store.connectionStatus(me, user.uid);
            o.addProperty("userId", user.uid);
            o.addProperty("uId", user.uid);
            o.addProperty("isUser", true);
            // DeviceContactProxy.status in the invite list: 0 exchange offered, 1 the other asked, 2 exchanged
            o.addProperty("status", status == 3 ? 2 : status == 1 ? 1 : status == 2 ? 2 : 0);
            o.addProperty("connectionStatus", status);
            BoxRoutes.Contact row = box.find(me, user.uid);
            if (row != null) {
                o.addProperty("contactId", row.cid);
                if (row.nickName != null) o.addProperty("nickName", row.nickName);
                if (row.remarks != null && o.get("profile") != null && o.get("profile").isJsonObject()) {
                    o.getAsJsonObject("profile").addProperty("remarks", row.remarks);
                }
            }
        }
        return o;
    }

    private Reply deviceContacts(Req r) {
        String me = r.needUser().uid;
        int offset = r.intParam("offset", 0);
        int num = r.intParam("num", 20);
        List<JsonObject> all = new ArrayList<>(devices.getOrDefault(me, new HashMap<>()).values());
        JsonArray list = new JsonArray();
        for (int i = Math.max(offset, 0); i < all.size() && list.size() < num; i++) list.add(device(me, all.get(i)));
        return Reply.ok(list);
    }

    private Reply deviceContact(Req r) {
        String me = r.needUser().uid;
        JsonObject d = devices.getOrDefault(me, new HashMap<>()).get(r.param("id"));
        if (d == null) return Reply.fail(-202, "no such contact");
        // the detail reads status as the connection status (DeviceContactProxy.makeNormal)
        JsonObject o = device(me, d);
        if (o.has("connectionStatus")) o.add("status", o.get("connectionStatus"));
        return Reply.ok(o);
    }

    /** Body DuanBean: records the invitation as the SMS gateway would send it. */
    private Reply invite(Req r) {
        String me = r.needUser().uid;
        JsonObject b = r.json();
        String number = Req.str(b, "mobileNumber");
        if (number == null || number.trim().isEmpty()) return Reply.fail(-200, "a mobile number is needed");
        Invitation i = new Invitation();
        i.fromUid = me;
        String cc = Req.str(b, "countryCode");
        i.phone = Store.phoneKey((cc == null ? "" : cc) + number);
        i.text = Req.str(b, "text");
        invitations.add(i);
        return Reply.ok(null);
    }

    // ---- state for tests ----

    /** The invitations sent so far, oldest first. */
    public List<Invitation> invitations() {
        synchronized (store) {
            return new ArrayList<>(invitations);
        }
    }

    /** uid's nickname and remark of the contact for otherUid: {nickName, remarks}, or null. */
    public String[] nameAndRemark(String uid, String otherUid) {
        synchronized (store) {
            BoxRoutes.Contact row = box.find(uid, otherUid);
            return row == null ? null : new String[]{row.nickName, row.remarks};
        }
    }
}
