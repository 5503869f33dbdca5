// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): an
// in-memory database of documents and views. All reads and writes lock the database, so each
// update and each query sees a consistent state.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database {

    private final Map<String, Document> documents = new HashMap<String, Document>();
    private final Map<String, View> views = new HashMap<String, View>();

    /**
     * The document with this id, also when it does not exist yet (its properties are then null
     * until it is saved). Null for a null or empty id.
     */
    public synchronized Document getDocument(String documentId) {
        if (documentId == null || documentId.isEmpty()) {
            return null;
        }
        Document document = documents.get(documentId);
        if (document == null) {
            document = new Document(this, documentId);
            documents.put(documentId, document);
        }
        return document;
    }

    /** The view with this name, created without a map function on first use. */
    public synchronized View getView(String name) {
        View view = views.get(name);
        if (view == null) {
            view = new View(this, name);
            views.put(name, view);
        }
        return view;
    }

    // documents that have a current, not deleted revision
    synchronized List<Document> liveDocuments() {
        List<Document> live = new ArrayList<Document>();
        for (Document document : documents.values()) {
            if (document.getProperties() != null) {
                live.add(document);
            }
        }
        return live;
    }
}
