/*
 * Describes one media bucket by numeric id, display name and cover path. Equality and hashing use
 * only the id, so entries with the same id but different names count as equal. A null name is
 * stored as an empty string.
 */
package com.zalrotra.bluebean.utils.mediachooser;

public class BucketEntry {
    public int bucketId;
    public String name;
    public String coverUrl = null;

    public BucketEntry(int bucketId, String name, String coverUrl) {
        this.bucketId = bucketId;
        this.name = ensureNotNull(name);
        this.coverUrl = coverUrl;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof BucketEntry) &&
                (bucketId == ((BucketEntry) object).bucketId);
    }

    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }
}
