// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): a
// document of the in-memory store. Each save makes a new revision "<generation>-<random>"; the
// saved properties are the JSON form of what was given (Jackson: beans become maps, numbers
// Integer/Long/Double), plus "_id" and "_rev". A delete leaves a tombstone revision.
package com.couchbase.lite;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Document {

    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public interface DocumentUpdater {
        /** Edits the new revision; returning false saves nothing. */
        boolean update(UnsavedRevision newRevision);
    }

    private final Database database;
    final String id;
    // current revision's properties; null before the first save and after a delete
    private Map<String, Object> properties;
    // current revision id, the tombstone's after a delete; null before the first save
    private String revisionId;
    private int generation;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    /** The current revision's properties (read-only), or null when missing or deleted. */
    public Map<String, Object> getProperties() {
        synchronized (database) {
            return properties == null ? null : Collections.unmodifiableMap(properties);
        }
    }

    public boolean isDeleted() {
        synchronized (database) {
            return properties == null && revisionId != null;
        }
    }

    /**
     * Saves these properties as a new revision. When the document exists, "_rev" must name its
     * current revision, otherwise this is a conflict.
     */
    public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        synchronized (database) {
            Object rev = properties.get("_rev");
            boolean matches = this.properties != null ? revisionId.equals(rev)
                    : rev == null || rev.equals(revisionId);
            if (!matches) {
                throw new CouchbaseLiteException("Document update conflict: " + id);
            }
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    user.put(entry.getKey(), entry.getValue());
                }
            }
            save(user);
        }
    }

    /** Runs the updater on a copy of the current revision and saves it if the updater agrees. */
    public void update(DocumentUpdater updater) throws CouchbaseLiteException {
        synchronized (database) {
            UnsavedRevision revision = new UnsavedRevision(properties);
            if (updater.update(revision)) {
                save(revision.getUserProperties());
            }
        }
    }

    public void delete() throws CouchbaseLiteException {
        synchronized (database) {
            if (properties == null) {
                throw new CouchbaseLiteException("Document not found: " + id);
            }
            properties = null;
            revisionId = nextRevisionId();
        }
    }

    private void save(Map<String, Object> userProperties) throws CouchbaseLiteException {
        Map<String, Object> json;
        try {
            json = JSON.readValue(JSON.writeValueAsBytes(userProperties), LinkedHashMap.class);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Properties are not JSON: " + id, e);
        }
        revisionId = nextRevisionId();
        json.put("_id", id);
        json.put("_rev", revisionId);
        properties = json;
    }

    private String nextRevisionId() {
        generation++;
        return generation + "-" + UUID.randomUUID().toString().replace("-", "");
    }
}
