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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's server, area I, chat: conversations (IMContextProxy per user: name,
 * unread count, latest message), their members, and messages with text, photos or a card. A
 * two-person chat (type 0) is kept once per pair; a group (type 1) belongs to its creator (orgId),
 * who alone removes members. Fetching a conversation's messages reads them (its unread count for
 * the user goes to 0). A picked contact (TriIds cIds) is the asker's box row, a circle member
 * (cirMemIds) a member of one of the asker's circles, an employee (empIds) names the user it
 * belongs to.
 * Codes: 0 ok, -200 bad request (nobody picked, empty message, ...), -201 no such person, -202 not
 * a member.
 */
public final class ImRoutes {

    /** One conversation. */
    static final class Channel {
        String id;
        int type;
        String name;
        String orgId;
        final List<String> members = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
        /** Users who deleted it from their list; it comes back with the next message. */
        final Set<String> hidden = new HashSet<>();
        long time;
        String latestText;
        final List<JsonObject> messages = new ArrayList<>();
    }

    private final Store store;
    private BackendServer server;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    /** Uploaded message photos by file name, with their content types. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private long lastTime;

    private ImRoutes(Store store) {
        this.store = store;
    }

    static ImRoutes install(BackendServer s) {
        ImRoutes im = new ImRoutes(s.store);
        im.server = s;
        String c = "/mybiz/imcontexts/";
        s.route("GET", c + "MBGetActivatedContextsForward/{last}/{size}", im::contextsForward);
        s.route("GET", c + "MBGetIMContextProxy/{cid}", r -> Reply.ok(im.proxy(im.channelOf(r), r.needUser().uid)));
        s.route("GET", c + "MBGetUserUnReadMessageCount", im::unreadCount);
        s.route("GET", c + "MBExitIMContext/{cid}", im::exit);
        s.route("GET", c + "MBDelete/{cid}", r -> {
            im.channelOf(r).hidden.add(r.needUser().uid);
            return Reply.ok(null);
        });
        s.route("PATCH", c + "MBUpdateName/{cid}", im::rename);
        s.route("POST", c + "MBAddNPIMContext", im::addContext);
        s.route("POST", c + "MBAddMembers", im::addMembers);
        s.route("POST", c + "MBRemoveMembers/{cid}/{uids}", im::removeMembers);
        s.route("GET", c + "MBGetMembers/{cid}/{t}/{n}", im::members);
        s.route("GET", c + "MBGetP2PMembers/{cid}", im::p2pMembers);
        s.route("GET", "/mybiz/messages/MBGetMessagesBackward/{cid}/{ts}/{size}", r -> im.messages(r, false));
        s.route("GET", "/mybiz/messages/MBGetMessagesForward/{cid}/{ts}/{size}", r -> im.messages(r, true));
        s.route("POST", "/mybiz/messages/MBAddMessage/{cid}", im::addMessage);
        s.route("GET", "/images/im/{file}", r -> {
            byte[] data = im.files.get(r.param("file"));
            return data == null ? Reply.notFound() : Reply.raw(im.fileTypes.get(r.param("file")), data);
        });
        return im;
    }

    /** A time later than every earlier one: the conversation list pages by it. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** The conversation of the path's {cid}, which the user must be a member of. */
    private Channel channelOf(Req r) {
        Channel ch = channels.get(r.param("cid"));
        if (ch == null || !ch.members.contains(r.needUser().uid)) throw Reply.refuse(-202, "not a member of this conversation");
        return ch;
    }

    private JsonObject proxy(Channel ch, String uid) {
        JsonObject p = new JsonObject();
        p.addProperty("chnlId", ch.id);
        p.addProperty("contextType", ch.type);
        p.addProperty("orgId", ch.orgId);
        p.addProperty("unreadCount", ch.unread.getOrDefault(uid, 0));
        p.addProperty("latestTextMsg", ch.latestText);
        p.addProperty("latestMsgTime", ch.time);
        StringBuilder names = new StringBuilder();
        for (String m : ch.members) {
            if (m.equals(uid)) continue;
            if (names.length() > 0) names.append(", ");
            names.append(name(m));
            if (ch.type == 0) p.addProperty("urlThumbnail", photo(m));
        }
        p.addProperty("name", ch.name != null ? ch.name : names.toString());
        return p;
    }

    private JsonObject profile(String uid) {
        return store.profile(uid);
    }

    /** The user's name, else the phone. */
    private String name(String uid) {
        String display = store.displayName(uid);
        Store.Account a = store.byUid.get(uid);
        return display != null ? display : a == null ? "" : a.phone;
    }

    private String photo(String uid) {
        Store.Account a = store.byUid.get(uid);
        if (a != null && a.user.has("avator") && a.user.get("avator").isJsonPrimitive()) return a.user.get("avator").getAsString();
        JsonElement p = profile(uid).get("photo");
        return p != null && p.isJsonObject() ? str(p.getAsJsonObject(), "urlThumbnail") : null;
    }

    /** The users a TriIds body names (circle members, employees, contacts), the asker left out. */
    private List<String> picked(JsonObject triIds, String asker) {
        List<String> uids = new ArrayList<>();
        for (String list : new String[]{"cIds", "empIds", "cirMemIds"}) {
            JsonElement ids = triIds == null ? null : triIds.get(list);
            if (ids == null || !ids.isJsonArray()) continue;
            for (JsonElement id : ids.getAsJsonArray()) {
                String uid = id.isJsonNull() ? null : id.getAsString();
                // a contact (cIds) is the asker's row in the box, which names the other user
                if (list.equals("cIds") && store.box != null && store.box.uidOfContact(asker, uid) != null) {
                    uid = store.box.uidOfContact(asker, uid);
                }
                // a circle member (cirMemIds) is a member of one of the asker's circles
                if (list.equals("cirMemIds") && server.circles != null && server.circles.uidOfMember(asker, uid) != null) {
                    uid = server.circles.uidOfMember(asker, uid);
                }
                // an employee (empIds) is an employee id, which names the user the employee belongs to
                if (list.equals("empIds") && store.org != null && store.org.uidOfEmployee(uid) != null) {
                    uid = store.org.uidOfEmployee(uid);
                }
                if (!store.byUid.containsKey(uid)) throw Reply.refuse(-201, "no such person: " + uid);
                if (!uid.equals(asker) && !uids.contains(uid)) uids.add(uid);
            }
        }
        if (uids.isEmpty()) throw Reply.refuse(-200, "nobody picked");
        return uids;
    }

    private Reply contextsForward(Req r) {
        String uid = r.needUser().uid;
        long last = r.longParam("last", 0);
        List<Channel> list = new ArrayList<>();
        for (Channel ch : channels.values()) {
            if (ch.members.contains(uid) && !ch.hidden.contains(uid) && ch.time > last) list.add(ch);
        }
        list.sort((a, b) -> Long.compare(a.time, b.time));
        JsonArray result = new JsonArray();
        for (Channel ch : list.subList(0, Math.min(list.size(), Math.max(r.intParam("size", 20), 0)))) {
            result.add(proxy(ch, uid));
        }
        return Reply.ok(result);
    }

    private Reply unreadCount(Req r) {
        String uid = r.needUser().uid;
        int n = 0;
        for (Channel ch : channels.values()) {
            if (ch.members.contains(uid)) n += ch.unread.getOrDefault(uid, 0);
        }
        return Reply.ok(n);
    }

    /** Body TriIds: one person gives the two-person chat with them (made once), more a new group. */
    private Reply addContext(Req r) {
        String uid = r.needUser().uid;
        List<String> others = picked(r.json(), uid);
        if (others.size() == 1) {
            for (Channel ch : channels.values()) {
                if (ch.type == 0 && ch.members.contains(uid) && ch.members.contains(others.get(0))) {
                    ch.hidden.remove(uid);
                    return Reply.ok(proxy(ch, uid));
                }
            }
        }
        Channel ch = new Channel();
        ch.id = store.newId();
        ch.type = others.size() == 1 ? 0 : 1;
        ch.orgId = uid;
        ch.members.add(uid);
        ch.members.addAll(others);
        ch.time = now();
        channels.put(ch.id, ch);
        return Reply.ok(proxy(ch, uid));
    }

    /** Body ImAdderBean {imChannelIdStr, triIds}: people join a group. */
    private Reply addMembers(Req r) {
        JsonObject body = r.json();
        Channel ch = channels.get(str(body, "imChannelIdStr"));
        String uid = r.needUser().uid;
        if (ch == null || !ch.members.contains(uid)) throw Reply.refuse(-202, "not a member of this conversation");
        if (ch.type == 0) return Reply.fail(-200, "people join a group, not a two-person chat");
        JsonElement triIds = body.get("triIds");
        for (String m : picked(triIds != null && triIds.isJsonObject() ? triIds.getAsJsonObject() : null, uid)) {
            if (!ch.members.contains(m)) ch.members.add(m);
        }
        return Reply.ok(null);
    }

    /** {uids}: comma-separated; only the group's creator removes members. */
    private Reply removeMembers(Req r) {
        Channel ch = channelOf(r);
        if (ch.type == 0 || !r.needUser().uid.equals(ch.orgId)) {
            return Reply.fail(-200, "only the creator of a group removes members");
        }
        for (String m : r.param("uids").split(",")) {
            if (!m.trim().equals(ch.orgId)) ch.members.remove(m.trim());
        }
        return Reply.ok(null);
    }

    private Reply exit(Req r) {
        Channel ch = channelOf(r);
        String uid = r.needUser().uid;
        ch.members.remove(uid);
        ch.unread.remove(uid);
        if (ch.members.isEmpty()) channels.remove(ch.id);
        return Reply.ok(null);
    }

    /** Body UpdataNamePostDataBody {name}: a group's new name. */
    private Reply rename(Req r) {
        Channel ch = channelOf(r);
        String name = str(r.json(), "name");
        if (ch.type == 0) return Reply.fail(-200, "a two-person chat has no name");
        if (name == null || name.trim().isEmpty()) return Reply.fail(-200, "a name is needed");
        ch.name = name.trim();
        return Reply.ok(proxy(ch, r.needUser().uid));
    }

    /** MemberSlim of every member (the app leaves itself out), from offset t, n of them. */
    private Reply members(Req r) {
        Channel ch = channelOf(r);
        String uid = r.needUser().uid;
        int from = Math.max(r.intParam("t", 0), 0);
        int to = Math.min(ch.members.size(), from + Math.max(r.intParam("n", 0), 0));
        JsonArray result = new JsonArray();
        for (String m : ch.members.subList(Math.min(from, to), to)) {
            JsonObject slim = slim(m);
            slim.addProperty("mId", m);
            slim.addProperty("isSelf", m.equals(uid));
            result.add(slim);
        }
        return Reply.ok(result);
    }

    /** ContactSlim of both people of a two-person chat; cId is the asker's box row for them, if any. */
    private Reply p2pMembers(Req r) {
        JsonArray result = new JsonArray();
        String uid = r.needUser().uid;
        for (String m : channelOf(r).members) {
            JsonObject slim = slim(m);
            String cid = store.box == null ? null : store.box.contactOf(uid, m);
            if (cid != null) slim.addProperty("cId", cid);
            result.add(slim);
        }
        return Reply.ok(result);
    }

    private JsonObject slim(String uid) {
        JsonObject slim = new JsonObject();
        slim.addProperty("uId", uid);
        slim.addProperty("cId", uid);
        slim.addProperty("name", name(uid));
        slim.addProperty("avator", photo(uid));
        return slim;
    }

    /** Messages after ts (forward, oldest first) or before it (backward, the newest), size of them. */
    private Reply messages(Req r, boolean forward) {
        Channel ch = channelOf(r);
        long ts = r.longParam("ts", 0);
        int size = Math.max(r.intParam("size", 20), 0);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : ch.messages) {
            long t = m.get("sentTime").getAsLong();
            if (forward ? t > ts : t < ts) hits.add(m);
        }
        List<JsonObject> page = forward ? hits.subList(0, Math.min(size, hits.size()))
                : hits.subList(Math.max(0, hits.size() - size), hits.size());
        JsonArray result = new JsonArray();
        page.forEach(result::add);
        ch.unread.put(r.needUser().uid, 0);
        return Reply.ok(result);
    }

    /** Parts "jsonData" (Message: textMsg, bIdStr with bizCardProxy) and "photo0".. (images). */
    private Reply addMessage(Req r) throws IOException {
        Channel ch = channelOf(r);
        String uid = r.needUser().uid;
        Req.Part json = r.part("jsonData");
        JsonObject message = Req.asObject(json == null ? null : json.text());
        long time = now();
        JsonArray attachments = new JsonArray();
        for (int i = 0; r.part("photo" + i) != null; i++) {
            attachments.add(photo(r.part("photo" + i), time));
        }
        String text = str(message, "textMsg");
        boolean hasText = text != null && !text.trim().isEmpty();
        boolean card = str(message, "bIdStr") != null;
        if (!hasText && attachments.size() == 0 && !card) return Reply.fail(-200, "empty message");
        message.remove("attachments");
        if (attachments.size() > 0) message.add("attachments", attachments);

        JsonObject m = new JsonObject();
        m.addProperty("id", store.newId());
        m.addProperty("senderId", uid);
        m.addProperty("sentTime", time);
        m.addProperty("channelId", ch.id);
        m.add("senderProfile", profile(uid));
        m.add("message", message);
        m.addProperty("isEssential", false);
        ch.messages.add(m);
        ch.time = time;
        ch.latestText = hasText ? text : card ? "[card]" : "[photo]";
        ch.hidden.clear();
        for (String member : ch.members) {
            if (!member.equals(uid)) ch.unread.merge(member, 1, Integer::sum);
        }
        return Reply.ok(m);
    }

    /** Keeps an uploaded photo; its PhotoProxy names it by path on the file host. */
    private JsonObject photo(Req.Part part, long time) throws IOException {
        String type = part.contentType == null ? "image/jpeg" : part.contentType;
        String file = store.newId() + (type.endsWith("png") ? ".png" : ".jpg");
        files.put(file, part.data);
        fileTypes.put(file, type);
        JsonObject p = new JsonObject();
        String url = "/images/im/" + file;
        p.addProperty("photoId", file);
        p.addProperty("urlOrigin", url);
        p.addProperty("urlMedium", url);
        p.addProperty("urlThumbnail", url);
        p.addProperty("contentType", type);
        p.addProperty("sentTime", time);
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(part.data));
        p.addProperty("width", img == null ? 0 : img.getWidth());
        p.addProperty("height", img == null ? 0 : img.getHeight());
        return p;
    }

    // ---- state for tests ----

    /** The members' uids of a conversation, creator first; null when there is none. */
    public List<String> memberIds(String chnlId) {
        synchronized (store) {
            Channel ch = channels.get(chnlId);
            return ch == null ? null : new ArrayList<>(ch.members);
        }
    }

    /** The name given to a group, or null. */
    public String groupName(String chnlId) {
        synchronized (store) {
            Channel ch = channels.get(chnlId);
            return ch == null ? null : ch.name;
        }
    }

    /** The messages of a conversation in IMMessageProxy shape, oldest first. */
    public List<JsonObject> messageList(String chnlId) {
        synchronized (store) {
            Channel ch = channels.get(chnlId);
            return ch == null ? new ArrayList<>() : new ArrayList<>(ch.messages);
        }
    }
}
