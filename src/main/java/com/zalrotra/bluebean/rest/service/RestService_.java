package com.zalrotra.bluebean.rest.service;

import android.content.Context;

/**
 * Subclass of {@link RestService} that creates the instance and binds its root context.
 */
public final class RestService_ extends RestService {
    private Context context_;

    private RestService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a new instance on every call; instances are not shared.
     */
    public static RestService_ getInstance_(Context context) {
        return new RestService_(context);
    }

    private void init_() {
        this.context = context_;
    }

    /**
     * Later requests read their headers through the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
