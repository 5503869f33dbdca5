package com.zalrotra.bluebean.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app's server: a contact's detail (NContactProxy) by the urls ContactLauncher
 * builds from the box or any user's card id, and each user's rich card (RichCardProxy shape: photos, career and personal
 * tags, work and education entries, each entry keyed by its seqNo).
 */
public class RichCardRoutes {
    private final Store store;
    private final BoxRoutes box;
    /** uid -> rich card */
    private final Map<String, JsonObject> cards = new HashMap<>();

    private RichCardRoutes(Store store, BoxRoutes box) {
        this.store = store;
        this.box = box;
    }

    static RichCardRoutes install(BackendServer s, BoxRoutes box) {
        RichCardRoutes rc = new RichCardRoutes(s.store, box);
        s.route("GET", "/mybiz/contacts/MBGetContact/{cid}", r -> rc.contact(r, r.param("cid"), null));
        s.route("GET", "/mybiz/contacts/MBGetContactProxyByBId/{bid}", r -> rc.contact(r, null, r.param("bid")));
        s.route("GET", "/mybiz/richcard/getMYRichCard", r -> Reply.ok(rc.card(r.needUser().uid)));
        s.route("GET", "/mybiz/richcard/getByUId/{uid}", r -> rc.byUser(r));
        s.route("POST", "/mybiz/richcard/update", rc::update);
        for (String kind : new String[]{"Edu", "Work"}) {
            String list = kind.equals("Edu") ? "educationExperiences" : "workExperiences";
            s.route("POST", "/mybiz/richcard/add" + kind + "Exp", r -> rc.putEntry(r, list, true));
            s.route("POST", "/mybiz/richcard/update" + kind + "Exp", r -> rc.putEntry(r, list, false));
            s.route("DELETE", "/mybiz/richcard/del" + kind + "Exp/{seqNo}", r -> rc.delEntry(r, list));
        }
        s.route("POST", "/mybiz/richcard/syncTags/{type}", rc::syncTags);
        return rc;
    }

    /**
     * The contact row cid, or the owner of the card bid (any user's): the box's contact when
     * connected, else the card's owner with the status of the two.
     */
    private Reply contact(Req r, String cid, String bid) {
        String me = r.needUser().uid;
        JsonObject card = bid == null ? null : store.card(bid);
        String owner = Req.str(card, "ownerId");
        JsonObject o = box.contact(me, cid, owner);
        if (o == null && owner != null) {
            o = ConnectRoutes.contact(store, me, owner, bid);
            o.addProperty("isPublic", store.isPublic(owner));
        }
        return o == null ? Reply.fail(-202, "no such contact") : Reply.ok(o);
    }

    /** uid's rich card, made empty on first use. */
    public JsonObject card(String uid) {
        synchronized (store) {
            return cards.computeIfAbsent(uid, k -> {
                JsonObject c = new JsonObject();
                c.addProperty("id", store.newId());
                c.addProperty("uid", uid);
                for (String l : new String[]{"photos", "careerTags", "personalTags", "workExperiences", "educationExperiences"}) {
                    c.add(l, new JsonArray());
                }
                return c;
            });
        }
    }

    private Reply byUser(Req r) {
        r.needUser();
        String uid = r.param("uid");
        if (!store.byUid.containsKey(uid)) return Reply.fail(-202, "no such user");
        return Reply.ok(card(uid));
    }

    /** The owner's card takes the sent description, photos and video. */
    private Reply update(Req r) {
        JsonObject c = card(r.needUser().uid);
        JsonObject b = r.json();
        synchronized (store) {
            for (String k : new String[]{"selfDescription", "photos", "video"}) {
                if (b.has(k)) c.add(k, b.get(k));
            }
        }
        return Reply.ok(c);
    }

    /** Adds an entry (with a new seqNo) or replaces the one with the sent seqNo; returns the list. */
    private Reply putEntry(Req r, String list, boolean add) {
        JsonArray entries = card(r.needUser().uid).getAsJsonArray(list);
        JsonObject e = r.json();
        synchronized (store) {
            if (add) {
                e.addProperty("seqNo", store.newId());
                entries.add(e);
                return Reply.ok(entries);
            }
            int i = index(entries, Req.str(e, "seqNo"));
            if (i < 0) return Reply.fail(-202, "no such entry");
            entries.set(i, e);
            return Reply.ok(entries);
        }
    }

    private Reply delEntry(Req r, String list) {
        JsonArray entries = card(r.needUser().uid).getAsJsonArray(list);
        synchronized (store) {
            int i = index(entries, r.param("seqNo"));
            if (i < 0) return Reply.fail(-202, "no such entry");
            entries.remove(i);
            return Reply.ok(entries);
        }
    }

    private static int index(JsonArray entries, String seqNo) {
        for (int i = 0; i < entries.size(); i++) {
            if (String.valueOf(seqNo).equals(Req.str(entries.get(i).getAsJsonObject(), "seqNo"))) return i;
        }
        return -1;
    }

    /** Replaces the CAREER or PERSONAL tags with the sent ones; returns them. */
    private Reply syncTags(Req r) {
        String type = r.param("type");
        if (!type.equals("CAREER") && !type.equals("PERSONAL")) return Reply.fail(-200, "unknown tag type");
        JsonObject c = card(r.needUser().uid);
        JsonElement tags = r.json().get("tags");
        synchronized (store) {
            c.add(type.equals("CAREER") ? "careerTags" : "personalTags", tags != null && tags.isJsonArray() ? tags : new JsonArray());
            return Reply.ok(c.get(type.equals("CAREER") ? "careerTags" : "personalTags"));
        }
    }
}
