// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): one
// row of a query: an emitted key and the document that emitted it.
package com.couchbase.lite;

public class QueryRow {

    final Object key;
    private final Document document;

    QueryRow(Object key, Document document) {
        this.key = key;
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
