// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): the
// new revision a Document.DocumentUpdater edits; Document.update saves it.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public class UnsavedRevision {

    private Map<String, Object> userProperties = new HashMap<String, Object>();

    UnsavedRevision(Map<String, Object> current) {
        if (current != null) {
            setUserProperties(current);
        }
    }

    /** A new, modifiable map of the properties without the "_"-prefixed ones. */
    public Map<String, Object> getUserProperties() {
        return new HashMap<String, Object>(userProperties);
    }

    /** Replaces the properties; "_"-prefixed keys are ignored. */
    public void setUserProperties(Map<String, Object> properties) {
        userProperties = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                userProperties.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
