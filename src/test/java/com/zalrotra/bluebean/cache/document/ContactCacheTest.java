/*
 * Writes a contact into the Couchbase Lite database opened for user u1 through ContactCache and
 * reads it back. updateContactProxy returns the contact id, and a second call with the same id
 * replaces the nickname.
 */
package com.zalrotra.bluebean.cache.document;

import com.couchbase.lite.Database;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactCacheTest {
    @Test
    public void aContactIsStoredInTheUsersDatabaseAndReadBack() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // The final read goes through app.getDatabase(), so it passes only if that returns the
        // database set here for u1.
        Database db = app.setDatabaseForName("u1");
        NContactProxy contact = new NContactProxy();
        contact.contactId = "c1";
        contact.nickName = "Bob";
        assertEquals("c1", ContactCache.updateContactProxy(db, contact));
        contact.nickName = "Bobby";
        ContactCache.updateContactProxy(db, contact);

        assertEquals("Bobby", ContactCache.getContactProxy(app.getDatabase(), "c1").nickName);
    }
}
