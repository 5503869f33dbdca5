/*
 * Stores the current user's list of IMContextProxy entries as one Couchbase Lite document, with
 * the list kept under a single property. Both reading and writing derive the document id from the
 * user proxy's uid. Reading takes its Context from the static field set by the constructor, so an
 * instance must have been created first, while writing uses AppContext.appContext.
 */
package com.zalrotra.bluebean.cache.document;

import android.content.Context;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.im.IMContextProxy;

import java.util.List;
import java.util.Map;

public class IMContextCache {
	private static Context appContext;
	/**
	 * This string is used both as the document id suffix and as the property name holding the
	 * list; for example, uid "u1" gives document "u1imlist".
	 */
	private static String listSuffix = "imlist";

	public IMContextCache(Context ctx) {
		appContext = ctx;
	}

	public static List<IMContextProxy> getIMContextProxyList(final Database database) {
		List<IMContextProxy> imContextProxies = null;
		if (database != null) {
			Document d = database.getDocument(AppGlobals.getUSERPROXY(appContext).getUid() + listSuffix);
			try {
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// A missing list converts to null, and conversion errors are printed and also
					// yield null.
					imContextProxies = mapper.convertValue(d.getProperties().get(listSuffix),
							new TypeReference<List<IMContextProxy>>() {});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
			}
		}
		return imContextProxies;
	}

	public static boolean updateIMContextProxyList(final Database database,
			final List<IMContextProxy> imContextProxyList) {
		boolean saved = false;
		if (database != null && imContextProxyList != null) {
			Document d = database.getDocument(AppGlobals.getUSERPROXY(AppContext.appContext).getUid() + listSuffix);
			try {
				d.update(new Document.DocumentUpdater() {
					@Override
					public boolean update(UnsavedRevision ur) {
						Map<String, Object> properties = ur.getUserProperties();
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						// The entries are stored as a list of plain maps so that the document
						// holds JSON-compatible values. The stored list is replaced whole, not
						// merged.
						properties.put(listSuffix, mapper.convertValue(imContextProxyList, List.class));
						ur.setUserProperties(properties);
						return true;
					}
				});
				saved = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return saved;
	}
}
