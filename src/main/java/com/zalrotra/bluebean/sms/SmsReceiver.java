/*
 * Forwards incoming SMS broadcasts to a listener through a receiver registered at runtime on the
 * given context. startReceiving sets the listener and registers, and stopReceiving unregisters
 * only while a listener is set, so the two calls go in pairs and the stop should come before the
 * owning context is destroyed.
 */
package com.zalrotra.bluebean.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands each incoming SMS (sender and text) to a listener while the screen that asked for it is
 * open; the register screens read their verification code from it.
 */
public class SmsReceiver extends BroadcastReceiver {

    public interface SmsListener {
        void onReceived(String senderNum, String msg);
    }

    private final Context context;
    private SmsListener listener;

    public SmsReceiver(Context context) {
        this.context = context;
    }

    public void startReceiving(SmsListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // High priority places this receiver early among SMS receivers, but nothing here aborts
        // the broadcast, so other receivers still get the message.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(this, filter);
    }

    public void stopReceiving() {
        // The listener also serves as the registered flag, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        if (listener != null) {
            context.unregisterReceiver(this);
            listener = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast already queued when stopReceiving ran finds no listener and is dropped.
        if (listener == null) {
            return;
        }
        // A long text arrives in several parts, and each part is passed on separately with the
        // same sender.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            if (message != null) {
                listener.onReceived(message.getOriginatingAddress(), message.getMessageBody());
            }
        }
    }
}
