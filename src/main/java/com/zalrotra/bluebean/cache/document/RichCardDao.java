/*
 * Reads and writes a user's RichCardProxy as a Couchbase Lite document whose id is the
 * RichCardProxy class name followed by the uid. The two key helpers derive that id and return null
 * for null input. The update merges the serialized card into the existing properties, so other
 * stored keys remain.
 */
package com.zalrotra.bluebean.cache.document;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;

import java.util.Map;

public class RichCardDao {

    /**
     * The class-name prefix keeps these ids distinct from other document kinds in the same
     * database; for example, uid "u1" gives the class name followed by "u1".
     */
    private static final String richCardKeyPrefix = RichCardProxy.class.getName();

    /**
     * 根据Uid获取RichCard对象
     * 
     * @param database
     * @param uid
     * @return RichCard对象
     */
    public static RichCardProxy getRichProxy(final Database database, String uid) {
        RichCardProxy rproxy = null;
        if (database != null) {
            String key = getRichCardKey(uid);
            // getDocument creates an empty document when none exists, so d is normally non-null.
            // Conversion errors are printed and the result stays null.
            Document d = database.getDocument(key);
            if (d != null) {
                try {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        rproxy = mapper.convertValue(d.getProperties(), RichCardProxy.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                }
            }
        }
        return rproxy;
    }

    /**
     * 更新RichCardProxy
     * @param database
     * @param richcard
     * @return 被更新的key或者null
     * @throws Exception 
     */
    public static String updateRichProxy(final Database database, final RichCardProxy richcard) throws Exception {
        String richDocId = null;
        if (database == null) {
            return null;
        }

        // A null card, or a card with no uid, yields no key, so nothing is written and null is
        // returned.
        if (richcard != null) {
            if (richcard.getUid() == null) {
                return null;
            }
        } else {
            return null;
        }
        final String key = getRichCardKey(richcard);
        final Document d = database.getDocument(key);
        if (d != null) {
            richDocId = key;
            // The updater may run again after a revision conflict. Because it reads the revision
            // it is given each time, a retry merges into the latest properties.
            d.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision ur) {
                    Map<String, Object> properties = ur.getUserProperties();
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Map<String, Object> newdata = mapper.convertValue(richcard, Map.class);
                    properties.putAll(newdata);
                    ur.setUserProperties(properties);
                    return true;
                }
            });
        }

        return richDocId;
    }
    
    /**
     * 根据Richcard的对象生成key
     * 
     * @param rich
     * @return 对应的key，如果rich为空或者id为空，则返回null
     */
    public static String getRichCardKey(RichCardProxy rich) {
        // Delegates to the uid overload, so a null card and a card with a null uid both give null.
        return rich == null ? null : getRichCardKey(rich.getUid());
    }
    
    /**
     * 根据Richcard的Uid生成key
     * 
     * @param uid
     * @return 对应的key，如果uid为空，则返回null
     */
    public static String getRichCardKey(String uid) {
        return uid == null ? null : richCardKeyPrefix + uid;
    }

}
