package com.zalrotra.bluebean.server;

import static com.zalrotra.bluebean.server.Req.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Area H, the field: posts (WhatsUpProxy) with paging by sent time, replies and praises
 * (ReplyProxy, types "REPLY" and "PRAISE"), unread replies, reports, photo and video uploads,
 * public cards (the device contacts behind "people you may know" and the invitation SMS are
 * ContactRoutes'). Every user sees every post, newest first. Its state is kept here; the Store only names users.
 * Codes: 0 ok, -200 bad request, -206 no such post or reply, -207 not yours, -300 not logged in.
 */
public final class FieldRoutes {

    private static final int PREVIEW = 5;

    private static final class Post {
        String id;
        long sentTime;
        String senderId;
        String bId;
        String cId;
        JsonObject message;
        final List<ReplyItem> replies = new ArrayList<>();
    }

    private static final class ReplyItem {
        String id;
        Post post;
        String type;
        String senderId;
        String senderbId;
        String receiverId;
        JsonObject message;
        long sendTime;
    }

    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, ReplyItem> replies = new HashMap<>();
    /** uid -> ids of replies and praises to that user's posts or to that user, not read yet */
    private final Map<String, Set<String>> unread = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> publicUids = new HashSet<>();
    private long lastTime;
    private final Store store;

    private FieldRoutes(Store store) {
        this.store = store;
    }

    static FieldRoutes install(BackendServer s) {
        FieldRoutes f = new FieldRoutes(s.store);
        String w = "/mybiz/whatsups/";
        s.route("GET", w + "MBGetWhatsUpsBackward/{ts}/{size}", r -> f.page(r, true, p -> true));
        s.route("GET", w + "MBGetWhatsUpsForward/{ts}/{size}", r -> f.page(r, false, p -> true));
        s.route("GET", w + "MBGetMYWhatsUpsBackward/{ts}/{size}", r -> {
            String uid = r.needUser().uid;
            return f.page(r, true, p -> p.senderId.equals(uid));
        });
        for (String dir : new String[]{"Backward", "Forward"}) {
            s.route("GET", w + "MBGetWhatsUps" + dir + "ByBId/{id}/{ts}/{size}",
                    r -> f.page(r, dir.equals("Backward"), p -> r.param("id").equals(p.bId)));
            s.route("GET", w + "MBGetWhatsUps" + dir + "ByCId/{id}/{ts}/{size}",
                    r -> f.page(r, dir.equals("Backward"), p -> r.param("id").equals(p.cId)));
        }
        s.route("GET", w + "MBGetById/{id}", r -> Reply.ok(f.view(f.post(r.param("id")), r.needUser().uid)));
        s.route("POST", w + "MBAddWhatsUpPost/{bId}", f::addPost);
        s.route("GET", w + "MBDelWhatsUp/{id}", f::deletePost);
        s.route("POST", w + "MBReportWhatsUp", f::report);
        s.route("POST", "/files/bin", f::uploadPhotos);
        s.route("POST", "/mybiz/videos/uploadVideoFile", f::uploadVideo);
        s.route("GET", "/videos/{file}", r -> f.file(r, "video/mp4"));
        String rp = "/mybiz/reply/";
        s.route("POST", rp + "MBAddReply", f::addReply);
        s.route("DELETE", rp + "MBDeleteReply/{id}", f::deleteReply);
        s.route("GET", rp + "MBSyncPraise/{id}", f::togglePraise);
        s.route("GET", rp + "MBGetReplysByTypeBackward/{id}/{type}/{ts}/{size}", r -> f.replyPage(r, true));
        s.route("GET", rp + "MBGetReplysByTypeForward/{id}/{type}/{ts}/{size}", r -> f.replyPage(r, false));
        s.route("GET", rp + "MBGetUserUnReadReplysCount", r -> Reply.ok(f.unreadOf(r.needUser().uid).size()));
        s.route("GET", rp + "MBGetUserUnReadReplys/{size}", f::unreadReplies);
        s.route("GET", rp + "MBRemoveUnReadReplys", r -> {
            f.unreadOf(r.needUser().uid).clear();
            return Reply.ok(null);
        });
        s.route("GET", "/mybiz/bizcards/MBGetPublicBizCards/{offset}/{size}", f::publicCards);
        return f;
    }

    // ---- posts ----

    /** A new sent time: now, but always after the one before, so paging by time never skips. */
    private long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private Post post(String id) {
        Post p = id == null ? null : posts.get(id);
        if (p == null) throw Reply.refuse(-206, "no such post");
        return p;
    }

    /**
     * Backward: sent before ts (ts <= 0: from the newest); forward: sent after ts. Newest first,
     * at most size.
     */
    private Reply page(Req r, boolean backward, Predicate<Post> which) {
        String uid = r.needUser().uid;
        long ts = r.longParam("ts", -1);
        int size = r.intParam("size", 20);
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            boolean inRange = backward ? ts <= 0 || p.sentTime < ts : p.sentTime > ts;
            if (inRange && which.test(p)) list.add(p);
        }
        list.sort(Comparator.comparingLong((Post p) -> p.sentTime).reversed());
        if (!backward && list.size() > size) list = list.subList(list.size() - size, list.size());
        JsonArray result = new JsonArray();
        for (int i = 0; i < list.size() && i < size; i++) {
            result.add(view(list.get(i), uid));
        }
        return Reply.ok(result);
    }

    /** The post as the viewer sees it: counts, the viewer's praise, the first five of each kind. */
    private JsonObject view(Post p, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("sentTime", p.sentTime);
        o.addProperty("senderId", p.senderId);
        o.addProperty("bIdStr", p.bId);
        o.addProperty("cIdStr", p.cId);
        o.addProperty("type", 1);
        o.add("senderProfile", profile(p.senderId));
        o.add("message", p.message);
        JsonArray praises = new JsonArray();
        JsonArray comments = new JsonArray();
        boolean praised = false;
        for (ReplyItem item : p.replies) {
            boolean praise = item.type.equals("PRAISE");
            praised |= praise && item.senderId.equals(viewer);
            JsonArray to = praise ? praises : comments;
            if (to.size() < PREVIEW) to.add(replyJson(item, false, viewer));
        }
        o.addProperty("praiseCount", count(p, "PRAISE"));
        o.addProperty("replyCount", count(p, "REPLY"));
        o.addProperty("isPraised", praised);
        o.add("praiseProxys", praises);
        o.add("replyProxys", comments);
        return o;
    }

    private static int count(Post p, String type) {
        int n = 0;
        for (ReplyItem item : p.replies) {
            if (item.type.equals(type)) n++;
        }
        return n;
    }

    private JsonObject profile(String uid) {
        JsonObject profile = store.profile(uid).deepCopy();
        // a card's profile always carries its photo, if only an empty one
        if (!profile.has("photo")) profile.add("photo", new JsonObject());
        return profile;
    }

    /** Body Message {textMsg, attachments, video}: one of them is needed. */
    private Reply addPost(Req r) {
        Store.Account a = r.needUser();
        JsonObject message = r.json();
        String text = str(message, "textMsg");
        boolean hasText = text != null && !text.trim().isEmpty();
        JsonElement photos = message.get("attachments");
        boolean hasPhotos = photos != null && photos.isJsonArray() && photos.getAsJsonArray().size() > 0;
        if (!hasText && !hasPhotos && !message.has("video")) return Reply.fail(-200, "empty post");
        if (hasPhotos && photos.getAsJsonArray().size() > 9) return Reply.fail(-200, "at most nine photos");
        Post p = new Post();
        p.id = store.newId();
        p.sentTime = nextTime();
        p.senderId = a.uid;
        p.bId = r.param("bId");
        p.message = message;
        posts.put(p.id, p);
        return Reply.ok(view(p, a.uid));
    }

    /** Only the author deletes a post; its replies go with it. */
    private Reply deletePost(Req r) {
        Post p = post(r.param("id"));
        if (!p.senderId.equals(r.needUser().uid)) return Reply.fail(-207, "not your post");
        posts.remove(p.id);
        for (ReplyItem item : p.replies) {
            forget(item);
        }
        return Reply.ok(null);
    }

    /** Body ReportBean {reason, whatsUpId}. */
    private Reply report(Req r) {
        JsonObject body = r.json();
        Post p = post(str(body, "whatsUpId"));
        String reason = str(body, "reason");
        if (reason == null || reason.trim().isEmpty()) return Reply.fail(-200, "a reason is needed");
        JsonObject rec = new JsonObject();
        rec.addProperty("whatsUpId", p.id);
        rec.addProperty("reason", reason);
        rec.addProperty("reporterId", r.needUser().uid);
        reports.add(rec);
        return Reply.ok(null);
    }

    // ---- uploads ----

    /**
     * Multipart photos: one part "picture" gives one PhotoProxy, parts "photo0".. give a list. On
     * the video host (port 9000) the part "video" gives a VideoProxy.
     */
    private Reply uploadPhotos(Req r) throws Exception {
        r.needUser();
        if (r.part("video") != null) return uploadVideo(r);
        Req.Part single = r.part("picture");
        if (single != null) return Reply.ok(photo(single.data));
        JsonArray list = new JsonArray();
        for (int i = 0; r.part("photo" + i) != null; i++) {
            list.add(photo(r.part("photo" + i).data));
        }
        if (list.size() == 0) return Reply.fail(-200, "no photo");
        return Reply.ok(list);
    }

    private JsonObject photo(byte[] data) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) throw Reply.refuse(-200, "not an image");
        String id = store.newId();
        Req.Part part = new Req.Part();
        part.contentType = "image/jpeg";
        part.data = data;
        store.files.put(id + ".jpg", part); // served with the cards' photos (CardRoutes)
        JsonObject o = new JsonObject();
        String url = "/images/" + id + ".jpg";
        o.addProperty("photoId", id);
        o.addProperty("urlOrigin", url);
        o.addProperty("urlMedium", url);
        o.addProperty("urlThumbnail", url);
        o.addProperty("contentType", "image/jpeg");
        o.addProperty("width", img.getWidth());
        o.addProperty("height", img.getHeight());
        o.addProperty("sentTime", System.currentTimeMillis());
        return o;
    }

    /** Part "video": the VideoProxy itself, not in the envelope (the upload service hands it on as is). */
    private Reply uploadVideo(Req r) {
        r.needUser();
        Req.Part part = r.part("video");
        if (part == null || part.data.length == 0) return Reply.fail(-200, "no video");
        String id = store.newId();
        files.put(id + ".mp4", part.data);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("urlOrigin", "/videos/" + id + ".mp4");
        o.addProperty("contentType", "video/mp4");
        o.addProperty("videoName", part.filename);
        o.addProperty("sentTime", System.currentTimeMillis());
        // no frame grabber here: the cover has no picture
        o.add("coverIcon", new JsonObject());
        return Reply.raw("application/json;charset=UTF-8", Reply.GSON.toJson(o).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private Reply file(Req r, String type) {
        byte[] data = files.get(r.param("file"));
        return data == null ? Reply.notFound() : Reply.raw(type, data);
    }

    // ---- replies and praise ----

    private JsonObject replyJson(ReplyItem item, boolean withPost, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", item.id);
        o.addProperty("type", item.type);
        o.addProperty("senderuId", item.senderId);
        o.addProperty("senderbId", item.senderbId);
        o.add("senderProfile", profile(item.senderId));
        o.addProperty("senderIsEnterprise", false);
        if (item.receiverId != null) {
            o.addProperty("receiveruId", item.receiverId);
            o.add("receiverProfile", profile(item.receiverId));
            o.addProperty("receiverIsEnterprise", false);
        }
        if (item.message != null) o.add("message", item.message);
        o.addProperty("sendTime", item.sendTime);
        if (withPost) o.add("whatsUpProxy", view(item.post, viewer));
        return o;
    }

    private ReplyItem newReply(Post p, String type, String senderId, String receiverId, JsonObject message) {
        ReplyItem item = new ReplyItem();
        item.id = store.newId();
        item.post = p;
        item.type = type;
        item.senderId = senderId;
        item.senderbId = p.senderId.equals(senderId) ? p.bId : null;
        item.receiverId = receiverId;
        item.message = message;
        item.sendTime = nextTime();
        p.replies.add(item);
        replies.put(item.id, item);
        for (String to : new String[]{p.senderId, receiverId}) {
            if (to != null && !to.equals(senderId)) unreadOf(to).add(item.id);
        }
        return item;
    }

    private void forget(ReplyItem item) {
        replies.remove(item.id);
        item.post.replies.remove(item);
        for (Set<String> ids : unread.values()) {
            ids.remove(item.id);
        }
    }

    /** Body ReplyPostData {whatsupId, receiveruId, message}. */
    private Reply addReply(Req r) {
        Store.Account a = r.needUser();
        JsonObject body = r.json();
        Post p = post(str(body, "whatsupId"));
        JsonObject message = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : null;
        String text = str(message, "textMsg");
        if (text == null || text.trim().isEmpty()) return Reply.fail(-200, "empty reply");
        String receiver = str(body, "receiveruId");
        if (receiver != null && !store.byUid.containsKey(receiver)) receiver = null;
        return Reply.ok(replyJson(newReply(p, "REPLY", a.uid, receiver, message), false, a.uid));
    }

    /** The sender deletes a reply; so does the author of its post. */
    private Reply deleteReply(Req r) {
        String uid = r.needUser().uid;
        ReplyItem item = replies.get(r.param("id"));
        if (item == null) return Reply.fail(-206, "no such reply");
        if (!item.senderId.equals(uid) && !item.post.senderId.equals(uid)) return Reply.fail(-207, "not your reply");
        forget(item);
        return Reply.ok(null);
    }

    /** Praises the post, or takes the user's praise back: the praise, or no result. */
    private Reply togglePraise(Req r) {
        String uid = r.needUser().uid;
        Post p = post(r.param("id"));
        for (Iterator<ReplyItem> it = p.replies.iterator(); it.hasNext(); ) {
            ReplyItem item = it.next();
            if (item.type.equals("PRAISE") && item.senderId.equals(uid)) {
                forget(item);
                return Reply.ok(null);
            }
        }
        return Reply.ok(replyJson(newReply(p, "PRAISE", uid, null, null), false, uid));
    }

    /** Backward: sent before ts, newest first; forward: sent after ts, oldest first. */
    private Reply replyPage(Req r, boolean backward) {
        String uid = r.needUser().uid;
        Post p = post(r.param("id"));
        String type = r.param("type");
        long ts = r.longParam("ts", 0);
        int size = r.intParam("size", 20);
        List<ReplyItem> list = new ArrayList<>();
        for (ReplyItem item : p.replies) {
            if (item.type.equals(type) && (backward ? ts <= 0 || item.sendTime < ts : item.sendTime > ts)) list.add(item);
        }
        list.sort(Comparator.comparingLong(i -> backward ? -i.sendTime : i.sendTime));
        JsonArray result = new JsonArray();
        for (int i = 0; i < list.size() && i < size; i++) {
            result.add(replyJson(list.get(i), false, uid));
        }
        return Reply.ok(result);
    }

    private Set<String> unreadOf(String uid) {
        return unread.computeIfAbsent(uid, k -> new HashSet<>());
    }

    /** The newest unread replies and praises to the user, each with its post. */
    private Reply unreadReplies(Req r) {
        String uid = r.needUser().uid;
        List<ReplyItem> list = new ArrayList<>();
        for (String id : unreadOf(uid)) {
            list.add(replies.get(id));
        }
        list.sort(Comparator.comparingLong((ReplyItem i) -> i.sendTime).reversed());
        JsonArray result = new JsonArray();
        for (int i = 0; i < list.size() && i < r.intParam("size", 20); i++) {
            result.add(replyJson(list.get(i), true, uid));
        }
        return Reply.ok(result);
    }

    // ---- recommendations ----

    /** The cards of public users (NContactProxy), the caller left out, in order of registration. */
    private Reply publicCards(Req r) {
        String uid = r.needUser().uid;
        List<String> uids = new ArrayList<>(publicUids);
        uids.remove(uid);
        uids.sort(null);
        JsonArray result = new JsonArray();
        int offset = r.intParam("offset", 0);
        for (int i = offset; i < uids.size() && i < offset + r.intParam("size", 20); i++) {
            Store.Account a = store.byUid.get(uids.get(i));
            JsonObject c = new JsonObject();
            String bid = store.firstCard(a.uid);
            c.addProperty("id", bid != null ? bid : a.uid);
            c.addProperty("refBizCardId", bid);
            c.addProperty("uId", a.uid);
            c.addProperty("isUser", true);
            c.addProperty("isPublic", true);
            c.add("profile", profile(a.uid));
            result.add(c);
        }
        return Reply.ok(result);
    }

    // ---- state for tests (the stand-in's operator and its records) ----

    /** Marks a user as public: the user's card is then among the public cards. */
    public void setPublic(String uid) {
        synchronized (store) {
            publicUids.add(uid);
            store.byUid.get(uid).user.addProperty("isPublic", true);
        }
    }

    /** A post as its author sees it, or null when there is none. */
    public JsonObject post(String id, String viewer) {
        synchronized (store) {
            Post p = posts.get(id);
            return p == null ? null : view(p, viewer);
        }
    }

    /** The ids of the user's posts, newest first. */
    public List<String> postsOf(String uid) {
        synchronized (store) {
            List<Post> list = new ArrayList<>();
            for (Post p : posts.values()) {
                if (p.senderId.equals(uid)) list.add(0, p);
            }
            List<String> ids = new ArrayList<>();
            for (Post p : list) {
                ids.add(p.id);
            }
            return ids;
        }
    }

    /** The reasons given in reports of the post. */
    public List<String> reports(String whatsUpId) {
        synchronized (store) {
            List<String> reasons = new ArrayList<>();
            for (JsonObject rec : reports) {
                if (whatsUpId.equals(str(rec, "whatsUpId"))) reasons.add(str(rec, "reason"));
            }
            return reasons;
        }
    }
}
