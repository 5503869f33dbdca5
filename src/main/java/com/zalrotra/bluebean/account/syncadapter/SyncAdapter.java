/*
 * Runs when the system syncs the app's account. Cards are first loaded from the content provider
 * into static state, and only when that load reports true does the delta synchronizer run, with
 * its result posted as a BizcardUploadedEvent. Any exception is recorded in the SyncResult rather
 * than thrown out of the sync.
 */
package com.zalrotra.bluebean.account.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.cache.bizcard.BizcardSynchronizer;
import com.zalrotra.bluebean.cache.bizcard.BizcardSynchronizerBean;
import com.zalrotra.bluebean.event.BizcardUploadedEvent;
import com.zalrotra.bluebean.event.EventBusHelper;

/**
 * Sync adapter of the app's account: runs the card delta sync the way BizcardDeltaSynService does.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private BizcardSynchronizer synchronizer;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // Fetched once per adapter, so every sync run reuses the same synchronizer.
        synchronizer = BizcardSynchronizerBean.getInstance_(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        try {
            // A false return skips the upload and posts no event.
            if (BizcardDao.loadToStatic(getContext().getContentResolver())) {
                EventBusHelper.post(new BizcardUploadedEvent(synchronizer.syn()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A nonzero I/O exception count marks the run as a soft error, which the sync
            // framework may retry later.
            syncResult.stats.numIoExceptions++;
        }
    }
}
