/*
 * Replaces the locally stored cards with the full list fetched from the server. download checks
 * for a network first. fetchBizcardsFromServer sends a GET with the session token and checks both
 * the HTTP status and the JSON "code". Only then does it clear the changedBizcardsUri table and
 * insert each returned card. Failures reach the caller as plain Exceptions carrying a message.
 */
package com.zalrotra.bluebean.cache.bizcard;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BizcardDownloader {


    protected static String logTag = BizcardDownloader.class.getSimpleName();

    protected Context context;

    protected ContentResolver resolver;

    protected ConnectivityManager connectivityManager;

    public BizcardDownloader(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    /**
     * When offline, nothing is fetched and no exception is thrown. The toast is posted to the main
     * looper because callers such as BizcardLoaderService run this on a worker thread. The toast
     * uses the context parameter rather than the field.
     */
    public void download(final Context context) throws Exception {


        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {

            fetchBizcardsFromServer();

        } else {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.please_open_link), Toast.LENGTH_LONG).show();
                }
            });


        }


    }


    protected void fetchBizcardsFromServer() throws Exception {


        final String url = "https://server.example:9443/mybiz/bizcards/MBGetBizCards";
        HttpClient client = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(url);
        // The session token from AppGlobals goes in a "token" header.
        httpGet.addHeader("token", AppGlobals.getTOKEN(context));


        HttpResponse response = null;
        response = client.execute(httpGet);


        final StatusLine status = response.getStatusLine();
        if (status.getStatusCode() != HttpStatus.SC_OK) {

            // Closes the body stream before throwing, and uses the HTTP reason phrase as the
            // exception message.
            response.getEntity().getContent().close();

            throw new Exception(status.getReasonPhrase());

        }

        HttpEntity respEntity = response.getEntity();
        String responseStr = EntityUtils.toString(respEntity);

        JSONObject resp = new JSONObject(responseStr);
        // A missing "code" counts as -1 and so as an error; any value of 0 or more is treated as
        // success.
        int code = resp.optInt("code", -1);
        if (code >= 0) {

            JSONArray result = resp.getJSONArray("result");

            List<BizCardProxy> bizcardProxies = JsonUtils.getListBean(result.toString(), BizCardProxy.class);

            // The table is cleared only after the list has parsed, so a malformed result leaves
            // the old rows in place.
            resetBizCardCache();
            saveBizcards(bizcardProxies);

        } else {
            // The message joins the code and the reason with no separator, e.g. code -1 with
            // reason "expired" gives "-1expired".
            throw new Exception(code + resp.optString("errorreason"));
        }


    }

    /**
     * Only inserts and does not clear the table first; fetchBizcardsFromServer calls
     * resetBizCardCache just before it.
     */
    protected void saveBizcards(List<BizCardProxy> bizcardProxies) {
        for (BizCardProxy bizcard : bizcardProxies) {
            BizcardDao.addBizcardNormal(resolver, bizcard);
        }
    }


    public void resetBizCardCache() {
        BizcardDao.cleanAllBizcardsFromDB(resolver);
    }


}
