// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): a
// named view. Its map function runs over the documents whenever one of its queries runs, so there
// is no stored index and the version only names the map.
package com.couchbase.lite;

public class View {

    private final Database database;
    private final String name;
    private Mapper map;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    public Mapper getMap() {
        return map;
    }

    public void setMap(Mapper map, String version) {
        this.map = map;
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    String getName() {
        return name;
    }
}
