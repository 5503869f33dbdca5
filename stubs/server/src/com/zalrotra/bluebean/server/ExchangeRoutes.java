// Part of the backend stand-in (stands in for the app's own server, which cannot be had).
package com.zalrotra.bluebean.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Area D, card exchange: magic numbers, the nearby search (users who searched within RADIUS metres
 * and WINDOW ms of each other see each other's cards), the search by a shared private code, the
 * lookup of a scanned card (MBCounterfeitRequest) and activity audits of shared posts. The server
 * learns a card only from the requests: a search's HouseMateBean names the searcher's card id.
 * Codes: 0 ok, -200 bad request, -300 not logged in, -404 unknown card.
 */
public final class ExchangeRoutes {

    static final long WINDOW = 10_000;
    static final double RADIUS = 1000;

    /** One search as sent: who, with which card, where, when (server clock) and which numbers. */
    static final class Search {
        String uid;
        String cardId;
        Double lat;
        Double lng;
        long time;
        List<Integer> numbers = new ArrayList<>();
    }

    private final SecureRandom random = new SecureRandom();
    /** Minimal card records: id, owner uid, the owner's profile name. */
    private final Map<String, JsonObject> cards = new HashMap<>();
    private final Map<String, Search> nearby = new LinkedHashMap<>();
    private final Map<String, Search> coded = new LinkedHashMap<>();
    private final List<String> audits = new ArrayList<>();

    ExchangeRoutes(BackendServer s) {
        s.route("GET", "/mybiz/contacts/MBGetMagicNumber", r -> {
            r.needUser();
            JsonObject o = new JsonObject();
            o.addProperty("number", random.nextInt(999999));
            return Reply.ok(o);
        });
        s.route("POST", "/mybiz/contacts/MBSearchBizCardsNearBy", r -> search(r, nearby, true));
        s.route("POST", "/mybiz/contacts/MBSearchBizCardsPrivateCode", r -> search(r, coded, false));
        s.route("POST", "/mybiz/contacts/MBCounterfeitRequest", this::counterfeit);
        s.route("POST", "/mybiz/activityaudits/{bid}", r -> {
            r.needUser();
            synchronized (this) {
                audits.add(r.param("bid"));
            }
            return Reply.ok(null);
        });
    }

    /** The card ids whose shared posts were sent for audit, in order. */
    public synchronized List<String> audits() {
        return new ArrayList<>(audits);
    }

    private synchronized Reply search(Req r, Map<String, Search> searches, boolean byPlace) {
        Store.Account me = r.needUser();
        JsonObject body = r.json();
        Search s = new Search();
        s.uid = me.uid;
        s.cardId = Req.str(body, "bizCardId");
        if (s.cardId == null) throw Reply.refuse(-200, "no card");
        s.lat = number(Req.str(body, "latitude"));
        s.lng = number(Req.str(body, "longitude"));
        if (byPlace && (s.lat == null || s.lng == null)) throw Reply.refuse(-200, "no location");
        s.time = System.currentTimeMillis();
        JsonElement nums = body.get("magicNumbers");
        if (nums != null && nums.isJsonArray()) {
            for (JsonElement n : nums.getAsJsonArray()) s.numbers.add(n.getAsInt());
        }
        if (!byPlace && s.numbers.isEmpty()) throw Reply.refuse(-200, "no code");
        learnCard(r.store, me, s.cardId);
        searches.put(me.uid, s);

        JsonArray found = new JsonArray();
        JsonObject distances = new JsonObject();
        JsonObject status = new JsonObject();
        for (Search o : searches.values()) {
            if (o.uid.equals(me.uid) || s.time - o.time > WINDOW) continue;
            if (byPlace) {
                double d = metres(s.lat, s.lng, o.lat, o.lng);
                if (d > RADIUS) continue;
                distances.addProperty(o.cardId, String.valueOf((int) d));
            } else if (!o.numbers.get(o.numbers.size() - 1).equals(s.numbers.get(s.numbers.size() - 1))) {
                continue;
            }
            found.add(cards.get(o.cardId).deepCopy());
            status.addProperty(o.cardId, "0");
        }
        JsonObject result = new JsonObject();
        result.add("bizCards", found);
        result.add("bizCardDistances", distances);
        result.add("bizCardCnxStatus", status);
        return Reply.ok(result);
    }

    /** A scanned card's owner as a contact (NContactProxy) with the status of the two, if the card is known. */
    private synchronized Reply counterfeit(Req r) {
        String me = r.needUser().uid;
        String bid = Req.str(r.json(), "bIdStr");
        JsonObject card = r.store.card(bid);
        if (card == null && bid != null) card = cards.get(bid);
        if (card == null) return Reply.fail(-404, "unknown card");
        JsonObject c = new JsonObject();
        c.addProperty("id", bid);
        c.addProperty("refBizCardId", bid);
        c.addProperty("uId", Req.str(card, "ownerId"));
        c.addProperty("isUser", true);
        c.addProperty("isEnterprise", false);
        c.addProperty("connectionStatus", r.store.connectionStatus(me, Req.str(card, "ownerId")));
        c.add("profile", card.has("profile") ? card.get("profile").deepCopy() : new JsonObject());
        return Reply.ok(c);
    }

    private void learnCard(Store store, Store.Account owner, String cardId) {
        JsonObject card = new JsonObject();
        card.addProperty("id", cardId);
        card.addProperty("ownerId", owner.uid);
        // The owner's card profile; the app reads a photo record on every card.
        JsonObject profile = store.cardProfile(owner.uid, cardId).deepCopy();
        if (!profile.has("photo")) profile.add("photo", new JsonObject());
        card.add("profile", profile);
        cards.put(cardId, card);
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
