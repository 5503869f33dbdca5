// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): the
// error of a failed database call (missing document, update conflict, properties that are not
// JSON).
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {

    public CouchbaseLiteException(String message) {
        super(message);
    }

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
