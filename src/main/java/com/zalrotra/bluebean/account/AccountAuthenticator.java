/*
 * Answers AccountManager requests for the app's account type. Both account creation and a token
 * request with no stored token produce a bundle whose KEY_INTENT points to NewLoginActivity, while
 * a stored token is handed back at once. The login screen receives the caller's
 * AccountAuthenticatorResponse inside that intent, which is how its outcome reaches the waiting
 * AccountManager call.
 */
package com.zalrotra.bluebean.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrotra.bluebean.activity.welcome.NewLoginActivity;

/**
 * Authenticator of the app's account (type com.zalrotra.bluebean.account). The token is the user
 * data "BlueBean" written at login; without one, or to add an account, the user logs in.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        return loginIntent(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        // Neither authTokenType nor options is read, so every token type yields the same stored
        // value.
        String token = AccountManager.get(context).getUserData(account, "BlueBean");
        if (token == null) {
            return loginIntent(response);
        }
        // A bundle with name, type and KEY_AUTHTOKEN is a finished answer; AccountManager returns
        // it to the caller without showing any screen.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    /**
     * Shared by addAccount and getAuthToken. A KEY_INTENT result tells AccountManager that the
     * user must act first, and the embedded response lets NewLoginActivity finish the pending
     * request.
     */
    private Bundle loginIntent(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(context, NewLoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) {
        // A null result from these callbacks means no bundle is produced for the request.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features) {
        Bundle result = new Bundle();
        // Answers false for any features list, so a feature-filtered account lookup leaves this
        // account out.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
