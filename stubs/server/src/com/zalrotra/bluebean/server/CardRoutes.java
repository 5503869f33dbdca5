package com.zalrotra.bluebean.server;

import static com.zalrotra.bluebean.server.Req.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The user's business cards (BizCardProxy shape), kept per user: the delta sync of
 * BizcardSynchronizer, the card list of BizcardDownloader and the card photo upload; photos are
 * stored as bytes and served under /images/{id}. Every change is stamped with the server's time
 * (timeStamp.latestUpdateTime; deletions are remembered with theirs), and a delta answers with
 * what changed after the time the client gives. Codes: 0 ok, -200 bad request, -210 no such card,
 * -300 not logged in.
 */
public final class CardRoutes {

    /** One user's cards by id, in the order they came, and the ids deleted with their times. */
    static final class Cards {
        final Map<String, JsonObject> byId = new LinkedHashMap<>();
        final Map<String, Long> deleted = new HashMap<>();
        long clock;

        /** The server time of a change: never the same twice for one user. */
        long tick() {
            clock = Math.max(System.currentTimeMillis(), clock + 1);
            return clock;
        }
    }

    private CardRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/mybiz/bizcards/MBDeltaSyn", CardRoutes::deltaSyn);
        s.route("GET", "/mybiz/bizcards/MBGetBizCards", r -> Reply.ok(list(cards(r.store, r.needUser().uid).byId.values())));
        s.route("POST", "/mybiz/bizcards/MBUploadBizCardPhoto/{bid}", CardRoutes::uploadPhoto);
        s.route("GET", "/images/{id}", CardRoutes::file);
    }

    static Cards cards(Store store, String uid) {
        return store.cards.computeIfAbsent(uid, k -> new Cards());
    }

    /**
     * Body BizCardDelta {toAdd, toMod: cards, toDel: ids, lastUpdateTime}: stores the changes,
     * then answers with every card added, changed or deleted after lastUpdateTime (those of this
     * request too, which the client then marks as synced) and the new time. A time later than the
     * server's clock is no time it gave (the first sync sends Long.MIN_VALUE - 1000, which wraps
     * to a huge number): the answer is then everything.
     */
    private static Reply deltaSyn(Req r) {
        Store.Account a = r.needUser();
        JsonObject body = r.json();
        Cards c = cards(r.store, a.uid);
        long now = c.tick();
        for (String list : new String[] {"toAdd", "toMod"}) {
            for (JsonElement e : array(body, list)) {
                if (e.isJsonObject()) {
                    put(r.store, c, a.uid, e.getAsJsonObject().deepCopy(), now);
                }
            }
        }
        for (JsonElement e : array(body, "toDel")) {
            String id = e.isJsonPrimitive() ? e.getAsString() : null;
            if (id != null && c.byId.remove(id) != null) {
                c.deleted.put(id, now);
            }
        }
        long since = body.has("lastUpdateTime") ? body.get("lastUpdateTime").getAsLong() : Long.MIN_VALUE;
        if (since > now) {
            since = Long.MIN_VALUE;
        }
        JsonArray added = new JsonArray();
        JsonArray modified = new JsonArray();
        for (JsonObject card : c.byId.values()) {
            JsonObject ts = card.getAsJsonObject("timeStamp");
            if (ts.get("createdTime").getAsLong() > since) {
                added.add(card);
            } else if (ts.get("latestUpdateTime").getAsLong() > since) {
                modified.add(card);
            }
        }
        JsonArray removed = new JsonArray();
        for (Map.Entry<String, Long> d : c.deleted.entrySet()) {
            if (d.getValue() > since) {
                removed.add(d.getKey());
            }
        }
        JsonObject result = new JsonObject();
        result.add("toAdd", added);
        result.add("toMod", modified);
        result.add("toDel", removed);
        result.addProperty("lastUpdateTime", now);
        return Reply.ok(result);
    }

    /** Stores a card of the user under its id (a new id when it has none), stamped with now. */
    static void put(Store store, Cards c, String uid, JsonObject card, long now) {
        String id = str(card, "id");
        if (id == null || id.isEmpty()) {
            id = store.newId();
            card.addProperty("id", id);
        }
        JsonObject old = c.byId.get(id);
        JsonObject ts = new JsonObject();
        ts.addProperty("createdTime", old == null ? now : old.getAsJsonObject("timeStamp").get("createdTime").getAsLong());
        ts.addProperty("latestUpdateTime", now);
        card.add("timeStamp", ts);
        card.addProperty("ownerId", uid);
        c.deleted.remove(id);
        c.byId.put(id, card);
        if (store.contacts != null) store.contacts.cardStored(uid, card, old == null);
        // a changed card: the users holding it are told (one notification a card)
        for (Store.Connection cnx : store.connections) {
            if (old == null || !cnx.otherUid.equals(uid) || !id.equals(cnx.otherBid)) continue;
            store.removeNotices(cnx.uid, id, ConnectRoutes.ITEM_CARD_UPDATED);
            store.notify(cnx.uid, ConnectRoutes.TYPE_FRIEND, ConnectRoutes.ITEM_CARD_UPDATED, uid, id, "changed the card");
        }
    }

    /** Part "picture": becomes the photo of the user's card bid; the card comes back. */
    private static Reply uploadPhoto(Req r) throws IOException {
        Store.Account a = r.needUser();
        Cards c = cards(r.store, a.uid);
        JsonObject card = c.byId.get(r.param("bid"));
        if (card == null) return Reply.fail(-210, "no such card");
        Req.Part picture = r.part("picture");
        if (picture == null || picture.data.length == 0) return Reply.fail(-200, "picture is needed");
        String fileId = r.store.newId();
        r.store.files.put(fileId, picture);
        long now = c.tick();
        JsonObject photo = new JsonObject();
        photo.addProperty("photoId", fileId);
        photo.addProperty("contentType", picture.contentType);
        for (String url : new String[] {"urlOrigin", "urlMedium", "urlThumbnail"}) {
            photo.addProperty(url, "/images/" + fileId);
        }
        photo.addProperty("sentTime", now);
        photo.addProperty("lastUpdateTime", now);
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(picture.data));
        if (img != null) {
            photo.addProperty("width", img.getWidth());
            photo.addProperty("height", img.getHeight());
        }
        if (!card.has("profile") || !card.get("profile").isJsonObject()) {
            card.add("profile", new JsonObject());
        }
        card.getAsJsonObject("profile").add("photo", photo);
        card.getAsJsonObject("timeStamp").addProperty("latestUpdateTime", now);
        return Reply.ok(card);
    }

    private static Reply file(Req r) {
        Req.Part f = r.store.files.get(r.param("id"));
        if (f == null) return Reply.notFound();
        return Reply.raw(f.contentType == null ? "application/octet-stream" : f.contentType, f.data);
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray list(Iterable<JsonObject> cards) {
        JsonArray a = new JsonArray();
        for (JsonObject card : cards) {
            a.add(card);
        }
        return a;
    }

    // ---- state for tests ----

    /** The cards the server holds for the user uid, as JSON texts in the order they came. */
    public static List<String> cards(BackendServer s, String uid) {
        synchronized (s.store) {
            List<String> result = new ArrayList<>();
            Cards c = s.store.cards.get(uid);
            if (c != null) {
                for (JsonObject card : c.byId.values()) {
                    result.add(card.toString());
                }
            }
            return result;
        }
    }
}
