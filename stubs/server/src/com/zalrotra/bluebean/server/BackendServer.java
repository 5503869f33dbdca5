package com.zalrotra.bluebean.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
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
 * "https://*.example:9443" host the app names, plain HTTP on 127.0.0.1:9000 for the video hosts
 * (on the address the hosts file gives those names).
 * The host is ignored; one router keyed by method and path pattern serves both ports. All state is
 * in memory ({@link Store}); handlers run one at a time under the store's lock.
 *
 * It listens on the address the hosts file (jdk.net.hosts.file) gives the app's host names, so
 * that a run with its own hosts file (127.0.0.N) does not clash with another run on this machine.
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
    private final ImRoutes im;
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

    private final BoxRoutes box;
    /** Area D: card exchange (nearby, by code, scanned cards, audits). */
    public final ExchangeRoutes exchange;

    private BackendServer() {
        AccountRoutes.install(this);
        im = ImRoutes.install(this);
        box = BoxRoutes.install(this);
        store.box = box;
        exchange = new ExchangeRoutes(this);
        CardRoutes.install(this);
        richCards = RichCardRoutes.install(this, box);
        ConnectRoutes.install(this);
        NoticeRoutes.install(this);
        field = FieldRoutes.install(this);
        circles = new CircleRoutes(this);
        store.contacts = contacts = ContactRoutes.install(this, box);
        store.org = org = OrgRoutes.install(this);
    }

    private final ContactRoutes contacts;
    private final OrgRoutes org;

    /** Nicknames and remarks, card history, device contacts and invitations. */
    public ContactRoutes contacts() {
        return contacts;
    }

    /** Organisations, departments and employees. */
    public OrgRoutes org() {
        return org;
    }

    /** Circles, meetings and promotions, with the admin side that adds meetings. */
    public final CircleRoutes circles;

    private final FieldRoutes field;

    /** The field's posts, replies, reports and public users. */
    public FieldRoutes field() {
        return field;
    }

    private final RichCardRoutes richCards;

    /** Contact details by url and the users' rich cards. */
    public RichCardRoutes richCards() {
        return richCards;
    }

    /** The chat state (conversations, members, messages). */
    public ImRoutes im() {
        return im;
    }

    /** The connected-contacts box and tags; connect(uidA, uidB) makes a connection. */
    public BoxRoutes box() {
        return box;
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
        // the address the hosts file gives the app's host names (127.0.0.1 in stubs/server/hosts)
        InetAddress address;
        try {
            address = InetAddress.getByName("mobile.service.example");
        } catch (UnknownHostException noHostsFile) {
            address = InetAddress.getByName("127.0.0.1");
        }
        https = HttpsServer.create(new InetSocketAddress(address, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.setExecutor(pool);
        http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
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
        // SunJSSE's first engine reads its EC groups through the provider list once per JVM;
        // Conscrypt (first under Robolectric) refuses the binary curves, which breaks TLS for
        // good. So that first engine is made with Conscrypt set aside.
        Provider[] providers = Security.getProviders();
        List<Provider> setAside = new ArrayList<>();
        for (Provider p : providers) {
            if (p.getName().startsWith("Conscrypt")) {
                setAside.add(p);
                Security.removeProvider(p.getName());
            }
        }
        try {
            ctx.createSSLEngine();
        } finally {
            for (int i = 0; i < setAside.size(); i++) {
                Security.insertProviderAt(setAside.get(i), i + 1);
            }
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

    /** The uid of the account a login token belongs to, or null. */
    public String uidOfToken(String token) {
        synchronized (store) {
            Store.Account a = store.byToken(token);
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

    /** A new account with that phone and password (as registration makes it); its uid. */
    public String addUser(String phone, String password, String name) {
        synchronized (store) {
            JsonObject user = Req.asObject("{\"profile\":{\"name\":{}}}");
            user.getAsJsonObject("profile").getAsJsonObject("name").addProperty("orientalName", name);
            user.addProperty("isPublic", false);
            return store.add(phone, password, user).uid;
        }
    }

    /** The user (UserProxy JSON) of the account with that uid, as stored: what is set on it shows in the app. */
    public JsonObject user(String uid) {
        synchronized (store) {
            return store.byUid.get(uid).user;
        }
    }

    /** Stores a card (BizCardProxy JSON) of the user; its id. */
    public String addCard(String uid, String cardJson) {
        synchronized (store) {
            return store.addCard(uid, Req.asObject(cardJson)).get("id").getAsString();
        }
    }

    /** Whether the two users are connected (both ways). */
    public boolean connected(String uid, String otherUid) {
        synchronized (store) {
            return store.connection(uid, otherUid) != null && store.connection(otherUid, uid) != null;
        }
    }

    /** 3 connected, 2 uid asked otherUid, 1 otherUid asked uid, 0 none. */
    public int connectionStatus(String uid, String otherUid) {
        synchronized (store) {
            return store.connectionStatus(uid, otherUid);
        }
    }

    /** The item types of the user's notifications, oldest first. */
    public List<Integer> noticeTypes(String uid) {
        synchronized (store) {
            List<Integer> types = new ArrayList<>();
            for (Store.Notice n : store.notices.values()) {
                if (n.uid.equals(uid)) types.add(n.itemType);
            }
            return types;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in: https://127.0.0.1:" + HTTPS_PORT + ", http://127.0.0.1:" + HTTP_PORT);
        Thread.currentThread().join();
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
}
