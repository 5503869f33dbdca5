// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): a
// query on a view. run() maps every live document, sorts the emitted rows by key in CouchDB
// collation (null < false < true < numbers < strings < arrays < objects; arrays element by element)
// and then by document id, and selects either the rows whose key equals one of the given keys (in
// the order of those keys) or the rows from startKey to endKey, both included, either bound open
// when null. Descending reverses the order; startKey is then the upper bound. At most limit rows
// are returned.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    private final Database database;
    private final View view;
    private List<Object> keys;
    private Object startKey;
    private Object endKey;
    private int limit = Integer.MAX_VALUE;
    private boolean descending;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public void setKeys(List<Object> keys) {
        this.keys = keys;
    }

    public Object getStartKey() {
        return startKey;
    }

    public void setStartKey(Object startKey) {
        this.startKey = startKey;
    }

    public Object getEndKey() {
        return endKey;
    }

    public void setEndKey(Object endKey) {
        this.endKey = endKey;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        final List<QueryRow> all = new ArrayList<QueryRow>();
        Mapper mapper = view.getMap();
        if (mapper == null) {
            throw new CouchbaseLiteException("View has no map function: " + view.getName());
        }
        synchronized (database) {
            for (final Document document : database.liveDocuments()) {
                try {
                    mapper.map(document.getProperties(), new Emitter() {
                        @Override
                        public void emit(Object key, Object value) {
                            all.add(new QueryRow(key, document));
                        }
                    });
                } catch (RuntimeException e) {
                    // like Couchbase Lite, a failing map function skips only that document
                    com.couchbase.lite.util.Log.e("View", "Exception in map function of " + view.getName(), e);
                }
            }
        }
        Collections.sort(all, new Comparator<QueryRow>() {
            @Override
            public int compare(QueryRow a, QueryRow b) {
                int c = collate(a.key, b.key);
                return c != 0 ? c : a.getDocument().id.compareTo(b.getDocument().id);
            }
        });

        List<QueryRow> rows = new ArrayList<QueryRow>();
        if (keys != null) {
            for (Object key : keys) {
                for (QueryRow row : all) {
                    if (collate(row.key, key) == 0) {
                        rows.add(row);
                    }
                }
            }
        } else {
            Object low = descending ? endKey : startKey;
            Object high = descending ? startKey : endKey;
            for (QueryRow row : all) {
                if ((low == null || collate(row.key, low) >= 0) && (high == null || collate(row.key, high) <= 0)) {
                    rows.add(row);
                }
            }
            if (descending) {
                Collections.reverse(rows);
            }
        }
        return new QueryEnumerator(rows.size() > limit ? rows.subList(0, limit) : rows);
    }

    private static int collate(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        switch (ra) {
            case 1:
                return ((Boolean) a).compareTo((Boolean) b);
            case 2:
                if (isIntegral(a) && isIntegral(b)) {
                    return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
                }
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return a.toString().compareTo(b.toString());
            case 4:
                List<?> la = (List<?>) a;
                List<?> lb = (List<?>) b;
                for (int i = 0; i < la.size() && i < lb.size(); i++) {
                    int c = collate(la.get(i), lb.get(i));
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(la.size(), lb.size());
            default:
                // objects (and anything else) are not ordered among themselves
                return 0;
        }
    }

    private static int rank(Object o) {
        if (o == null) {
            return 0;
        } else if (o instanceof Boolean) {
            return 1;
        } else if (o instanceof Number) {
            return 2;
        } else if (o instanceof CharSequence) {
            return 3;
        } else if (o instanceof List) {
            return 4;
        } else if (o instanceof Map) {
            return 5;
        }
        return 6;
    }

    private static boolean isIntegral(Object o) {
        return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
    }
}
