/*
 * Drives each cache helper of the app against its content provider inside a Robolectric
 * application. Each test writes rows through the helper and reads them back through the same
 * helper or through the resolver. It then checks what update, delete and clear leave behind. Where
 * a helper offers no call for a case, the test calls the provider URI directly and checks the
 * count that an update returns.
 */
package com.zalrotra.bluebean.cache;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.cache.circlemenbers.CMContentProvider;
import com.zalrotra.bluebean.cache.emp.EmpCache;
import com.zalrotra.bluebean.cache.emp.EmpContentProvider;
import com.zalrotra.bluebean.cache.history.TimeLineContentProvider;
import com.zalrotra.bluebean.cache.history.TimeLineRepository;
import com.zalrotra.bluebean.cache.membercache.MemberCacheHelper;
import com.zalrotra.bluebean.cache.membercache.MemberContentProvider;
import com.zalrotra.bluebean.cache.message.IMMessageCacheHelper;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.DepartmentProxy;
import com.zalrotra.bluebean.entity.EmployeeProxy;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.entity.im.IMMessageProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each content provider written and read through its URIs by the helper the app calls. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Runs before each test, so every helper is called with user u1 logged in. The circle-member
     * URI checked later, k1#u1, joins the key with this uid.
     */
    @Before
    public void loggedIn() {
        UserProxy user = new UserProxy();
        user.setUid("u1");
        AppGlobals.setUSERPROXY(user, app);
    }

    @Test
    public void bizcards() {
        // Parsed from JSON that holds only a display name, so the card has no id until addBizcard
        // runs.
        BizCardProxy card = JsonUtils.getBean("{\"profile\":{\"name\":{\"defaultDisplayName\":\"Ann\"}}}", BizCardProxy.class);
        BizcardDao.addBizcard(card, resolver);
        // addBizcard gave the card an id of 24 characters, and every later call finds the card by
        // that id.
        assertEquals(24, card.getId().length());
        card.getProfile().getName().setDefaultDisplayName("Ann Lee");
        BizcardDao.updateBizcard(card, resolver);
        // Updating a card that addBizcard stored leaves it marked new.
        assertTrue(BizcardDao.isNew(card.getId(), resolver));
        assertEquals("Ann Lee", BizcardDao.loadAll(resolver).get(0).getProfile().getName().getDefaultDisplayName());
        // delBizcard hides the card from loadAll but keeps it as a pending change: loadAllChanged
        // still returns its id until delBizcardNormal removes the row.
        BizcardDao.delBizcard(card.getId(), resolver);
        assertTrue(BizcardDao.loadAll(resolver).isEmpty());
        assertEquals(card.getId(), BizcardDao.loadAllChanged(resolver).get(0).getId());
        BizcardDao.delBizcardNormal(resolver, card.getId());
        assertTrue(BizcardDao.loadAllChanged(resolver).isEmpty());
        // addBizcardNormal stores the card without marking it changed. A later updateBizcard then
        // marks it changed but not new, which gives exactly one changed row.
        BizcardDao.addBizcardNormal(resolver, card);
        assertTrue(BizcardDao.loadAllChanged(resolver).isEmpty());
        BizcardDao.updateBizcard(card, resolver);
        assertFalse(BizcardDao.isNew(card.getId(), resolver));
        assertEquals(1, BizcardDao.loadAllChanged(resolver).size());
    }

    @Test
    public void box() {
        ContactSlim contact = new ContactSlim();
        contact.setcId("c1");
        contact.setName("Bob");
        // Stored as a personal box entry. getBoxsCom stays empty, so addBoxsPer does not put the
        // contact in that list.
        BoxOperations.addBoxsPer(Collections.singletonList(contact), resolver, app);
        assertEquals("Bob", BoxOperations.getASlimContact("c1", resolver, app).getName());
        contact.setName("Bobby");
        BoxOperations.updateBox(contact, resolver, app);
        assertEquals("Bobby", BoxOperations.getBoxsPer(resolver).get(0).getName());
        assertTrue(BoxOperations.getBoxsCom(resolver).isEmpty());
        BoxOperations.removeByCid(resolver, app, "c1");
        assertTrue(BoxOperations.getBoxsNew(resolver).isEmpty());
    }

    @Test
    public void circleMembers() {
        MemberSlim member = new MemberSlim();
        member.setName("Cid");
        // Members are stored under key k1, and get, update and clear all go through
        // MemberCacheHelper.
        MemberCacheHelper.addCirMembers("k1", Collections.singletonList(member), resolver, app);
        assertEquals("Cid", MemberCacheHelper.getCirMembers("k1", resolver, app).get(0).getName());
        member.setName("Cyd");
        MemberCacheHelper.updateCirMembers("k1", Collections.singletonList(member), resolver, app);
        assertEquals("Cyd", MemberCacheHelper.getCirMembers("k1", resolver, app).get(0).getName());
        // After clearCirMembers, a read of k1 gives null rather than an empty list.
        MemberCacheHelper.clearCirMembers(resolver);
        assertNull(MemberCacheHelper.getCirMembers("k1", resolver, app));
        // An update of a key with no row changes none, and says so.
        assertEquals(0, resolver.update(Uri.withAppendedPath(CMContentProvider.contentUri, "k1#u1"), new ContentValues(), null, null));
    }

    @Test
    public void members() {
        ContentValues values = new ContentValues();
        values.put("userid", "u2");
        values.put("data", "{\"a\":1}");
        // Inserting straight into the provider returns the row's URI, which the query and update
        // below reuse.
        Uri uri = resolver.insert(MemberContentProvider.contentUri, values);
        assertEquals("{\"a\":1}", data(resolver.query(uri, null, null, null, null)));
        values.put("data", "{\"a\":2}");
        assertEquals(1, resolver.update(uri, values, null, null));
        // An update on u3, which has no row, changes none.
        assertEquals(0, resolver.update(Uri.withAppendedPath(MemberContentProvider.contentUri, "u3"), values, null, null));
        assertEquals("{\"a\":2}", data(resolver.query(uri, null, null, null, null)));
        // A delete on the base URI with no selection empties the table. A query of the row then
        // gives a null cursor, not an empty one.
        resolver.delete(MemberContentProvider.contentUri, null, null);
        assertNull(resolver.query(uri, null, null, null, null));
    }

    @Test
    public void employees() {
        EmployeeProxy employee = new EmployeeProxy();
        employee.setEmployeeNumber("7");
        // Added with an empty department list and later updated with null departments; both calls
        // still store or replace the employee.
        EmpCache.addEmp("e1", employee, Collections.<DepartmentProxy>emptyList(), resolver);
        assertEquals("7", EmpCache.getEmp("e1", resolver).getEmployee().getEmployeeNumber());
        employee.setEmployeeNumber("8");
        EmpCache.updateEmp("e1", employee, null, resolver);
        assertEquals("8", EmpCache.getEmp("e1", resolver).getEmployee().getEmployeeNumber());
        // After clearEmps a read gives null, and an update of e1 through the provider changes no
        // row.
        EmpCache.clearEmps(resolver);
        assertNull(EmpCache.getEmp("e1", resolver));
        assertEquals(0, resolver.update(Uri.withAppendedPath(EmpContentProvider.contentUri, "e1"), new ContentValues(), null, null));
    }

    @Test
    public void timeline() {
        TimelineItemProxy item = new TimelineItemProxy();
        item.setItemId("i1");
        item.displayMsg = "met";
        // Items are stored for user u2 and read back by that uid.
        TimeLineRepository.addTimeLine(Collections.singletonList(item), "u2", resolver, app);
        assertEquals("met", TimeLineRepository.getTimeLineByUid("u2", resolver).get(0).displayMsg);
        item.displayMsg = "met again";
        TimeLineRepository.updateTimelines(Collections.singletonList(item), "u2", resolver);
        assertEquals("met again", TimeLineRepository.getTimeLineByUid("u2", resolver).get(0).displayMsg);
        // updateBiz attaches a bizcard to item i1, and getBizcard finds it by that item id.
        TimeLineRepository.updateBiz(JsonUtils.getBean("{\"id\":\"b1\"}", BizCardProxy.class), "i1", resolver);
        assertEquals("b1", TimeLineRepository.getBizcard("i1", resolver).getId());
        // A delete on the timeline URI ending in u2 removes that user's items.
        resolver.delete(Uri.withAppendedPath(TimeLineContentProvider.timeLineUri, "u2"), null, null);
        assertTrue(TimeLineRepository.getTimeLineByUid("u2", resolver).isEmpty());
    }

    @Test
    public void imMessages() {
        IMMessageProxy message = new IMMessageProxy(false, "m1", null, null, "ch1", 5L, "u2", null);
        assertTrue(IMMessageCacheHelper.addMessage(app, resolver, message));
        // The same message is added twice, yet the channel reads back one entry, so a second add
        // with the same id does not duplicate the row.
        IMMessageCacheHelper.addMessage(app, resolver, message);
        assertEquals("m1", IMMessageCacheHelper.readIMListByChannelId(app, resolver, "ch1").get(0).getId());
        assertEquals(1, IMMessageCacheHelper.readIMListByChannelId(app, resolver, "ch1").size());
        // removeIMListByChannelId leaves the channel's read as an empty list, not null.
        IMMessageCacheHelper.removeIMListByChannelId(app, resolver, "ch1");
        assertTrue(IMMessageCacheHelper.readIMListByChannelId(app, resolver, "ch1").isEmpty());
    }

    /**
     * Reads the data column of the cursor's first row, and closes the cursor in finally even when
     * the read throws.
     */
    private static String data(Cursor c) {
        try {
            c.moveToFirst();
            return c.getString(c.getColumnIndex("data"));
        } finally {
            c.close();
        }
    }
}
