/*
 * Lazily builds a single Retrofit RestAdapter per instance and creates every client interface from
 * it. The adapter adds token and device headers through an interceptor, sends PATCH through Apache
 * HttpClient and all other methods through HttpURLConnection, and parses responses with
 * JsonResponseConverter. adapter() is synchronized, so concurrent first calls still build one
 * adapter, and each client getter calls create on that shared adapter.
 */
package com.zalrotra.bluebean.rest.service;

import android.content.Context;

import com.google.gson.Gson;
import com.zalrotra.bluebean.activity.ActivityNoticeClient;
import com.zalrotra.bluebean.activity.field.network.WhatsUpRestClient;
import com.zalrotra.bluebean.activity.im.network.IMContextRestClient;
import com.zalrotra.bluebean.activity.im.network.IMRestClient;
import com.zalrotra.bluebean.activity.welcome.CaptchasClient;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.push.network.UsersRestClient;
import com.zalrotra.bluebean.rest.converter.JsonResponseConverter;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.IOException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.ApacheClient;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;

/**
 * Builds one RestAdapter on first use and hands out the Retrofit clients made from it.
 */
@EBean
public class RestService implements RestClientFactory {

    /**
     * Set by RestService_. Null when built with new RestService(); the application context is
     * used then.
     */
    @RootContext
    protected Context context;

    /**
     * Null until the first call to adapter(); afterwards reused for the lifetime of this instance,
     * so another endpoint or client needs a new RestService.
     */
    private RestAdapter adapter;

    public RestService() {
    }

    private Context headerContext() {
        // Prefers the injected context and falls back to AppContext.appContext, so headers can be
        // read whether or not the bean was built through injection.
        return context != null ? context : AppContext.appContext;
    }

    protected synchronized RestAdapter adapter() {
        if (adapter == null) {
            // The headers are read on every request, so a new token takes effect at once.
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    Context c = headerContext();
                    request.addHeader("token", AppGlobals.getTOKEN(c));
                    request.addHeader("version", AppGlobals.getVERSION(c));
                    request.addHeader("Device-ID", AppGlobals.getDEVICE_ID(c));
                    // Device-Type and Prod-Code are fixed strings, the same on every request.
                    request.addHeader("Device-Type", "Android");
                    request.addHeader("Prod-Code", "MBC");
                }
            };
            // Endpoint, client, interceptor and converter are fixed once here; every client
            // interface made later shares them, including the envelope handling of
            // JsonResponseConverter.
            adapter = new RestAdapter.Builder()
                    .setEndpoint("https://mobile.service.example:9443/mybiz")
                    .setClient(client())
                    .setRequestInterceptor(requestInterceptor)
                    .setConverter(new JsonResponseConverter(new Gson()))
                    .build();
        }
        return adapter;
    }

    /**
     * Android's HttpURLConnection sends PATCH (IMContextRestClient.mBUpdateName); the JVM's, which
     * this host runs, refuses it. PATCH goes through Apache HttpClient, the rest as before.
     */
    private static Client client() {
        // Both clients are built once per client() call, that is once per adapter, and reused for
        // every request.
        final Client urlConnection = new UrlConnectionClient();
        final Client apache = new ApacheClient();
        return new Client() {
            @Override
            public Response execute(Request request) throws IOException {
                // Only an exact, upper-case "PATCH" takes the Apache path; GET, POST, PUT and
                // DELETE keep using UrlConnectionClient.
                return ("PATCH".equals(request.getMethod()) ? apache : urlConnection).execute(request);
            }
        };
    }

    public CaptchasClient captchasClient() {
        // Each getter goes through adapter(), so whichever runs first triggers the build and its
        // header setup.
        return adapter().create(CaptchasClient.class);
    }

    @Override
    public RegisterRestClient registerRestClient() {
        return adapter().create(RegisterRestClient.class);
    }

    @Override
    public UserRestClient userRestClient() {
        return adapter().create(UserRestClient.class);
    }

    public UsersRestClient usersRestClient() {
        return adapter().create(UsersRestClient.class);
    }

    public IMRestClient iMRestClient() {
        return adapter().create(IMRestClient.class);
    }

    public IMContextRestClient iMContextRestClient() {
        return adapter().create(IMContextRestClient.class);
    }

    public WhatsUpRestClient whatUpRestClient() {
        return adapter().create(WhatsUpRestClient.class);
    }

    public CustomContactRestClient customContactRestClient() {
        return adapter().create(CustomContactRestClient.class);
    }

    public ActivityNoticeClient activityNoticeClient() {
        return adapter().create(ActivityNoticeClient.class);
    }

    @Override
    public BizcardSyncClient bizcardSyncClient() {
        return adapter().create(BizcardSyncClient.class);
    }

    @Override
    public ImageUploadClient imageUploadClient() {
        return adapter().create(ImageUploadClient.class);
    }
}
