// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): the
// options a Manager is made with; the in-memory store has none to set.
package com.couchbase.lite;

public class ManagerOptions {
}
