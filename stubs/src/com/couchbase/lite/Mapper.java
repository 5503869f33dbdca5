// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): a
// view's map function, called with each live document's properties.
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {

    void map(Map<String, Object> document, Emitter emitter);
}
