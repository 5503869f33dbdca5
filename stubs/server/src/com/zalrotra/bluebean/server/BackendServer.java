package com.zalrotra.bluebean.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's own backend, which cannot be had: HTTPS on 127.0.0.1:9443 for every
 * "https://*.example:9443" host the app names, plain HTTP on 127.0.0.1:9000 for the video hosts.
 * The host is ignored; one router keyed by method and path pattern serves both ports. All state is
 * in memory ({@link Store}); handlers run one at a time under the store's lock.
 *
 * The TLS key is read from javax.net.ssl.trustStore (default target/server.p12, made by
 * stubs/server/make-keystore.sh), the same file the JVM trusts.
 */
public class BackendServer {

    public static final int HTTPS_PORT = 9443;
    public static final int HTTP_PORT = 9000;

    /** A route's work: returns the reply, or throws Reply.Refused. */
    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static BackendServer running;

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    /** Starts the server once per JVM and returns the running one. */
    public static synchronized BackendServer start() {
        if (running == null) {
            BackendServer s = new BackendServer();
            try {
                s.open();
            } catch (Exception e) {
                s.stop();
                throw new IllegalStateException("backend stand-in could not start", e);
            }
            running = s;
        }
        return running;
    }

    public synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
    }

    /** Circles, meetings and promotions, with the admin side that adds meetings. */
    public final CircleRoutes circles;

    private BackendServer() {
        AccountRoutes.install(this);
        circles = new CircleRoutes(this);
    }

    /**
     * Adds a route. The pattern is the full path as sent ("/mybiz/users/MBSendCode/{voice}"); a
     * {name} segment matches any one segment and is read with Req.param(name).
     */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void open() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.setExecutor(pool);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/server.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password);
        }
        // SunJSSE by name: a test host may have put another provider (Conscrypt) first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes ask for EC parameters once, when first used; Conscrypt cannot give
        // them, so they are readied here with Conscrypt (Robolectric puts it first) set aside.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, at);
        }
        return ctx;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(this, ex);
            reply = dispatch(req);
        } catch (Reply.Refused e) {
            reply = e.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(-500, String.valueOf(e));
            reply.status = 500;
        }
        reply.send(ex);
    }

    private Reply dispatch(Req req) throws Exception {
        String[] segs = req.path.split("/", -1);
        for (Route route : routes) {
            Map<String, String> params = route.match(req.method, segs);
            if (params != null) {
                req.pathParams = params;
                synchronized (store) {
                    return route.handler.handle(req);
                }
            }
        }
        return Reply.notFound();
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/", -1);
            this.handler = handler;
        }

        Map<String, String> match(String m, String[] segs) {
            if (!method.equals(m) || segs.length != parts.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    params.put(p.substring(1, p.length() - 1), Req.decode(segs[i].replace("+", "%2B")));
                } else if (!p.equals(segs[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    // ---- state for tests (the stand-in is also the SMS gateway and the captcha store) ----

    /** The last SMS/voice code (or reset password) sent to a phone, "+<country code><number>". */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(Store.phoneKey(phone));
        }
    }

    /** The answer of a captcha, by the id the captcha response named. */
    public String captchaAnswer(String captchaId) {
        synchronized (store) {
            return store.captchas.get(captchaId);
        }
    }

    /** The id of the captcha made last, or null. */
    public String lastCaptchaId() {
        synchronized (store) {
            return store.lastCaptchaId;
        }
    }

    /** The stored password of the account with that phone, or null when there is none. */
    public String password(String phone) {
        synchronized (store) {
            Store.Account a = store.byPhone.get(Store.phoneKey(phone));
            return a == null ? null : a.password;
        }
    }

    /** The uid of the account with that phone, or null when there is none. */
    public String uid(String phone) {
        synchronized (store) {
            Store.Account a = store.byPhone.get(Store.phoneKey(phone));
            return a == null ? null : a.uid;
        }
    }

    /** How codes are sent, as MBGetValidateType answers: 0 SMS, 1 voice, 2 SMS with voice entry. */
    public void setValidateType(int type) {
        synchronized (store) {
            store.validateType = type;
        }
    }

    /** The newest app version the server offers; a null version means no update. */
    public void setNewestVersion(String version, String description, byte[] apk) {
        synchronized (store) {
            store.version = version;
            store.versionDescription = description;
            store.apk = apk;
        }
    }

    /**
     * A session as MBLogin gives it, for a user with that phone and display name (the account is
     * made when new): {token, user in UserProxy shape}.
     */
    public String[] signedIn(String phone, String name) {
        synchronized (store) {
            Store.Account a = store.account(phone);
            if (a == null) {
                JsonObject user = new JsonObject();
                user.add("profile", new JsonObject());
                user.getAsJsonObject("profile").add("name", new JsonObject());
                user.getAsJsonObject("profile").getAsJsonObject("name").addProperty("defaultDisplayName", name);
                a = store.add(phone, store.digits(8), user);
            }
            return new String[] {store.newToken(a), a.user.toString()};
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in: https://127.0.0.1:" + HTTPS_PORT + ", http://127.0.0.1:" + HTTP_PORT);
        Thread.currentThread().join();
    }
}
