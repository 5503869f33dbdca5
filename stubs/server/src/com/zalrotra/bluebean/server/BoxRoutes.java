package com.zalrotra.bluebean.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's server: the connected-contacts box (each user's contacts with the other
 * user's card, in ContactSlim / NContactProxy shape) and the user's tags on those contacts.
 * Connections are made with connect(uidA, uidB). Users and their cards are read from Store.
 */
public class BoxRoutes {

    /** One side of a connection: the owner's contact row for the other user. */
    static class Contact {
        String cid;
        String otherUid;
        long timeConnected;
        long timeLastUpdate;
        List<String> groups = new ArrayList<>();
        String nickName;
        String remarks;
    }

    /** uid -> cid -> contact */
    private final Map<String, Map<String, Contact>> contacts = new HashMap<>();
    /** uid -> tag names in creation order */
    private final Map<String, List<String>> tags = new HashMap<>();
    private final Store store;
    private long clock;

    private BoxRoutes(Store store) {
        this.store = store;
    }

    static BoxRoutes install(BackendServer s) {
        BoxRoutes b = new BoxRoutes(s.store);
        s.route("GET", "/mybiz/contacts/MBGetUserCnxContactsIncr/{lasttime}/{size}", r -> b.incr(r, false));
        s.route("GET", "/mybiz/contacts/MBGetEnterpriseCnxContactsIncr/{lasttime}/{size}", r -> b.incr(r, true));
        s.route("GET", "/mybiz/users/MBGetUser", b::user);
        s.route("POST", "/mybiz/contacts/MBDeleteContacts", b::delete);
        s.route("POST", "/mybiz/contacts/MBGetContacts", b::cards);
        s.route("GET", "/mybiz/tags/MBGetUserTags", r -> Reply.ok(b.tagList(r.needUser().uid)));
        s.route("POST", "/mybiz/tags/MBAddTag", b::addTag);
        s.route("POST", "/mybiz/tags/MBUpdateTag", b::renameTag);
        s.route("POST", "/mybiz/tags/MBChangeTag", b::changeTag);
        s.route("POST", "/mybiz/tags/MBDelTag", b::delTag);
        s.route("POST", "/mybiz/tags/MBUpdateContactTag", b::contactTags);
        return b;
    }

    /** Connects two users, each with its first card (as Store.connect, which makes the rows). */
    public void connect(String uidA, String uidB) {
        synchronized (store) {
            store.connect(uidA, store.firstCard(uidA), uidB, store.firstCard(uidB));
        }
    }

    /** Each of two users connected gets a contact row for the other, if it has none. */
    void rows(String uidA, String uidB) {
        if (find(uidA, uidB) == null) add(uidA, uidB);
        if (find(uidB, uidA) == null) add(uidB, uidA);
    }

    Contact find(String owner, String other) {
        for (Contact c : box(owner).values()) {
            if (c.otherUid.equals(other)) return c;
        }
        return null;
    }

    private void add(String owner, String other) {
        Contact c = new Contact();
        c.cid = store.newId();
        c.otherUid = other;
        c.timeConnected = c.timeLastUpdate = tick();
        box(owner).put(c.cid, c);
    }

    /** The user that owner's contact row cid stands for, or null. */
    String uidOfContact(String owner, String cid) {
        Contact c = box(owner).get(cid);
        return c == null ? null : c.otherUid;
    }

    /** owner's contact row (cid) for the other user, or null. */
    String contactOf(String owner, String other) {
        Contact c = find(owner, other);
        return c == null ? null : c.cid;
    }

    /** owner's contact row cid, or null. */
    Contact row(String owner, String cid) {
        return cid == null ? null : box(owner).get(cid);
    }

    private Map<String, Contact> box(String uid) {
        return contacts.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private List<String> tagNames(String uid) {
        return tags.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** A strictly growing time, so an incremental cursor never skips a change. */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private JsonObject userOf(Contact c) {
        Store.Account a = store.byUid.get(c.otherUid);
        return a == null ? new JsonObject() : a.user;
    }

    /** The card the owner holds of the contact's user, or null. */
    private String bid(String owner, Contact c) {
        Store.Connection cnx = store.connection(owner, c.otherUid);
        return cnx == null ? null : cnx.otherBid;
    }

    private JsonObject slim(String owner, Contact c) {
        JsonObject user = userOf(c);
        JsonObject o = new JsonObject();
        o.addProperty("uId", c.otherUid);
        o.addProperty("cId", c.cid);
        o.addProperty("bId", bid(owner, c) == null ? c.otherUid : bid(owner, c));
        String name = store.displayName(c.otherUid);
        if (name != null) o.addProperty("name", name);
        if (user.has("avator")) o.add("avator", user.get("avator"));
        o.addProperty("timeConnected", c.timeConnected);
        o.addProperty("timeLastUpdate", c.timeLastUpdate);
        o.addProperty("connectionStatus", store.connectionStatus(owner, c.otherUid));
        o.add("groups", Reply.GSON.toJsonTree(c.groups));
        o.addProperty("isEnterprise", user.has("isEnterprise") && user.get("isEnterprise").getAsBoolean());
        return o;
    }

    /** Rows changed after lasttime, oldest first, at most size; timeStamp is the newest sent. */
    private Reply incr(Req r, boolean enterprise) {
        String uid = r.needUser().uid;
        long last = Long.parseLong(r.param("lasttime"));
        int size = Integer.parseInt(r.param("size"));
        List<Contact> rows = new ArrayList<>();
        int total = 0;
        for (Contact c : box(uid).values()) {
            if (slim(uid, c).get("isEnterprise").getAsBoolean() != enterprise) continue;
            total++;
            if (c.timeLastUpdate > last) rows.add(c);
        }
        rows.sort((a, b) -> Long.compare(a.timeLastUpdate, b.timeLastUpdate));
        JsonArray payload = new JsonArray();
        long stamp = last;
        for (Contact c : rows.subList(0, Math.min(size, rows.size()))) {
            payload.add(slim(uid, c));
            stamp = c.timeLastUpdate;
        }
        JsonObject o = new JsonObject();
        o.addProperty("timeStamp", stamp);
        o.addProperty("checkTotal", total);
        o.add("payload", payload);
        return Reply.ok(o);
    }

    private Reply user(Req r) {
        JsonObject o = new JsonObject();
        o.add("user", r.needUser().user);
        o.add("organizations", store.org == null ? new JsonArray() : store.org.organizations(r.needUser().uid));
        return Reply.ok(o);
    }

    private List<String> cids(Req r) {
        List<String> list = new ArrayList<>();
        JsonElement ids = r.json().get("cIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) list.add(e.getAsString());
        }
        return list;
    }

    private Reply delete(Req r) {
        String uid = r.needUser().uid;
        for (String cid : cids(r)) {
            Contact c = box(uid).remove(cid);
            if (c != null) store.connections.remove(store.connection(uid, c.otherUid));
        }
        return Reply.ok(null);
    }

    /** The full contacts (NContactProxy shape) with the other user's card as the profile. */
    private Reply cards(Req r) {
        String uid = r.needUser().uid;
        JsonArray list = new JsonArray();
        for (String cid : cids(r)) {
            Contact c = box(uid).get(cid);
            if (c != null) list.add(proxy(uid, c));
        }
        return Reply.ok(list);
    }

    /** owner's contact row cid, or its row for the user other, in NContactProxy shape; null if none. */
    JsonObject contact(String owner, String cid, String other) {
        Contact c = cid != null ? row(owner, cid) : find(owner, other);
        return c == null ? null : proxy(owner, c);
    }

    /** The contact with the card the owner holds of the other user (its card profile, numbers and mails). */
    private JsonObject proxy(String owner, Contact c) {
        String bid = bid(owner, c);
        JsonObject card = store.cardOf(c.otherUid, bid);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.cid);
        o.addProperty("contactId", c.cid);
        o.addProperty("uId", c.otherUid);
        o.addProperty("refBizCardId", bid == null ? c.otherUid : bid);
        o.addProperty("isUser", true);
        o.addProperty("connectionStatus", store.connectionStatus(owner, c.otherUid));
        o.addProperty("isPublic", store.isPublic(c.otherUid));
        o.add("groups", Reply.GSON.toJsonTree(c.groups));
        JsonObject profile = store.cardProfile(c.otherUid, bid).deepCopy();
        if (c.remarks != null) profile.addProperty("remarks", c.remarks);
        o.add("profile", profile);
        if (c.nickName != null) o.addProperty("nickName", c.nickName);
        JsonObject from = card != null ? card : userOf(c);
        for (String k : new String[]{"mobileNumbers", "phoneNumbers", "emails", "addresses"}) {
            if (from.has(k)) o.add(k, from.get(k));
        }
        return o;
    }

    private JsonArray tagList(String uid) {
        JsonArray list = new JsonArray();
        for (String name : tagNames(uid)) list.add(tag(uid, name));
        return list;
    }

    /** A tag in TagProxy shape: its name and how many contacts carry it. */
    private JsonObject tag(String uid, String name) {
        int count = 0;
        for (Contact c : box(uid).values()) {
            if (c.groups.contains(name)) count++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("count", count);
        return o;
    }

    private static String name(JsonObject o, String key) {
        String s = Req.str(o, key);
        return s == null ? "" : s.trim();
    }

    /** Sets the tag on exactly the given contacts (and takes it off the others). */
    private void members(String uid, String name, List<String> cids) {
        for (Contact c : box(uid).values()) {
            boolean want = cids.contains(c.cid);
            if (want != c.groups.contains(name)) {
                if (want) c.groups.add(name); else c.groups.remove(name);
                c.timeLastUpdate = tick();
            }
        }
    }

    private Reply addTag(Req r) {
        String uid = r.needUser().uid;
        String name = name(r.json(), "name");
        if (name.isEmpty()) return Reply.fail(-200, "the tag needs a name");
        if (tagNames(uid).contains(name)) return Reply.fail(-201, "a tag with this name exists");
        tagNames(uid).add(name);
        members(uid, name, cids(r));
        return Reply.ok(tag(uid, name));
    }

    private Reply renameTag(Req r) {
        String uid = r.needUser().uid;
        JsonObject b = r.json();
        String from = name(b, "oldName");
        String to = name(b, "newName");
        List<String> names = tagNames(uid);
        if (!names.contains(from)) return Reply.fail(-202, "no such tag");
        if (to.isEmpty()) return Reply.fail(-200, "the tag needs a name");
        if (!to.equals(from) && names.contains(to)) return Reply.fail(-201, "a tag with this name exists");
        names.set(names.indexOf(from), to);
        for (Contact c : box(uid).values()) {
            int i = c.groups.indexOf(from);
            if (i >= 0) {
                c.groups.set(i, to);
                c.timeLastUpdate = tick();
            }
        }
        return Reply.ok(tag(uid, to));
    }

    private Reply changeTag(Req r) {
        String uid = r.needUser().uid;
        String name = name(r.json(), "name");
        if (!tagNames(uid).contains(name)) return Reply.fail(-202, "no such tag");
        members(uid, name, cids(r));
        return Reply.ok(tag(uid, name));
    }

    private Reply delTag(Req r) {
        String uid = r.needUser().uid;
        String name = name(r.json(), "name");
        if (!tagNames(uid).remove(name)) return Reply.fail(-202, "no such tag");
        members(uid, name, new ArrayList<>());
        return Reply.ok(null);
    }

    /** Replaces one contact's tags with the given names; new names become tags. */
    private Reply contactTags(Req r) {
        String uid = r.needUser().uid;
        JsonObject b = r.json();
        Contact c = box(uid).get(Req.str(b, "cId"));
        if (c == null) return Reply.fail(-202, "no such contact");
        c.groups.clear();
        JsonElement names = b.get("tagNames");
        if (names != null && names.isJsonArray()) {
            for (JsonElement e : names.getAsJsonArray()) {
                String n = e.getAsString().trim();
                if (n.isEmpty() || c.groups.contains(n)) continue;
                c.groups.add(n);
                if (!tagNames(uid).contains(n)) tagNames(uid).add(n);
            }
        }
        c.timeLastUpdate = tick();
        return Reply.ok(null);
    }

    // ---- state for tests ----

    /** The names on uid's contacts, in the order connected. */
    public List<String> contactNames(String uid) {
        synchronized (store) {
            List<String> names = new ArrayList<>();
            for (Contact c : box(uid).values()) {
                JsonElement n = slim(uid, c).get("name");
                names.add(n == null ? null : n.getAsString());
            }
            return names;
        }
    }

    /** uid's tags, each with the names of the contacts carrying it. */
    public Map<String, List<String>> tags(String uid) {
        synchronized (store) {
            Map<String, List<String>> m = new LinkedHashMap<>();
            for (String t : tagNames(uid)) {
                List<String> names = new ArrayList<>();
                for (Contact c : box(uid).values()) {
                    if (c.groups.contains(t)) names.add(slim(uid, c).get("name").getAsString());
                }
                m.put(t, names);
            }
            return m;
        }
    }
}
