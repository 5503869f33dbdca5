// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM):
// each emit adds one row with this key for the document being mapped.
package com.couchbase.lite;

public interface Emitter {

    void emit(Object key, Object value);
}
