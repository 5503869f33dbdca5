/*
 * Caches per-timeline-item member lists as Couchbase Lite documents, one document per list kind:
 * "memberslimlist" for joined members and "exhibitorlist" for exhibitors. The kind string plays
 * two roles. It is prefixed to the item id to form the document id, and it is the property name
 * that holds the list. The public getters and updaters differ only in the kind they pass to the
 * shared load and save helpers.
 */
package com.zalrotra.bluebean.cache.document;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrotra.bluebean.entity.MemberSlim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberListCache {
	private final static String logTag = MemberListCache.class.getSimpleName();


	/**
	 * The type comes first; for example, type "exhibitorlist" and id "42" give "exhibitorlist42".
	 */
	public static String makeMLISTKey(final String timelineItemId, final String type){
		return type + timelineItemId;
	}

	// memberlist
	public static List<MemberSlim> getJoinMembers(final Database database, final String timelineitemId) {

		return loadMemberList(database, timelineitemId, "memberslimlist");
	}

	// exhibitorlist
	public static List<MemberSlim> getExhibitors(final Database database, final String timelineitemId) {
		return loadMemberList(database, timelineitemId, "exhibitorlist");
	}

	/**
	 * Returns an empty list when the database is null or conversion fails, and null when the
	 * document has no list under that property. This mapper keeps Jackson's default of failing on
	 * unknown fields, so entries with extra fields also end in the empty-list branch.
	 */
	private static List<MemberSlim> loadMemberList(final Database database, final String timelineitemId, final String s) {
		List<MemberSlim> memberSlims = new ArrayList<>();
		if (database != null) {
			final Document d = database.getDocument(makeMLISTKey(timelineitemId, s));
			try {
				try {
					Map<String, Object> m = d.getProperties();
					Object list = m.get(s);

					TypeReference<List<MemberSlim>> typeRef = new TypeReference<List<MemberSlim>>() {
					};
					ObjectMapper mapper = new ObjectMapper();
					memberSlims = mapper.convertValue(list, typeRef);
				} catch (Exception e) {
					e.printStackTrace();
					memberSlims = new ArrayList<MemberSlim>();
				}
			} catch (Throwable e) {

			}
		}
		return memberSlims;
	}

	public static void updateJoinMembers(final Database database, final String timelineitemId, final List<MemberSlim> list) {

		// Save errors are printed and swallowed, so the caller gets no signal of failure.
		try {
			saveMemberList(database, timelineitemId, list, "memberslimlist");
		} catch (Exception ce) {
			ce.printStackTrace();
		}
	}

	public static void updateExhibitors(final Database database, final String timelineitemId, final List<MemberSlim> list) {

		try {
			saveMemberList(database, timelineitemId, list, "exhibitorlist");
		} catch (Exception ce) {
			ce.printStackTrace();
		}
	}


	private static void saveMemberList(final Database database, final String timelimeitemId, final List<MemberSlim> list, final String type)
			throws Exception {
		if (list != null && database != null){
			final Document d = database.getDocument(makeMLISTKey(timelimeitemId, type));
			d.update(new Document.DocumentUpdater() {
				@Override
				public boolean update(UnsavedRevision ur) {
					Map<String, Object> properties = ur.getUserProperties();
					// The list replaces any previous list of this kind, and the document's other
					// properties are kept.
					properties.put(type, list);
					ur.setUserProperties(properties);
					return true;
				}
			});
		}
	}
}
