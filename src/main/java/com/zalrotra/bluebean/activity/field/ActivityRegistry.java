/*
 * Keeps one process-wide registry of per-activity queues of WhatsUpProxy changes. register creates
 * an empty entry for an id. announceMod and announceDel append a proxy to the modify or delete
 * list of every entry registered at that moment. getById hands back what has piled up and puts a
 * fresh empty entry in its place, so each change is delivered once per read. byId and entries
 * describe the same entries, and register, unRegister and getById each update both.
 */
package com.zalrotra.bluebean.activity.field;

import com.zalrotra.bluebean.entity.WhatsUpProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityRegistry {

    /**
     * Pending changes for one activity id; the two lists only grow until getById swaps the whole
     * entry out.
     */
    public static class ActivityEntry {
        public String activityId;
        public List<WhatsUpProxy> toDelete;
        public List<WhatsUpProxy> toModify;

        public ActivityEntry(String id) {
            this.activityId = id;
            this.toDelete = new ArrayList<WhatsUpProxy>();
            this.toModify = new ArrayList<WhatsUpProxy>();
        }

        @Override
        public String toString() {
            return "ActivityProxy{" +
                    "id='" + activityId + '\'' +
                    ", todel=" + toDelete +
                    ", tomod=" + toModify +
                    '}';
        }
    }

    private static ActivityRegistry instance = new ActivityRegistry();

    public static ActivityRegistry getINSTANCE() {
        return instance;
    }

    private ActivityRegistry() {
    }

    public HashMap<String,ActivityEntry> byId = new HashMap<String, ActivityEntry>();
    public List<ActivityEntry> entries = new ArrayList<ActivityEntry>();

    public void announceMod(WhatsUpProxy proxy) {
        for (ActivityEntry ap : entries) {
            ap.toModify.add(proxy);
        }
    }

    /**
     * Static, but it reaches the same singleton through instance, so it has the same effect as
     * calling announceMod on getINSTANCE().
     */
    public static void announceDel(WhatsUpProxy proxy) {
        for (ActivityEntry ap : instance.entries) {
            ap.toDelete.add(proxy);
        }
    }

    public void register(String id) {
        if (byId.get(id) != null) {
        }
        ActivityEntry ap = new ActivityEntry(id);
        byId.put(id, ap);
        entries.add(ap);
    }

    public void unRegister(String id) {
        // For an unknown id, ap is null, so the map removal does nothing and entries.remove(null)
        // leaves the list as it was.
        ActivityEntry ap = byId.get(id);
        byId.remove(id);
        entries.remove(ap);
    }

    /**
     * For an unknown id, result is null, but an empty entry is still stored and appended. The id
     * is then registered and will collect later announcements.
     */
    public ActivityEntry getById(String id) {
        ActivityEntry result = byId.get(id);
        ActivityEntry empty = new ActivityEntry(id);
        byId.put(id, empty);
        entries.remove(result);
        entries.add(empty);
        return result;
    }
}
