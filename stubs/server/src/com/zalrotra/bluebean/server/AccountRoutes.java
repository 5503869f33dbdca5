/*
 * Maps each account method and path to a handler over a shared Store. Handlers read JSON or
 * multipart input through Req and answer with a Reply, either by returning a failure code or by
 * throwing one from Reply.refuse. Captcha answers and verification codes are kept in the store's
 * maps. register and changePasswordByCode remove a code once it matches, and both end in loggedIn,
 * which issues a fresh token.
 */
package com.zalrotra.bluebean.server;

import static com.zalrotra.bluebean.server.Req.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Area A: login, registration with image captcha and SMS/voice code, password recovery and change,
 * and the newest app version. Codes: 0 ok, -200 bad request, -201 no such user, -202 wrong
 * captcha, -203 wrong SMS code, -204 wrong old password, -205 number already registered,
 * -300 not logged in, -301 wrong password at login.
 */
final class AccountRoutes {

    private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    private AccountRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/mybiz/users/MBLogin", AccountRoutes::login);
        s.route("PUT", "/mybiz/users/MBResetPassword", AccountRoutes::resetPassword);
        s.route("PUT", "/mybiz/users/MPChangePassword", AccountRoutes::changePassword);
        s.route("GET", "/mybiz/captcha", AccountRoutes::newCaptcha);
        s.route("GET", "/captcha/{file}", AccountRoutes::captchaImage);
        s.route("GET", "/mybiz/users/MBGetValidateType", r -> Reply.ok(r.store.validateType));
        s.route("POST", "/mybiz/users/MBVerifyRegistry", r -> {
            checkSender(r, false);
            return Reply.ok(null);
        });
        s.route("POST", "/mybiz/users/MBVerifyUser", r -> {
            checkSender(r, true);
            return Reply.ok(null);
        });
        s.route("POST", "/mybiz/users/codeGeneration", r -> sendCode(r, false));
        s.route("POST", "/mybiz/users/MBSendCode/{voice}", r -> sendCode(r, true));
        s.route("POST", "/mybiz/users/MBRegister", AccountRoutes::register);
        s.route("POST", "/mybiz/users/MBChangePasswordByCode", AccountRoutes::changePasswordByCode);
        s.route("GET", "/mybiz/users/MBGetNewestVersion", AccountRoutes::newestVersion);
        s.route("GET", "/apk/{file}", AccountRoutes::apk);
    }

    /** The login result (NewLoginResult) with a new token in the "token" header. */
    static Reply loggedIn(Store store, Store.Account a) {
        JsonObject result = new JsonObject();
        result.addProperty("expiredTime", System.currentTimeMillis() + TOKEN_LIFE);
        result.add("user", a.user);
        result.add("organizations", new JsonArray());
        return Reply.ok(result).header("token", store.newToken(a));
    }

    /** Body LoginBean {mobileNumber: {alpha2Code, countryCode, mobileNumber}, email, password}. */
    private static Reply login(Req r) {
        JsonObject body = r.json();
        JsonObject mobile = body.has("mobileNumber") && body.get("mobileNumber").isJsonObject()
                ? body.getAsJsonObject("mobileNumber") : null;
        String number = str(mobile, "mobileNumber");
        String password = str(body, "password");
        if (number == null || number.trim().isEmpty() || password == null) {
            return Reply.fail(-200, "phone number and password are needed");
        }
        String cc = str(mobile, "countryCode");
        Store.Account a = r.store.account((cc == null ? "" : cc) + number);
        if (a == null) return Reply.fail(-201, "no user with this phone number");
        if (!a.password.equals(password)) return Reply.fail(-301, "wrong password");
        return loggedIn(r.store, a);
    }

    /** Body ResetPwd {phoneNumber}: a new password goes to the phone by SMS. */
    private static Reply resetPassword(Req r) {
        Store.Account a = r.store.account(str(r.json(), "phoneNumber"));
        if (a == null) return Reply.fail(-201, "no user with this phone number");
        a.password = r.store.digits(6);
        r.store.codes.put(a.phone, a.password);
        return Reply.ok(null);
    }

    /** Body ChangePWDBody {newPassword, oldPassword}, for the user of the token. */
    private static Reply changePassword(Req r) {
        Store.Account a = r.needUser();
        JsonObject body = r.json();
        String newPassword = str(body, "newPassword");
        if (!a.password.equals(str(body, "oldPassword"))) return Reply.fail(-204, "wrong password");
        if (newPassword == null || newPassword.isEmpty()) return Reply.fail(-200, "new password is needed");
        a.password = newPassword;
        return Reply.ok(null);
    }

    /** CaptchasResponseData {id, url}; the url is a path the app puts on its image host. */
    private static Reply newCaptcha(Req r) {
        String id = r.store.newId();
        r.store.captchas.put(id, r.store.digits(4));
        r.store.lastCaptchaId = id;
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.addProperty("url", "/captcha/" + id + ".png");
        return Reply.ok(result);
    }

    private static Reply captchaImage(Req r) throws IOException {
        String answer = r.store.captchas.get(r.param("file").replaceFirst("\\.png$", ""));
        if (answer == null) return Reply.notFound();
        System.setProperty("java.awt.headless", "true");
        Random rnd = new Random();
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
            g.drawLine(rnd.nextInt(120), rnd.nextInt(48), rnd.nextInt(120), rnd.nextInt(48));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        for (int i = 0; i < answer.length(); i++) {
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            g.drawString(answer.substring(i, i + 1), 10 + i * 26, 33 + rnd.nextInt(7));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.raw("image/png", out.toByteArray());
    }

    /** The captcha of a CheckNumSender {phoneNumber, captchaId, captchaCode} must be answered. */
    private static void checkCaptcha(Store store, JsonObject sender) {
        String answer = store.captchas.get(str(sender, "captchaId"));
        String given = str(sender, "captchaCode");
        if (answer == null || given == null || !answer.equals(given.trim())) {
            throw Reply.refuse(-202, "wrong captcha");
        }
    }

    /** Captcha right, and the number free (registration) or taken (recovery): its phone key. */
    private static String checkSender(Req r, boolean mustExist) {
        JsonObject sender = r.json();
        checkCaptcha(r.store, sender);
        String phone = Store.phoneKey(str(sender, "phoneNumber"));
        boolean exists = phone != null && r.store.account(phone) != null;
        if (exists && !mustExist) throw Reply.refuse(-205, "this number is already registered");
        if (!exists && mustExist) throw Reply.refuse(-201, "no user with this phone number");
        return phone;
    }

    /** Sends a 6-digit code by SMS or voice: for registration, or for recovery (forRecovery). */
    private static Reply sendCode(Req r, boolean forRecovery) {
        // The code is only stored under the phone key, where register and changePasswordByCode
        // look it up; nothing is sent.
        r.store.codes.put(checkSender(r, forRecovery), r.store.digits(6));
        return Reply.ok(null);
    }

    /** Query phone and code; parts "jsonData" (UserProxy) and "password". */
    private static Reply register(Req r) {
        String phone = Store.phoneKey(r.param("phone"));
        Req.Part json = r.part("jsonData");
        String password = r.param("password");
        if (phone == null || json == null || password == null || password.isEmpty()) {
            return Reply.fail(-200, "phone, user and password are needed");
        }
        String code = r.store.codes.get(phone);
        if (code == null || !code.equals(r.param("code"))) return Reply.fail(-203, "wrong verification code");
        if (r.store.account(phone) != null) return Reply.fail(-205, "this number is already registered");
        r.store.codes.remove(phone);
        JsonObject user = Req.asObject(json.text());
        user.addProperty("isPublic", false);
        return loggedIn(r.store, r.store.add(phone, password, user));
    }

    /** Body ChangePwdPostData {phoneNumber, password, checkNumber}: new password, then logged in. */
    private static Reply changePasswordByCode(Req r) {
        JsonObject body = r.json();
        String phone = Store.phoneKey(str(body, "phoneNumber"));
        String password = str(body, "password");
        Store.Account a = r.store.account(phone);
        if (a == null) return Reply.fail(-201, "no user with this phone number");
        String code = r.store.codes.get(phone);
        if (code == null || !code.equals(str(body, "checkNumber"))) return Reply.fail(-203, "wrong verification code");
        if (password == null || password.isEmpty()) return Reply.fail(-200, "new password is needed");
        r.store.codes.remove(phone);
        a.password = password;
        return loggedIn(r.store, a);
    }

    /** UPDateAPKBean: code is a string here; no result when the server holds no version. */
    private static Reply newestVersion(Req r) {
        JsonObject result = null;
        if (r.store.version != null) {
            result = new JsonObject();
            result.addProperty("version", r.store.version);
            result.addProperty("url", "https://mobile.service.example:9443/apk/" + apkName(r.store));
            result.addProperty("description", r.store.versionDescription);
        }
        return Reply.envelope(new JsonPrimitive("0"), null, result);
    }

    private static Reply apk(Req r) {
        if (r.store.version == null || r.store.apk == null || !apkName(r.store).equals(r.param("file"))) {
            return Reply.notFound();
        }
        return Reply.raw("application/vnd.android.package-archive", r.store.apk);
    }

    private static String apkName(Store store) {
        return "bluebean-" + store.version.replaceAll("[^A-Za-z0-9._-]", "_") + ".apk";
    }
}
