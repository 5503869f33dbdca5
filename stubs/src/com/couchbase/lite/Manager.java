// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): an
// in-memory document store. The manager keeps one Database per name for its lifetime; nothing is
// written to disk.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final Map<String, Database> databases = new HashMap<String, Database>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
    }

    /** Every tag already logs to android.util.Log, so there is nothing to switch on. */
    public static void enableLogging(String tag, int logLevel) {
    }

    /** The database with this name, created empty on first use. */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        Database database = databases.get(name);
        if (database == null) {
            database = new Database();
            databases.put(name, database);
        }
        return database;
    }
}
