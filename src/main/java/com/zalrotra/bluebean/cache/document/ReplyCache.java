/*
 * Keeps each reply as its own Couchbase Lite document. The document wraps the reply together with
 * the id of the whatsUp item it belongs to and a marker property named viewReplyViewType. Two
 * views index the marked documents by composite array keys. The first keys on whatsUp id, reply
 * type and send time, and serves paged reads and time-range deletes. The second keys on whatsUp
 * id, reply type and sender uid, and serves deleting one user's praises. The delete methods are
 * synchronized on the class, so they never run concurrently with each other.
 */
package com.zalrotra.bluebean.cache.document;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.utils.EntityMapConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyCache {

    /**
     * An in-memory wrapper for a reply and its whatsUp id. updateReplyProxy copies its three
     * values into the document properties instead of serializing the object.
     */
    public static class ReplyEntry {
        /**
         * The value equals the property name it is stored under, and both map functions index only
         * documents where that property holds this exact string.
         */
        public final String viewType = "viewReplyViewType";

        public ReplyProxy   replyProxy;
        public String       whatsUpProxyId;

        public ReplyEntry() {
        }

        public ReplyEntry(ReplyProxy reply, String whatsUpId) {
            this.replyProxy = reply;
            this.whatsUpProxyId = whatsUpId;
        }

        public String getWhatsUpProxyId() {
            return whatsUpProxyId;
        }

        public void setWhatsUpProxyId(String whatsUpProxyId) {
            this.whatsUpProxyId = whatsUpProxyId;
        }

        public String getViewReplyViewType() {
            return viewType;
        }

        public ReplyProxy getReplyProxy() {
            return replyProxy;
        }

        public void setReplyProxy(ReplyProxy replyProxy) {
            this.replyProxy = replyProxy;
        }
    }

    /**
     * Saves each reply in turn. A failure on one reply is printed and the loop continues with the
     * next, so some replies may be saved while others are not.
     */
    public static void updateReplyProxyList(Database database, List<ReplyProxy> replyProxyList, String whatsUpProxyId) {
        if (database != null) {
            for (int i = 0, listSize = replyProxyList.size(); i < listSize; i++) {
                ReplyProxy rp = replyProxyList.get(i);
                try {
                    updateReplyProxy(database, rp, whatsUpProxyId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates or merges the document for one reply: the three wrapper values overwrite matching
     * keys and any other stored keys stay. The ReplyProxy object is put in directly rather than
     * converted to a map, and the reader below accepts either a ReplyProxy or a map under that
     * key.
     */
    public static void updateReplyProxy(final Database database, final ReplyProxy replyProxy, String whatsUpProxyId) throws Exception {
        if (database != null) {
            ReplyEntry wrapper = new ReplyEntry(replyProxy, whatsUpProxyId);
            // For example, reply id "5" is stored in document "replyProxy5".
            String documentId = "replyProxy" + replyProxy.getId();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            Map<String, Object> newData = new HashMap<>();
            newData.put("viewReplyViewType", wrapper.getViewReplyViewType());
            newData.put("replyProxy", wrapper.getReplyProxy());
            newData.put("whatsUpProxyId", wrapper.getWhatsUpProxyId());

            final Document dReply = database.getDocument(documentId);
            if (dReply != null) {
                dReply.update(new Document.DocumentUpdater() {
                    @Override
                    public boolean update(UnsavedRevision ur) {
                        Map<String, Object> properties = ur.getUserProperties();
                        properties.putAll(newData);
                        ur.setUserProperties(properties);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * 根据whatsupProxy_Id查询Reply
     * 
     * @param database
     * @param whatsupProxyId
     * @return ReplyProxy列表
     */
    public static List<ReplyProxy> getReplyProxyByWhatsUpProxyId(Database database, String whatsupProxyId,
            long sendTime, String replyType) {
        List<ReplyProxy> replyProxyList = new ArrayList<>();
        if (database != null) {
            long testtime = System.currentTimeMillis();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long endtime = 0;
            // The default lenient SimpleDateFormat parses this into a far-future time, which
            // serves as the open upper bound for send times.
            String eTime = "2300-0-0 0:00:00";
            Query query = buildReplyViewTypeQuery(database);
            if (query != null) {
                List<Object> startKeys = new ArrayList<Object>();
                List<Object> endKeys = new ArrayList<Object>();
                try {
                    Date date = sf.parse(eTime);
                    endtime = date.getTime();
                    startKeys.add(whatsupProxyId);
                    endKeys.add(whatsupProxyId);
                    startKeys.add(replyType);
                    endKeys.add(replyType);
                    // Starting at sendTime+1 leaves out the reply sent exactly at sendTime, so
                    // passing the last seen time fetches the next page. For example, sendTime 1000
                    // and type "PRAISE" scan keys from [w, "PRAISE", 1001] to [w, "PRAISE", end].
                    startKeys.add(sendTime+1);
                    endKeys.add(endtime);
                    query.setStartKey(startKeys);
                    query.setEndKey(endKeys);
                    // At most 20 rows come back, ordered by ascending send time because the first
                    // two key elements are fixed.
                    query.setLimit(20);
                    QueryEnumerator qr = query.run();
                    if (qr == null) {
                        return replyProxyList;
                    }
                    long bb = System.currentTimeMillis();
                    while (qr.hasNext()) {
                        Document d = qr.next().getDocument();
                        Map<String, Object> rpMap = d.getProperties();
                        if (rpMap != null) {
                            ReplyProxy rp = null;
                            Object _ob = rpMap.get("replyProxy");

                            // A ReplyProxy instance is used as is, and any other value goes
                            // through EntityMapConverter.
                            if (_ob instanceof ReplyProxy) {
                                rp = (ReplyProxy) rpMap.get("replyProxy");
                            } else {
                                rp = EntityMapConverter.convertMapToReplyProxy(_ob);
                            }
                            replyProxyList.add(rp);
                        }
                    }
                    long cc = System.currentTimeMillis() - bb;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long coated_time = System.currentTimeMillis() - testtime;
            }
        }
        return replyProxyList;
    }

    /**
     * Builds the query without running it, over [whatsUp id, type, send time] with send times from
     * startTime to endTime. Returns null only when the database is null.
     */
    public static Query queryByTimeRegion(Database database, String whatsupProxyId, long startTime, long endTime,
            String replyType) {
        if (database == null) {
            return null;
        }

        Query query = null;
        List<ReplyProxy> replyProxyList = new ArrayList<>();
        query = buildReplyViewTypeQuery(database);
        List<Object> startKeys = new ArrayList<Object>();
        List<Object> endKeys = new ArrayList<Object>();
        startKeys.add(whatsupProxyId);
        endKeys.add(whatsupProxyId);
        startKeys.add(replyType);
        endKeys.add(replyType);
        startKeys.add(startTime);
        endKeys.add(endTime);

        query.setStartKey(startKeys);
        query.setEndKey(endKeys);

        return query;
    }

    /**
     * Deletes every reply document of this type under the whatsUp id whose send time falls in the
     * range. An error is printed and stops the loop, leaving earlier deletions in place.
     */
    public synchronized static void deleteDcoumentsByTimeRegion(Database database, String whatsupProxyId,
            long startTime, long endTime, String replyType) {
        if (database != null) {
            Query query = queryByTimeRegion(database, whatsupProxyId, startTime, endTime, replyType);
            if (query != null) {
                try {
                    QueryEnumerator qr = query.run();
                    if (qr != null) {
                        while (qr.hasNext()) {
                            Document d = qr.next().getDocument();
                            d.delete();
                            if (!d.isDeleted()) {
                                d.delete();
                            }
                        }
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the single reply document for this reply id if it is not already deleted, and prints
     * any error.
     */
    public synchronized static void deleteDocumentByReplyProxyId(Database database, String rId) {
        if (database != null) {
            try {
                String documentId = "replyProxy" + rId;
                Document oldDoc = database.getDocument(documentId);
                if (oldDoc != null) {
                    if (!oldDoc.isDeleted()) {
                        oldDoc.delete();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The start and end keys are identical, so the query matches exactly the PRAISE replies sent
     * by uid under this whatsUp id.
     */
    public synchronized static void deleteMyDocumentByWhatsUpId(Database database, String whatsupProxyId, String uid) {
        if (database != null) {
            Query query = buildReplyViewType2Query(database);
            if (query != null) {
                List<Object> startKeys = new ArrayList<Object>();
                List<Object> endKeys = new ArrayList<Object>();
                startKeys.add(whatsupProxyId);
                endKeys.add(whatsupProxyId);

                startKeys.add("PRAISE");
                endKeys.add("PRAISE");

                startKeys.add(uid);
                endKeys.add(uid);
                query.setStartKey(startKeys);
                query.setEndKey(endKeys);
                try {
                    QueryEnumerator qr = query.run();
                    if (qr != null) {
                        while (qr.hasNext()) {
                            Document d = qr.next().getDocument();
                            if (!d.isDeleted()) {
                                d.delete();
                            }
                        }
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * The emitted key order [whatsUpProxyId, type, senderuId] must match the three-element keys
     * built by deleteMyDocumentByWhatsUpId. Documents without a replyProxy value emit nothing. The
     * view is registered with version "1" only when it has no map yet in this process.
     */
    private static Query buildReplyViewType2Query(Database database) {
        if (database == null) {
            return null;
        }

        Query query = null;
        View view = database.getView("viewReplyViewType2");
        if (view.getMap() == null) {
            Mapper mapper = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if ("viewReplyViewType".equals(document.get("viewReplyViewType"))) {
                        List<Object> keys = new ArrayList<Object>();
                        keys.add(document.get("whatsUpProxyId"));
                        Object o = document.get("replyProxy");
                        if (o != null) {
                            Map<String, Object> r = (Map<String, Object>) o;
                            keys.add(r.get("type"));
                            keys.add(r.get("senderuId"));
                            emitter.emit(keys, null);
                        }
                    }
                }
            };
            view.setMap(mapper, "1");
        }

        query = view.createQuery();
        return query;
    }

    /**
     * Uses the same marker filter as the other view but keys on send time, which gives the
     * ordering relied on for paging and time-range deletes. Changing this map function requires a
     * new version string for the index to be rebuilt.
     */
    private static Query buildReplyViewTypeQuery(Database database) {
        if (database == null) {
            return null;
        }

        Query query = null;
        View view = database.getView("viewReplyViewType");
        if (view.getMap() == null) {
            Mapper mapper = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if ("viewReplyViewType".equals(document.get("viewReplyViewType"))) {
                        List<Object> keys = new ArrayList<Object>();
                        keys.add(document.get("whatsUpProxyId"));
                        Object o = document.get("replyProxy");
                        if (o != null) {
                            Map<String, Object> r = (Map<String, Object>) o;
                            keys.add(r.get("type"));
                            keys.add(r.get("sendTime"));
                            emitter.emit(keys, null);
                        }
                    }
                }
            };
            view.setMap(mapper, "1");
        }

        query = view.createQuery();
        return query;
    }

}
