package com.zalrotra.bluebean.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.PreferenceStore;

/**
 * The app's Android account (type com.zalrotra.bluebean.account), added at login by
 * BaseFragmentActivity.setupCacheAndSycAccount.
 */
public class AccountHelper {
	public static final String ACCOUNT_TYPE = "com.zalrotra.bluebean.account";

	/** Logs out: removes the account and forgets the session token. */
	public static void removeSyncAccount(Context context, PreferenceStore prefs) {
		AccountManager accountManager = AccountManager.get(context);
		for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
			accountManager.removeAccountExplicitly(account);
		}
		AppGlobals.token = null;
		if (prefs != null) {
			prefs.setToken(null);
		}
	}
}
