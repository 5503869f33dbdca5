package com.zalrotra.bluebean.cache.document;

/**
 * The Couchbase document cache that PreferenceStore keeps a slot for; the caches of this package
 * store the proxies.
 */
public class DocumentCache {
}
