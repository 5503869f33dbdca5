package com.zalrotra.bluebean.server;

import static com.zalrotra.bluebean.server.Req.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Area G: circles (a user's groups, with a banner, members, invitations, joining with a card,
 * quitting and removal by the admin), meetings (listed forward, mine, one meeting, its members
 * and exhibitors, request to join with a card), the aggregated meetings and the promotions.
 * Meetings and promotions are made by the server's own admin side: {@link #addMeeting},
 * {@link #addExhibitor}, {@link #addPromotion}. Codes: -200 bad request, -210 no such circle or
 * meeting, -211 not a member, -212 only the admin may do this, -213 already a member or already
 * asked. Joining a circle is told to its organizer and the one added (circle news), a meeting
 * request is answered in the meeting news, linked to the meeting's web page. A member's
 * connection status is the one the store keeps.
 *
 * A viewer's approval status of a meeting: 6 may ask to join, 0 asked and waiting for approval,
 * 1 joined.
 */
public final class CircleRoutes {

    static final class Member {
        String mId;
        String uid;
        /** the card the member joined with (the organizer's first card), or null */
        String bid;
    }

    static final class Circle {
        String id;
        String name;
        String organizerId;
        long startTime;
        String numericId;
        JsonObject banner;
        byte[] bannerData;
        final Map<String, Member> members = new LinkedHashMap<>();
        /** what MBInviteContactsNew / MBInviteContacts sent, one entry per invitation */
        final List<JsonObject> invitations = new ArrayList<>();
    }

    static final class Meeting {
        String id;
        String name;
        String remark;
        String place;
        long startTime;
        long endTime;
        boolean needApproval;
        /** the meeting's web page, or null */
        String introPageUrl;
        /** uid -> the request (with its card), in the order of asking */
        final Map<String, Member> requests = new LinkedHashMap<>();
        /** uid -> 0 asked, 1 joined */
        final Map<String, Integer> status = new LinkedHashMap<>();
        final List<String> exhibitors = new ArrayList<>();
    }

    /** Notification lists (MBGetNotificationsByType type) of meetings and of circles. */
    static final int TYPE_MEETING = 0, TYPE_CIRCLE = 1;
    /** Item types: a user joined my circle; I am in a circle; my request to join a meeting waits; I joined a meeting. */
    static final int ITEM_CIRCLE_MEMBER = 213, ITEM_IN_CIRCLE = 222, ITEM_MEETING_WAITING = 214, ITEM_MEETING_JOINED = 215;

    private final Store store;
    private final Map<String, Circle> circles = new LinkedHashMap<>();
    private final Map<String, Meeting> meetings = new LinkedHashMap<>();
    private final List<JsonObject> promotions = new ArrayList<>();

    CircleRoutes(BackendServer s) {
        store = s.store;
        s.route("POST", "/mybiz/circles/MBAddCircle", this::addCircle);
        s.route("GET", "/mybiz/circles/MBGetUserCircles/{time}/{size}", this::userCircles);
        s.route("GET", "/mybiz/circles/MBGetCircle/{cid}", r -> Reply.ok(circleJson(circle(r), r.needUser().uid)));
        s.route("GET", "/circles/banner/{file}", this::banner);
        s.route("POST", "/mybiz/circles/MBInviteContactsNew/{cid}", r -> invite(r, "triIds"));
        s.route("POST", "/mybiz/circles/MBInviteContacts/{cid}", r -> invite(r, "contacts"));
        s.route("POST", "/mybiz/circles/MBRequestToJoin/{cid}/{bid}", this::joinCircle);
        s.route("POST", "/mybiz/circles/MBRemoveMemberByUId/{cid}/{uid}", this::removeMember);
        s.route("GET", "/mybiz/circles/MBGetMembers/{cid}/{offset}/{size}", this::circleMembers);
        s.route("GET", "/mybiz/circles/MBGetMyBIdInCircle/{cid}", r -> {
            Member m = member(circle(r), r.needUser().uid);
            return Reply.ok(m.bid == null ? null : new JsonPrimitive(m.bid));
        });
        s.route("GET", "/mybiz/circles/MBGetMemberByUIdContactProxy/{cid}/{uid}", this::memberContact);
        s.route("GET", "/mybiz/meetings/MBGetMeetingsForward/{last}/{size}", this::meetingsForward);
        s.route("GET", "/mybiz/meetings/MBGetUserMeetingProxys/{time}/{size}", this::myMeetings);
        s.route("GET", "/mybiz/meetings/MBGetMeeting/{mid}", r -> Reply.ok(meetingJson(meeting(r), r.needUser().uid)));
        s.route("GET", "/mybiz/meetings/MBGetMembers/{mid}/{offset}/{size}", this::meetingMembers);
        s.route("GET", "/mybiz/meetings/MBGetExhibitors/{mid}/{offset}/{size}", r -> {
            String viewer = r.needUser().uid;
            return Reply.ok(page(meeting(r).exhibitors.stream().map(uid -> slim(uid, uid, viewer, true, r)), r));
        });
        s.route("POST", "/mybiz/meetings/MBRequestToJoinMeetingByBId/{mid}/{bid}", this::joinMeeting);
        s.route("GET", "/mybiz/common/MBGetPolymerizeMeetings", this::polymerize);
        s.route("GET", "/promotion/getPromotions/{offset}/{size}", r -> Reply.ok(page(promotions.stream(), r)));
    }

    // ---- circles ----

    /** Multipart: "jsonData" (SimpleCircleProxy, the name) and the optional file "listBanner". */
    private Reply addCircle(Req r) {
        Store.Account a = r.needUser();
        String name = str(Req.asObject(r.param("jsonData")), "meetingName");
        if (name == null || name.trim().isEmpty()) return Reply.fail(-200, "the circle needs a name");
        Circle c = new Circle();
        c.id = store.newId();
        c.name = name.trim();
        c.organizerId = a.uid;
        c.startTime = System.currentTimeMillis();
        c.numericId = store.digits(8);
        Req.Part file = r.part("listBanner");
        if (file != null && file.data.length > 0) {
            c.bannerData = file.data;
            String url = "/circles/banner/" + c.id + ".jpg";
            c.banner = new JsonObject();
            c.banner.addProperty("photoId", c.id);
            c.banner.addProperty("contentType", "image/jpeg");
            for (String size : new String[] {"urlOrigin", "urlMedium", "urlThumbnail"}) c.banner.addProperty(size, url);
        }
        // the creator is in the circle with the first of its cards
        addMember(c, a.uid, store.firstCard(a.uid));
        circles.put(c.id, c);
        return Reply.ok(circleJson(c, a.uid));
    }

    /** The user's circles, newest first, started before {time} (0: from the newest). */
    private Reply userCircles(Req r) {
        String uid = r.needUser().uid;
        long before = r.longParam("time", 0);
        return Reply.ok(circles.values().stream()
                .filter(c -> c.members.containsKey(uid) && (before <= 0 || c.startTime < before))
                .sorted(Comparator.comparingLong((Circle c) -> c.startTime).reversed())
                .limit(Math.max(0, r.intParam("size", 0)))
                .map(c -> circleJson(c, uid)).collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
    }

    private Reply banner(Req r) {
        Circle c = circles.get(r.param("file").replaceFirst("\\.jpg$", ""));
        return c == null || c.bannerData == null ? Reply.notFound() : Reply.raw("image/jpeg", c.bannerData);
    }

    /** Members invite: TriIdsAndContactProxys (triIds) or a list of device contacts (contacts). */
    private Reply invite(Req r, String kind) {
        String uid = r.needUser().uid;
        Circle c = circle(r);
        member(c, uid);
        JsonElement body = new JsonParser().parse(new String(r.body(), StandardCharsets.UTF_8));
        JsonObject entry = new JsonObject();
        entry.addProperty("by", uid);
        entry.add(kind, body);
        c.invitations.add(entry);
        // members of the inviter's circles are users the server knows: they are added at once
        JsonObject tri = body.isJsonObject() && body.getAsJsonObject().has("triIds") ? body.getAsJsonObject().getAsJsonObject("triIds") : null;
        if (tri != null && tri.has("cirMemIds")) {
            for (JsonElement mId : tri.getAsJsonArray("cirMemIds")) {
                circles.values().stream().filter(o -> o.members.containsKey(uid))
                        .flatMap(o -> o.members.values().stream()).filter(m -> m.mId.equals(mId.getAsString()))
                        .findFirst().ifPresent(m -> {
                            if (!c.members.containsKey(m.uid)) added(c, m.uid, uid, "added you to");
                        });
            }
        }
        // so are employees (empIds) with an account
        if (tri != null && tri.has("empIds") && tri.get("empIds").isJsonArray() && store.org != null) {
            for (JsonElement eId : tri.getAsJsonArray("empIds")) {
                String m = store.org.uidOfEmployee(eId.getAsString());
                if (m != null && !c.members.containsKey(m)) added(c, m, uid, "added you to");
            }
        }
        return Reply.ok(null);
    }

    private Reply joinCircle(Req r) {
        String uid = r.needUser().uid;
        Circle c = circle(r);
        if (c.members.containsKey(uid)) return Reply.fail(-213, "you are already a member of this circle");
        addMember(c, uid, r.param("bid"));
        store.notify(c.organizerId, TYPE_CIRCLE, ITEM_CIRCLE_MEMBER, uid, r.param("bid"), "joined your circle " + c.name).meetingId = c.id;
        added(c, uid, c.organizerId, "welcomes you to");
        return Reply.ok(circleJson(c, uid));
    }

    /** Quit (the uid is the user's own) or, for the circle's admin, remove another member. */
    private Reply removeMember(Req r) {
        String uid = r.needUser().uid;
        Circle c = circle(r);
        member(c, uid);
        String target = r.param("uid");
        if (!target.equals(uid) && !uid.equals(c.organizerId)) return Reply.fail(-212, "only the circle's admin can remove members");
        if (c.members.remove(target) == null) return Reply.fail(-211, "not a member of this circle");
        return Reply.ok(null);
    }

    private Reply circleMembers(Req r) {
        String uid = r.needUser().uid;
        Circle c = circle(r);
        member(c, uid);
        return Reply.ok(page(c.members.values().stream().map(m -> slim(m.mId, m.uid, uid, false, r)), r));
    }

    /** The member as a contact (NContactProxy) with the card the member joined with. */
    private Reply memberContact(Req r) {
        String uid = r.needUser().uid;
        Circle c = circle(r);
        member(c, uid);
        Member m = member(c, r.param("uid"));
        JsonObject contact = new JsonObject();
        contact.addProperty("id", m.bid);
        contact.addProperty("refBizCardId", m.bid);
        contact.addProperty("uId", m.uid);
        contact.addProperty("isUser", true);
        contact.addProperty("connectionStatus", m.uid.equals(uid) ? 3 : store.connectionStatus(uid, m.uid));
        contact.addProperty("name", store.displayName(m.uid));
        contact.add("profile", store.cardProfile(m.uid, m.bid));
        return Reply.ok(contact);
    }

    /** The user a circle member id (MemberSlim mId) of one of viewer's circles stands for, or null. */
    String uidOfMember(String viewer, String mId) {
        return circles.values().stream().filter(o -> o.members.containsKey(viewer))
                .flatMap(o -> o.members.values().stream()).filter(m -> m.mId.equals(mId))
                .map(m -> m.uid).findFirst().orElse(null);
    }

    /** uid is in the circle, which the member by (shown with its card there) tells it: by "<verb> the circle <name>". */
    private void added(Circle c, String uid, String by, String verb) {
        if (!c.members.containsKey(uid)) addMember(c, uid, null);
        Member m = c.members.get(by);
        store.notify(uid, TYPE_CIRCLE, ITEM_IN_CIRCLE, by, m == null ? null : m.bid, verb + " the circle " + c.name).meetingId = c.id;
    }

    private void addMember(Circle c, String uid, String bid) {
        Member m = new Member();
        m.mId = store.newId();
        m.uid = uid;
        m.bid = bid;
        c.members.put(uid, m);
    }

    private Circle circle(Req r) {
        Circle c = circles.get(r.param("cid"));
        if (c == null) throw Reply.refuse(-210, "no such circle");
        return c;
    }

    private static Member member(Circle c, String uid) {
        Member m = c.members.get(uid);
        if (m == null) throw Reply.refuse(-211, "not a member of this circle");
        return m;
    }

    /** CircleProxy as the viewer sees it. */
    private JsonObject circleJson(Circle c, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("meetingId", c.id);
        o.addProperty("meetingName", c.name);
        o.addProperty("organizerId", c.organizerId);
        o.addProperty("organizerType", 0);
        o.addProperty("startTime", c.startTime);
        o.addProperty("numOfMembers", c.members.size());
        o.addProperty("numericId", c.numericId);
        o.addProperty("approvalStatus", c.members.containsKey(viewer) ? 1 : 6);
        o.addProperty("needApprovalToJoin", false);
        if (c.banner != null) o.add("listingBanner", c.banner);
        return o;
    }

    /** MemberSlim; with ?thin absent the member's profile comes along. */
    private JsonObject slim(String mId, String uid, String viewer, boolean enterprise, Req r) {
        Store.Account a = store.byUid.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("mId", mId);
        o.addProperty("uId", uid);
        o.addProperty("isSelf", uid.equals(viewer));
        o.addProperty("name", store.displayName(uid));
        o.addProperty("connectionStatus", uid.equals(viewer) ? 3 : store.connectionStatus(viewer, uid));
        o.addProperty("isEnterprise", enterprise);
        if (r.param("thin") == null && a != null && a.user.has("profile")) o.add("profile", a.user.get("profile"));
        return o;
    }

    /** The {offset}/{size} page of a list; a negative size means all. */
    private static JsonArray page(Stream<JsonObject> items, Req r) {
        int size = r.intParam("size", -1);
        Stream<JsonObject> s = items.skip(Math.max(0, r.intParam("offset", 0)));
        return (size < 0 ? s : s.limit(size)).collect(JsonArray::new, JsonArray::add, JsonArray::addAll);
    }

    // ---- meetings ----

    /** Meetings starting after {last}, soonest first. */
    private Reply meetingsForward(Req r) {
        String uid = r.needUser().uid;
        long last = r.longParam("last", 0);
        return Reply.ok(meetings.values().stream().filter(m -> m.startTime > last)
                .sorted(Comparator.comparingLong(m -> m.startTime)).limit(Math.max(0, r.intParam("size", 0)))
                .map(m -> meetingJson(m, uid)).collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
    }

    /** The meetings the user joined or asked to join, starting before {time}, latest first. */
    private Reply myMeetings(Req r) {
        String uid = r.needUser().uid;
        long before = r.longParam("time", 0);
        return Reply.ok(meetings.values().stream().filter(m -> m.status.containsKey(uid) && (before <= 0 || m.startTime < before))
                .sorted(Comparator.comparingLong((Meeting m) -> m.startTime).reversed()).limit(Math.max(0, r.intParam("size", 0)))
                .map(m -> meetingJson(m, uid)).collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
    }

    private Reply meetingMembers(Req r) {
        String uid = r.needUser().uid;
        Meeting m = meeting(r);
        if (!Integer.valueOf(1).equals(m.status.get(uid))) return Reply.fail(-211, "join the meeting to see its members");
        return Reply.ok(page(m.requests.values().stream().filter(x -> m.status.get(x.uid) == 1)
                .map(x -> slim(x.mId, x.uid, uid, false, r)), r));
    }

    /** Asks to join with a card: joined at once (1), or waiting (0) when the meeting needs approval. */
    private Reply joinMeeting(Req r) {
        String uid = r.needUser().uid;
        Meeting m = meeting(r);
        if (m.status.containsKey(uid)) return Reply.fail(-213, "you have already asked to join this meeting");
        Member x = new Member();
        x.mId = store.newId();
        x.uid = uid;
        x.bid = r.param("bid");
        m.requests.put(uid, x);
        m.status.put(uid, m.needApproval ? 0 : 1);
        Store.Notice n = store.notify(uid, TYPE_MEETING, m.needApproval ? ITEM_MEETING_WAITING : ITEM_MEETING_JOINED, null, null,
                (m.needApproval ? "Your request waits for approval: " : "You joined ") + m.name);
        n.meetingId = m.id;
        n.link = m.introPageUrl;
        return Reply.ok(new JsonPrimitive(String.valueOf(m.status.get(uid))));
    }

    /** PolymerizeMeeting: the promotions, then the meetings not yet ended. */
    private Reply polymerize(Req r) {
        r.needUser();
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonObject p : promotions) {
            JsonObject o = new JsonObject();
            o.add("id", p.get("id"));
            o.add("name", p.get("name"));
            o.add("url", p.get("url"));
            o.addProperty("type", "PROMOTION");
            out.add(o);
        }
        meetings.values().stream().filter(m -> m.endTime > now).sorted(Comparator.comparingLong(m -> m.startTime)).forEach(m -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("name", m.name);
            o.addProperty("type", "MEETING");
            out.add(o);
        });
        return Reply.ok(out);
    }

    private Meeting meeting(Req r) {
        Meeting m = meetings.get(r.param("mid"));
        if (m == null) throw Reply.refuse(-210, "no such meeting");
        return m;
    }

    /** MeetingSlim / MeetingProxy as the viewer sees it. */
    private static JsonObject meetingJson(Meeting m, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("meetingId", m.id);
        o.addProperty("meetingName", m.name);
        o.addProperty("remark", m.remark);
        o.addProperty("startTime", m.startTime);
        o.addProperty("endTime", m.endTime);
        o.addProperty("published", true);
        o.addProperty("discoverable", true);
        o.addProperty("needApprovalToJoin", m.needApproval);
        o.addProperty("hasExhibitor", !m.exhibitors.isEmpty());
        o.addProperty("approvalStatus", m.status.getOrDefault(viewer, 6));
        if (m.introPageUrl != null) o.addProperty("introPageUrl", m.introPageUrl);
        if (m.place != null) {
            JsonObject loc = new JsonObject();
            loc.addProperty("name", m.place);
            o.add("location", loc);
        }
        return o;
    }

    // ---- the admin side, for tests ----

    /** Adds a published meeting and returns its id. */
    public String addMeeting(String name, String place, String remark, long startTime, long endTime, boolean needApproval) {
        synchronized (store) {
            Meeting m = new Meeting();
            m.id = store.newId();
            m.name = name;
            m.place = place;
            m.remark = remark;
            m.startTime = startTime;
            m.endTime = endTime;
            m.needApproval = needApproval;
            meetings.put(m.id, m);
            return m.id;
        }
    }

    /** Gives the meeting a web page. */
    public void setIntroPage(String meetingId, String url) {
        synchronized (store) {
            meetings.get(meetingId).introPageUrl = url;
        }
    }

    /** Shows the user (an organization's account) as an exhibitor of the meeting. */
    public void addExhibitor(String meetingId, String uid) {
        synchronized (store) {
            meetings.get(meetingId).exhibitors.add(uid);
        }
    }

    /** Adds a promotion (a web page) and returns its id. */
    public String addPromotion(String name, String url, long startTime, long endTime) {
        synchronized (store) {
            JsonObject p = new JsonObject();
            p.addProperty("id", store.newId());
            p.addProperty("name", name);
            p.addProperty("url", url);
            p.addProperty("startTime", startTime);
            p.addProperty("endTime", endTime);
            p.addProperty("createdTime", System.currentTimeMillis());
            promotions.add(p);
            return p.get("id").getAsString();
        }
    }

    // ---- state, for tests ----

    /** The id of the circle with that name, or null. */
    public String circleId(String name) {
        synchronized (store) {
            return circles.values().stream().filter(c -> c.name.equals(name)).map(c -> c.id).findFirst().orElse(null);
        }
    }

    /** The uids of the circle's members, in the order they joined. */
    public List<String> members(String circleId) {
        synchronized (store) {
            return new ArrayList<>(circles.get(circleId).members.keySet());
        }
    }

    /** The card a member joined the circle with. */
    public String memberCard(String circleId, String uid) {
        synchronized (store) {
            return circles.get(circleId).members.get(uid).bid;
        }
    }

    public byte[] banner(String circleId) {
        synchronized (store) {
            return circles.get(circleId).bannerData;
        }
    }

    /** The invitations sent to the circle, each as the JSON the app posted. */
    public List<String> invitations(String circleId) {
        synchronized (store) {
            return circles.get(circleId).invitations.stream().map(Object::toString).collect(Collectors.toList());
        }
    }

    /** The user's approval status of the meeting (6: not asked). */
    public int meetingStatus(String meetingId, String uid) {
        synchronized (store) {
            return meetings.get(meetingId).status.getOrDefault(uid, 6);
        }
    }
}
