/*
 * Wraps one static Otto Bus shared app-wide, with register, unregister and post delegating to it.
 * post delivers on the main thread, calling the bus directly when already there and otherwise
 * queuing the call on a main-looper Handler.
 */
package com.zalrotra.bluebean.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

//works with com.squareup.otto
public final class EventBusHelper {
    public static final Bus bus = new Bus();

    public static void post(final Object event) {
        // Otto's default Bus enforces the main thread, so other threads must hop through the
        // Handler.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handlerPost(event);
        }
    }

    public static void handlerPost(final Object event) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        });
    }
    

    public static void register(Object object) {
        bus.register(object);
    }

    public static void unregister(Object object) {
        bus.unregister(object);
    }

}
