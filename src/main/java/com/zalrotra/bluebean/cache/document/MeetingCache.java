/*
 * Loads and saves a MeetingProxy as a Couchbase Lite document whose id defaults to "meetingProxy"
 * followed by the meeting id. Saving merges the serialized meeting into the current properties, so
 * stored keys the meeting does not produce survive.
 */
package com.zalrotra.bluebean.cache.document;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrotra.bluebean.entity.MeetingProxy;

import java.util.Map;

public class MeetingCache {

	public static MeetingProxy getMeetingProxy(final Database database, String meetingId) {
		MeetingProxy meetingProxy = null;
		if (database != null) {
			// Reads always use the prefixed id, so a meeting saved under a different cbSearchId is
			// not found here. Conversion errors are printed and return null.
			Document d = database.getDocument("meetingProxy" + meetingId);
			try {
				try {
				    ObjectMapper mapper = new ObjectMapper();
				    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					meetingProxy = mapper.convertValue(d.getProperties(), MeetingProxy.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
			}
		}
		return meetingProxy;
	}

	public static String updateMeetingProxy(final Database database, final String meetingId,final MeetingProxy meeting) {
		if (database == null) {
			return null;
		} else {
			// A meeting without cbSearchId gets one set on the passed object; for example,
			// meetingId "9" gives "meetingProxy9". An existing cbSearchId is kept and decides
			// which document is written.
			if(meeting.getCbSearchId() == null){
				meeting.setCbSearchId("meetingProxy" + meetingId);
			}
			Document d = database.getDocument(meeting.getCbSearchId());
			try {
				d.update(new Document.DocumentUpdater() {
					@Override
					public boolean update(UnsavedRevision ur) {
						Map<String, Object> properties = ur.getUserProperties();
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
						Map<String, Object> newdata = mapper.convertValue(meeting, Map.class);
						properties.putAll(newdata);
						ur.setUserProperties(properties);
						return true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The id is returned even when the update threw, because the exception is only printed.
		return meeting.getCbSearchId();
	}
}
