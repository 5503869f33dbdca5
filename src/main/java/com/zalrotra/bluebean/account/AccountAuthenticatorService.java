package com.zalrotra.bluebean.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account authentication. It instantiates the
 * authenticator and returns its IBinder.
 */
public class AccountAuthenticatorService extends Service {
 
    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is built on every bind, so each binder comes from its own instance.
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
