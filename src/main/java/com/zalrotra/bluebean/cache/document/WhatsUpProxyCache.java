/*
 * Stores WhatsUpProxy records in a Couchbase Lite database, one document per record, and reads or
 * deletes them through four lazily registered views keyed by sentTime alone or by senderId, cIdStr
 * or bIdStr paired with sentTime. Each public getter or delete method builds a key range through a
 * queryByX helper, which gets its view from the matching createXQuery method. Getters pass the
 * range to collectProxies, which returns up to 20 newest rows. Delete methods hand the same range
 * to deleteDocumentsByQuery, which deletes each matched document. The deprecated methods keep a
 * separate paged scheme (one list document per page plus a page-count document) whose ids come
 * from static fields set only by the constructor, so an instance must be constructed before those
 * methods are called.
 */
package com.zalrotra.bluebean.cache.document;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.utils.EntityMapConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhatsUpProxyCache {
    private Context context;
    /**
     * Shared by every instance and by the static methods; it is both the prefix of page document
     * ids and the property name under which each page's list is stored.
     */
    private static String allListKey = null;
    /**
     * Id of the single document holding the page count, "whats_ups_proxy_allpageSize" once the
     * constructor has run.
     */
    private static String pageSizeDocId;

    /**
     * Written from inside the DocumentUpdater callback, which cannot assign a local variable of
     * the enclosing method, so it is static and reset at the start of each update.
     */
    private static boolean updateFlag = false;


    public WhatsUpProxyCache(Context context) {
        this.context = context;
        // Assigns the static fields through the instance, so every construction rewrites the same
        // values for all callers.
        this.allListKey = "whats_ups_proxy_all";
        this.pageSizeDocId = allListKey + "pageSize";
    }


    /**
     * Read Whats Up From Document
     *
     * @param database
     * @param pageIndex
     * @return
     */
    @Deprecated
    public static WhatsUpProxy.AList getWhatsUpProxy(Database database, int pageIndex) {
        // Stays null when the database is missing, when reading throws, or when the stored value
        // cannot be read as a list.
        WhatsUpProxy.AList whatsUpProxyList = null;
        if (database == null)
            return whatsUpProxyList;

        // Each page has its own document, e.g. page 2 is "whats_ups_proxy_all2".
        Document doc = database.getDocument(allListKey + pageIndex);
        Map<String, Object> properties = null;
        try {
            properties = doc.getProperties();
            Object stored = properties.get(allListKey);
            // The stored value may still be the in-memory list object, or a JSON list of maps once
            // it has been read back from storage; the else branch handles the second case element
            // by element.
            if (stored instanceof WhatsUpProxy.AList) {
                whatsUpProxyList = (WhatsUpProxy.AList) stored;
            } else {
                WhatsUpProxy.AList converted = new WhatsUpProxy.AList();
                // A null or non-list stored value makes this cast or loop throw, which the catch
                // below turns into a null result.
                for (Object item : (List<Object>) stored) {
                    if (item instanceof WhatsUpProxy)
                        converted.add((WhatsUpProxy) item);
                    else
                        converted.add(EntityMapConverter.convertMapToWhatsUpProxy(item));
                }
                whatsUpProxyList = converted;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return whatsUpProxyList;
    }


    /**
     * update Whats Up From Document
     *
     * @param pageIndex
     * @param proxyArr
     * @return
     */
    @Deprecated
    public static boolean updateWhatsUpProxy(Database database, final ArrayList<WhatsUpProxy> proxyArr, int pageIndex) {
        // Reset first so the result reflects only this call and not an earlier one.
        updateFlag = false;

        if (database == null)
            return updateFlag;

        Document doc = null;
        try {
            doc = database.getDocument(allListKey + pageIndex);
            doc.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> propertites = newRevision.getUserProperties();
                    // Replaces the whole page list under allListKey while other user properties
                    // carried by the revision are kept.
                    propertites.put(allListKey, proxyArr);

                    newRevision.setUserProperties(propertites);
                    // Set inside the callback, so false is returned when getDocument or update
                    // throws before the callback runs.
                    updateFlag = true;
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateFlag;
    }

    @Deprecated
    public static boolean createDocumentForPageSize(Database database) {
        boolean flag = false;
        if (database == null)
            return flag;

        Map<String, Object> properties = new HashMap<>();
        // A new page counter starts at 0.
        properties.put("pageSize", 0);

        Document doc = database.getDocument(pageSizeDocId);
        try {
            doc.putProperties(properties);
            flag = true;
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return flag;
    }

    @Deprecated
    public static int readDocumentForPageSize(Database database) {
        // -1 is returned only when no database is given; a missing counter document or property is
        // reported as 0 after it is created.
        int pageSize = -1;
        if (database == null)
            return pageSize;

        Document doc = null;
        try {
            doc = database.getDocument(pageSizeDocId);
        } catch (NullPointerException e) {
            if (createDocumentForPageSize(database))
                pageSize = 0;

            return pageSize;
        }

        // For a document that has never been saved, getProperties gives null, so the next lookup
        // throws NullPointerException and falls into the create path below.
        Map<String, Object> properties = doc.getProperties();
        try {
            // A missing "pageSize" key yields null, and unboxing it to int also throws
            // NullPointerException, which takes the same path.
            pageSize = (int) properties.get("pageSize");
        } catch (NullPointerException e) {
            if (createDocumentForPageSize(database))
                pageSize = 0;
        }

        return pageSize;
    }


    @Deprecated
    public static boolean updateDocumentForPageSize(Database database, int pageSize) {
        boolean isSuccess = false;
        if (database == null)
            return isSuccess;

        Document doc = null;
        try {
            doc = database.getDocument(pageSizeDocId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> properties = new HashMap<>();
        // Copying the current properties carries over their _rev, which putProperties uses to save
        // on top of the current revision; for a never-saved document, current is null and only
        // pageSize is written.
        Map<String, Object> current = doc.getProperties();
        if (current != null)
            properties.putAll(current);
        properties.put("pageSize", pageSize);


        try {
            doc.putProperties(properties);
            isSuccess = true;
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }


    /**
     * 根据聊天记录id删除对应Document文档
     *
     * @param whatsUpId
     */
    public void deleteDocumentByWhatsUpId(Database database, String whatsUpId) throws Exception {
        if (database == null)
            return;

        // Uses the same "WhatsUpProxy" + id scheme as updateWhatsUpProxy, so a record written
        // there is removed here.
        String docId = "WhatsUpProxy" + whatsUpId;

        Document document = database.getDocument(docId);
        if (document != null) {
            try {
                document.delete();
            } catch (CouchbaseLiteException e) {
                Log.e("cauchbase", "Cannot delete document", e);
            } catch (Exception e) {
                Log.e("couchbase", "Cannot delete document", e);
            }
        }
        return;
    }

    /**
     * delete document by query
     *
     * @param query
     * @throws Exception
     */
    private static void deleteDocumentsByQuery(Query query) throws Exception {

        if (query == null)
            return;


        // Runs the view query and deletes the document of each row; a delete failure is logged and
        // the loop goes on with the remaining rows.
        QueryEnumerator enumerator = query.run();

        if (enumerator != null) {
            while (enumerator.hasNext()) {
                QueryRow row = enumerator.next();
                Document document = row.getDocument();
                try {
                    document.delete();
                } catch (CouchbaseLiteException e) {
                    Log.e("cauchbase", "Cannot delete document", e);
                }

            }
        }
    }

    /**
     * delete a message by documentId
     *
     * @param docId
     */
    public static synchronized void deleteDocumentById(Database database, String docId) {
        if (database == null)
            return;
        // Id prefix matches updateWhatsUpProxy, e.g. docId "42" targets "WhatsUpProxy42".
        String documentId = "WhatsUpProxy" + docId;

        Document document = database.getDocument(documentId);
        // Skips documents that are already tombstones.
        if (!document.isDeleted()) {
            try {
                document.delete();
            } catch (Exception e) {
                Log.e("couchbase", "Cannot delete document", e);
            }
        }
    }

    /**
     * Delete chat records within a time range
     *
     * @param timeA
     * @param timeB
     */
    public static synchronized void deleteDcoumentsByTime(Database database, long timeA, long timeB) {
        try {
            // Deletes every record whose sentTime key falls between timeA and timeB; errors are
            // printed and not passed to the caller.
            Query query = queryByTime(database, timeA, timeB);
            if (query != null) {
                deleteDocumentsByQuery(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param bId
     * @param timeA
     * @param timeB
     */
    public static void deleteDcoumentsByBId(Database database, String bId, long timeA, long timeB) {
        try {
            // Same range delete, limited to one bId through the composite [bIdStr, sentTime] key.
            Query query = queryByBId(database, bId, timeA, timeB);
            if (query != null) {
                deleteDocumentsByQuery(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Delete records by cId
     *
     * @param cId
     * @param timeA
     * @param timeB
     */
    public static synchronized void deleteDcoumentsByCId(Database database, String cId, long timeA, long timeB) {
        try {
            // Same range delete, limited to one cId through the [cIdStr, sentTime] key.
            Query query = queryByCId(database, cId, timeA, timeB);
            if (query != null) {
                deleteDocumentsByQuery(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Delete records by sender
     *
     * @param senderId
     * @param timeA
     * @param timeB
     * @throws Exception
     */
    public static synchronized void deleteDcoumentsBySenderId(Database database, String senderId, long timeA, long timeB) throws Exception {
        try {
            // Same range delete for one sender; exceptions are caught and printed here rather than
            // reaching the caller.
            Query query = queryBySenderId(database, senderId, timeA, timeB);
            if (query != null) {
                deleteDocumentsByQuery(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * batch update
     *
     * @param whatsUpProxyList
     */
    public static synchronized void updateWhatsUpProxyList(Database database, List<WhatsUpProxy> whatsUpProxyList) {
        if (database == null)
            return;
        try {
            // Items are written one by one; a CouchbaseLiteException on any item ends the loop, so
            // later items are not written.
            final int bulkSize = whatsUpProxyList.size();
            for (int i = 0; i < bulkSize; i++) {
                WhatsUpProxy wup = whatsUpProxyList.get(i);
                updateWhatsUpProxy(database, wup);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }


    /**
     * update a single record
     *
     * @param whatsUpProxy
     * @throws CouchbaseLiteException
     */
    public static synchronized void updateWhatsUpProxy(Database database, WhatsUpProxy whatsUpProxy) throws CouchbaseLiteException {
        if (database == null) {
            return;
        }

        // One document per record, e.g. id 42 gives "WhatsUpProxy42"; writing the same id again
        // updates that document instead of adding a new one.
        String documentId = "WhatsUpProxy" + whatsUpProxy.getId();

        final Map<String, Object> newdata = new HashMap<String, Object>();
        // This marker is the only thing the four view map functions check, so a document without
        // it never appears in any query or range delete.
        newdata.put("MyViewType", "MyViewType_WhatsUpProxy");
        // The map functions read this value back as a Map with sentTime, senderId, cIdStr and
        // bIdStr keys.
        newdata.put("whatsUpProxy", whatsUpProxy);
        Document document = database.getDocument(documentId);
        if (document != null) {
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    // Merges into the existing properties, so fields other than the two written
                    // here survive the update.
                    properties.putAll(newdata);
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
        }
    }

    /**
     * Get chat records by BId
     *
     * @param bId
     * @param timeB
     * @return
     * @throws Exception
     */
    public static synchronized WhatsUpProxy.AList getWhatsUpProxyByBId(Database database, String bId, long timeB) throws Exception {
        // Subtracting 1 excludes records sent exactly at timeB: timeB 1000 gives the range [bId,
        // 0] to [bId, 999], i.e. records older than that time.
        Query query = queryByBId(database, bId, 0, timeB - 1);
        if (query == null)
            return new WhatsUpProxy.AList();
        else
            return collectProxies(query);
    }

    /**
     * Get records by cId
     *
     * @param cId
     * @param timeB
     * @return
     * @throws Exception
     */
    public static synchronized WhatsUpProxy.AList getWhatsUpProxyByCId(Database database, String cId, long timeB) throws Exception {
        // Same older-than-timeB lookup over the cIdStr view.
        Query query = queryByCId(database, cId, 0, timeB - 1);
        if (query == null)
            return new WhatsUpProxy.AList();
        else
            return collectProxies(query);
    }

    /**
     * Get records by sender
     *
     * @param senderId
     * @param timeB
     * @return
     * @throws Exception
     */
    public static synchronized WhatsUpProxy.AList getWhatsUpProxyBySenderId(Database database, String senderId, long timeB) throws Exception {
        // Same older-than-timeB lookup over the senderId view.
        Query query = queryBySenderId(database, senderId, 0, timeB - 1);
        if (query == null)
            return new WhatsUpProxy.AList();
        else
            return collectProxies(query);
    }


    public static synchronized WhatsUpProxy.AList getAllWhatsUpProxy(Database database, long timeB) throws Exception {
        // Uses the sentTime-only view, so records of every bId, cId and sender are included.
        Query query = queryByTime(database, 0, timeB - 1);
        if (query == null) {
            return new WhatsUpProxy.AList();
        } else {
            return collectProxies(query);
        }
    }


    private static Query queryByBId(Database database, String bId, long timeA, long timeB) throws Exception {
        Query query = createBIdQuery(database);
        if (query == null)
            return null;

        // View keys are [bIdStr, sentTime] arrays and collate element by element, so fixing the
        // first element and varying the second limits the range to one bId; e.g. "b1", 0, 999
        // spans ["b1", 0] to ["b1", 999].
        List<Object> keysA = new ArrayList<Object>();
        List<Object> keysB = new ArrayList<Object>();
        keysA.add(bId);
        keysB.add(bId);

        keysA.add(timeA);
        keysB.add(timeB);

        query.setStartKey(keysA);
        query.setEndKey(keysB);
        return query;
    }

    /**
     * Query by cId
     *
     * @param cId
     * @param timeA
     * @param timeB
     * @return
     * @throws Exception
     */
    private static Query queryByCId(Database database, String cId, long timeA, long timeB) throws Exception {
        Query query = createCIdQuery(database);
        if (query == null)
            return null;

        // Same two-element range as queryByBId, matched to the [cIdStr, sentTime] keys.
        List<Object> keysA = new ArrayList<Object>();
        List<Object> keysB = new ArrayList<Object>();
        keysA.add(cId);
        keysB.add(cId);

        keysA.add(timeA);
        keysB.add(timeB);

        query.setStartKey(keysA);
        query.setEndKey(keysB);
        return query;
    }

    /**
     * Query record
     *
     * @param senderId
     * @param timeA
     * @param timeB
     * @return
     * @throws Exception
     */
    private static Query queryBySenderId(Database database, String senderId, long timeA, long timeB) throws Exception {
        Query query = createSenderQuery(database);
        if (query == null)
            return null;

        // Same two-element range, matched to the [senderId, sentTime] keys.
        List<Object> keysA = new ArrayList<Object>();
        List<Object> keysB = new ArrayList<Object>();
        keysA.add(senderId);
        keysB.add(senderId);

        keysA.add(timeA);
        keysB.add(timeB);

        query.setStartKey(keysA);
        query.setEndKey(keysB);
        return query;
    }


    /**
     * Query record
     *
     * @param timeA
     * @param timeB
     * @return
     * @throws Exception
     */
    private static Query queryByTime(Database database, long timeA, long timeB) throws Exception {
        Query query = createTimeQuery(database);
        if (query == null)
            return null;

        List<Object> keysA = new ArrayList<Object>();
        List<Object> keysB = new ArrayList<Object>();

        // One-element arrays, matching the [sentTime] keys that the time view emits.
        keysA.add(timeA);
        keysB.add(timeB);

        query.setStartKey(keysA);
        query.setEndKey(keysB);
        return query;
    }

    /**
     * Query list
     *
     * @param query
     * @return
     * @throws Exception
     */
    private static WhatsUpProxy.AList collectProxies(Query query) throws Exception {

        WhatsUpProxy.AList result = new WhatsUpProxy.AList();

        Object startKey = null;
        Object endKey = null;
        // newest first: swap the key range and query descending
        query.setLimit(20);
        query.setDescending(true);
        startKey = query.getStartKey();
        endKey = query.getEndKey();
        query.setStartKey(endKey);
        query.setEndKey(startKey);

        QueryEnumerator enumerator = query.run();
        if (enumerator != null) {
            long ts = System.currentTimeMillis();
            while (enumerator.hasNext()) {
                QueryRow row = enumerator.next();

                Document document = row.getDocument();

                // Rows whose document has no properties are skipped and not counted into the
                // result.
                Map<String, Object> rpMap = document.getProperties();

                if (rpMap != null) {
                    Object ob = rpMap.get("whatsUpProxy");
                    WhatsUpProxy wup = null;

                    // Stored values read back from the database are maps and go through
                    // EntityMapConverter; an object still cached in memory is used directly.
                    if (ob instanceof WhatsUpProxy)
                        wup = (WhatsUpProxy) ob;
                    else
                        wup = EntityMapConverter.convertMapToWhatsUpProxy(ob);

                    result.add(wup);
                }
            }
        }

        return result;
    }

    private static Query createTimeQuery(Database database) {
        if (database == null)
            return null;

        // The map function is registered once per process, when the view has none yet; the version
        // string "1" must change whenever the map body changes, or the existing index is not
        // rebuilt.
        View cView = database.getView("WhatsUpProxy1");
        if (cView.getMap() == null) {
            Mapper cMap = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    Object viewType = document.get("MyViewType");
                    if ("MyViewType_WhatsUpProxy".equals(viewType)) {
                        List<Object> keys = new ArrayList<Object>();
                        Object docObj = document.get("whatsUpProxy");
                        if (docObj == null)
                            return;

                        // Emits only [sentTime] with a null value; rows return their documents
                        // through getDocument later.
                        keys.add(((Map<String, Object>) docObj).get("sentTime"));
                        emitter.emit(keys, null);
                    }
                }
            };
            cView.setMap(cMap, "1");
        }

        Query cQuery = cView.createQuery();
        return cQuery;
    }


    private static Query createSenderQuery(Database database) {
        if (database == null)
            return null;

        View cView = database.getView("WhatsUpProxy2");
        if (cView.getMap() == null) {
            Mapper cMap = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    Object viewType = document.get("MyViewType");
                    if ("MyViewType_WhatsUpProxy".equals(viewType)) {
                        List<Object> keys = new ArrayList<Object>();

                        Object docObj = document.get("whatsUpProxy");
                        if (docObj == null)
                            return;
                        Map<String, Object> map = (Map<String, Object>) docObj;

                        // Key [senderId, sentTime] lets one sender's records be scanned in time
                        // order.
                        keys.add(map.get("senderId"));
                        keys.add(map.get("sentTime"));

                        emitter.emit(keys, null);
                    }
                }
            };

            cView.setMap(cMap, "1");
        }

        Query cQuery = cView.createQuery();
        return cQuery;
    }


    private static Query createCIdQuery(Database database) {
        if (database == null)
            return null;

        View cView = database.getView("WhatsUpProxy3");
        if (cView.getMap() == null) {
            Mapper cMap = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    Object viewType = document.get("MyViewType");
                    if ("MyViewType_WhatsUpProxy".equals(viewType)) {
                        List<Object> keys = new ArrayList<Object>();

                        Object docObj = document.get("whatsUpProxy");
                        if (docObj == null)
                            return;

                        Map<String, Object> map = (Map<String, Object>) docObj;

                        // Key [cIdStr, sentTime], the field read back by the cId range queries.
                        keys.add(map.get("cIdStr"));
                        keys.add(map.get("sentTime"));

                        emitter.emit(keys, null);
                    }
                }
            };
            cView.setMap(cMap, "1");
        }

        Query cQuery = cView.createQuery();
        return cQuery;
    }


    private static Query createBIdQuery(Database database) {
        if (database == null)
            return null;

        View cView = database.getView("WhatsUpProxy4");
        if (cView.getMap() == null) {
            Mapper cMap = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    Object viewType = document.get("MyViewType");
                    if ("MyViewType_WhatsUpProxy".equals(viewType)) {
                        List<Object> keys = new ArrayList<Object>();
                        Object docObj = document.get("whatsUpProxy");
                        if (docObj == null)
                            return;

                        Map<String, Object> map = (Map<String, Object>) docObj;

                        // Key [bIdStr, sentTime], the field read back by the bId range queries.
                        keys.add(map.get("bIdStr"));
                        keys.add(map.get("sentTime"));

                        emitter.emit(keys, null);
                    }
                }
            };
            cView.setMap(cMap, "1");
        }

        Query bQuery = cView.createQuery();

        return bQuery;
    }

}
