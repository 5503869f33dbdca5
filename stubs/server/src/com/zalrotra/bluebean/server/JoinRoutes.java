package com.zalrotra.bluebean.server;

import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the app's server: a user's request to join a circle or a meeting with one of their
 * cards (ChangeCardByShareActivity). Only the requests are kept here, by circle or meeting id; the
 * circles and meetings themselves are CircleRoutes' (branch issue10), which answers these two
 * paths itself once merged. Codes: -207 not one of the sender's cards, -213 already asked.
 */
public class JoinRoutes {
    /** circle id -> uid -> the card the user joined with */
    private final Map<String, Map<String, String>> circles = new HashMap<>();
    /** meeting id -> uid -> the card the user asked to join with */
    private final Map<String, Map<String, String>> meetings = new HashMap<>();

    private final Store store;

    JoinRoutes(BackendServer s) {
        store = s.store;
        s.route("POST", "/mybiz/circles/MBRequestToJoin/{cid}/{bid}", r -> {
            ask(r, circles, r.param("cid"), "you are already a member of this circle");
            return Reply.ok(null);
        });
        // The answer is the join status: 0, asked and waiting for the organizer.
        s.route("POST", "/mybiz/meetings/MBRequestToJoinMeetingByBId/{mid}/{bid}", r -> {
            ask(r, meetings, r.param("mid"), "you have already asked to join this meeting");
            return Reply.ok(new JsonPrimitive("0"));
        });
    }

    private static void ask(Req r, Map<String, Map<String, String>> joins, String id, String twice) {
        Store.Account me = r.needUser();
        String bid = r.param("bid");
        if (r.store.cardOf(me.uid, bid) == null) throw Reply.refuse(-207, "not one of your cards");
        Map<String, String> asked = joins.computeIfAbsent(id, k -> new LinkedHashMap<>());
        if (asked.containsKey(me.uid)) throw Reply.refuse(-213, twice);
        asked.put(me.uid, bid);
    }

    /** Who asked to join the circle or meeting with that id: uid -> card id. */
    public Map<String, String> requests(String id) {
        synchronized (store) {
            Map<String, String> m = new LinkedHashMap<>(circles.getOrDefault(id, new HashMap<>()));
            m.putAll(meetings.getOrDefault(id, new HashMap<>()));
            return m;
        }
    }
}
