package com.zalrotra.bluebean.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's in-memory state. Callers hold the store's lock (BackendServer does so around every
 * handler).
 */
public class Store {

    /** An account: its phone "+<country code><number>", password and user in UserProxy shape. */
    public static class Account {
        public String uid;
        public String phone;
        public String password;
        public JsonObject user;
    }

    public final Map<String, Account> byPhone = new HashMap<>();
    public final Map<String, Account> byUid = new HashMap<>();
    /** token -> uid */
    public final Map<String, String> tokens = new HashMap<>();
    /** captcha id -> answer */
    public final Map<String, String> captchas = new HashMap<>();
    public String lastCaptchaId;
    /** phone -> last code sent by SMS or voice (the stand-in is the SMS gateway too) */
    public final Map<String, String> codes = new HashMap<>();
    public int validateType;
    public String version;
    public String versionDescription;
    public byte[] apk;
    /** uid -> the user's business cards (CardRoutes) */
    public final Map<String, CardRoutes.Cards> cards = new HashMap<>();
    /** stored files (photos) by id, served under /images/{id} */
    public final Map<String, Req.Part> files = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int counter = random.nextInt(0x1000000);

    /** A new id shaped like a BSON ObjectId: 24 hex digits, growing with time. */
    public String newId() {
        counter = (counter + 1) & 0xffffff;
        return String.format("%08x%010x%06x", System.currentTimeMillis() / 1000, random.nextLong() & 0xffffffffffL, counter);
    }

    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** "+" and the digits of a phone as the app writes it ("+86 138...", "(+86)138..."). */
    public static String phoneKey(String phone) {
        return phone == null ? null : "+" + phone.replaceAll("[^0-9]", "");
    }

    public Account account(String phone) {
        return byPhone.get(phoneKey(phone));
    }

    public Account add(String phone, String password, JsonObject user) {
        Account a = new Account();
        a.uid = newId();
        a.phone = phoneKey(phone);
        a.password = password;
        a.user = user;
        user.addProperty("uid", a.uid);
        byPhone.put(a.phone, a);
        byUid.put(a.uid, a);
        return a;
    }

    /** A new login token for the account. */
    public String newToken(Account a) {
        String token = newId() + digits(8);
        tokens.put(token, a.uid);
        return token;
    }

    public Account byToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : byUid.get(uid);
    }
}
