/*
 * Reads and writes contact records kept as Couchbase Lite documents, converting between document
 * property maps and the NContactProxy or ComContactProxy entities with Jackson. Lookups go either
 * straight to a document id or, on the deprecated path, through a view that indexes NContactProxy
 * documents by their cbSearchId. Writes take the document id from cbSearchId, falling back to
 * contactId, and merge the entity's fields into the current properties, so stored keys the entity
 * does not produce are kept. All methods are static and share no mutable state.
 */
package com.zalrotra.bluebean.cache.document;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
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
import com.zalrotra.bluebean.entity.clash.ComContactProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.util.ArrayList;
import java.util.Map;

public class ContactCache {

    private static final String       TAG                  = ContactCache.class.getSimpleName();
    /**
     * The fully qualified class name serves both as the view name and as the cbDocType value that
     * the view's map function matches.
     */
    public static final String        nContactProxyType    = NContactProxy.class.getName();
    public static final String        comContactProxyType    = ComContactProxy.class.getName();

    /**
     * The map function is registered only when the view has none yet in this process, and each
     * call then returns a fresh query. The emitted key is cbSearchId and the value is null, so
     * callers read the whole document from each row. The version string "1" tells Couchbase Lite
     * when to rebuild the index, so any change to the map logic needs a new version.
     */
    @Deprecated
    public static Query getContactQuery(final Database database) {
        View view = database.getView(nContactProxyType);
        if (view.getMap() == null) {
            Mapper mapper = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    // Only documents whose cbDocType equals the NContactProxy class name are
                    // indexed, and all other documents are skipped.
                    if (nContactProxyType.equals(document.get("cbDocType"))) {
                        emitter.emit(document.get("cbSearchId"), null);
                    }
                }
            };

            view.setMap(mapper, "1");
        }

        Query query = view.createQuery();
        return query;
    }

    /**
     * Finds the first view row whose key equals the given key and converts its document. Returns
     * null when the database is null, when the query fails, or when no row or document comes back.
     */
    @Deprecated
    public static NContactProxy getContactProxyByKeyId(final Database database, String key) {
        NContactProxy contact = null;
        if (database != null) {
            Query query = getContactQuery(database);
            ArrayList<Object> keys = new ArrayList<Object>();
            keys.add(key);
            query.setKeys(keys);
            Document d = null;
            try {
                QueryEnumerator result = query.run();
                try {
                    // If the first row cannot be read, the inner catch leaves d null and the check
                    // below returns null.
                    d = result.getRow(0).getDocument();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (d == null) {
                    return contact;
                }
            } catch (CouchbaseLiteException e) {
                Log.d(TAG, e.toString(), e);
                return contact;
            } catch (Throwable e) {
                return contact;
            }
            ObjectMapper mapper = new ObjectMapper();
            // Ignoring unknown properties lets Couchbase metadata such as _id and _rev, and any
            // extra stored keys, pass without failing the conversion.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            contact = mapper.convertValue(d.getProperties(), NContactProxy.class);
        }
        return contact;
    }

    /**
     * 获取ContactProxy
     * @param database
     * @param key
     * @return ContactProxy
     */
    public static NContactProxy getContactProxy(final Database database, String key) {
        NContactProxy contact = null;
        if (database != null) {
            // getDocument returns the document with this id and creates an empty one if none
            // exists, so d is normally non-null. Conversion errors are printed and leave the
            // result null.
            Document d = database.getDocument(key);
            if (d != null) {
                try {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        contact = mapper.convertValue(d.getProperties(), NContactProxy.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                }
            }
        }
        return contact;
    }

    /**
     * 获取ComContactProxy
     * @param database
     * @param key
     * @return ComContactProxy
     */
    public static ComContactProxy getComContactProxy(final Database database, String key) {
        ComContactProxy contact = null;
        if (database != null) {
            // This is the same lookup as getContactProxy but converts into ComContactProxy, and
            // conversion errors likewise leave the result null.
            Document d = database.getDocument(key);
            if (d != null) {
                try {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        contact = mapper.convertValue(d.getProperties(), ComContactProxy.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                }
            }
        }
        return contact;
    }

    /**
     * A null database or key does nothing. Delete failures are only logged, so the caller cannot
     * tell whether the document was removed.
     */
    public static void removeComContactProxy(final Database database, String key) {
        if (database != null && key != null) {
            Document dNReply = database.getDocument(key);
            if (dNReply != null && !dNReply.isDeleted()) {
                try {
                    dNReply.delete();
                } catch (CouchbaseLiteException e) {
                    Log.e(TAG, "Cannot delete document", e);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot delete document", e);
                }
            }
        }
    }

    /**
     * Merges a ComContactProxy into the document named by its cbSearchId and returns that id, or
     * null when the database is null. The contact must be non-null and must carry a cbSearchId or
     * a contactId. If cbSearchId is missing it is set from contactId on the passed object, so the
     * caller sees the change: contactId "c7" with no cbSearchId writes document "c7" and returns
     * "c7".
     */
    public static String updateComContactProxy(final Database database, final ComContactProxy contact)
            throws Exception {
        String newDid = null;
        if (database != null) {
            if (contact.getCbSearchId() == null) {
                if (contact.getContactId() == null) {
                    throw new Exception("invalid contact doc");
                }
                contact.setCbSearchId(contact.getContactId());
            }
            Document d = database.getDocument(contact.getCbSearchId());
            if (d != null) {
                // Document.update may run the updater again after a revision conflict. The merge
                // is therefore built from the revision handed in each time, not from properties
                // read beforehand.
                d.update(new Document.DocumentUpdater() {
                    @Override
                    public boolean update(UnsavedRevision ur) {
                        Map<String, Object> properties = ur.getUserProperties();
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Map<String, Object> newdata = mapper.convertValue(contact, Map.class);
                        properties.putAll(newdata);
                        ur.setUserProperties(properties);
                        return true;
                    }
                });
                newDid = contact.getCbSearchId();
            }
        }
        return newDid;
    }

    /**
     * Follows the same flow as updateComContactProxy for NContactProxy. It fills cbSearchId from
     * contactId when absent, throws when both are null, merges the serialized entity and returns
     * the document id.
     */
    public static String updateContactProxy(final Database database, final NContactProxy contact)
            throws Exception {
        String newDid = null;
        if (database != null) {
            if (contact.getCbSearchId() == null) {
                if (contact.getContactId() == null) {
                    throw new Exception("invalid contact doc");
                }
                contact.setCbSearchId(contact.getContactId());
            }
            Document d = database.getDocument(contact.getCbSearchId());
            if (d != null) {
                d.update(new Document.DocumentUpdater() {
                    @Override
                    public boolean update(UnsavedRevision ur) {
                        Map<String, Object> properties = ur.getUserProperties();
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Map<String, Object> newdata = mapper.convertValue(contact, Map.class);
                        properties.putAll(newdata);
                        ur.setUserProperties(properties);
                        return true;
                    }
                });
                newDid = contact.getCbSearchId();
            }
        }
        return newDid;
    }

}
