package com.zalrotra.bluebean.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One answer. Most are the app's envelope {"code":..,"errorreason":..,"result":..}, where result
 * is a JSON value (the app's ResponseHandler reads it into a String field through fastjson, which
 * keeps the JSON text; the Retrofit converter converts it to the asked type).
 */
public class Reply {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    int status = 200;
    String contentType;
    byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    /** Ends a handler with the given reply (e.g. a refusal deep in a helper). */
    public static class Refused extends RuntimeException {
        final Reply reply;

        public Refused(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    public static Reply ok(Object result) {
        return envelope(new JsonPrimitive(0), null, result);
    }

    public static Reply fail(int code, String reason) {
        return envelope(new JsonPrimitive(code), reason, null);
    }

    public static Refused refuse(int code, String reason) {
        return new Refused(fail(code, reason));
    }

    /** The envelope with any code (UPDateAPKBean wants it as a string); null members are left out. */
    public static Reply envelope(JsonPrimitive code, String reason, Object result) {
        JsonObject o = new JsonObject();
        o.add("code", code);
        if (reason != null) o.addProperty("errorreason", reason);
        if (result != null) o.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return raw("application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply raw(String contentType, byte[] body) {
        Reply r = new Reply();
        r.contentType = contentType;
        r.body = body;
        return r;
    }

    public static Reply notFound() {
        Reply r = raw("text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        r.status = 404;
        return r;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    void send(HttpExchange ex) throws IOException {
        Headers h = ex.getResponseHeaders();
        if (contentType != null) h.set("Content-Type", contentType);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            putExact(h, e.getKey(), e.getValue());
        }
        byte[] b = body == null ? new byte[0] : body;
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /**
     * Headers turns every name into "Token" form, but the app's HttpRequestTask takes the token
     * only from a header named exactly "token"; so the name goes as given straight into the map
     * behind Headers (its field "map": opened by --add-opens
     * jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED, else reached through sun.misc.Unsafe).
     * Should both fail the header is set the normal way.
     */
    @SuppressWarnings("unchecked")
    private static void putExact(Headers h, String name, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        try {
            Field mapField = Headers.class.getDeclaredField("map");
            Object map;
            try {
                mapField.setAccessible(true);
                map = mapField.get(h);
            } catch (RuntimeException notOpened) {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Object unsafe = theUnsafe.get(null);
                long offset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, mapField);
                map = unsafeClass.getMethod("getObject", Object.class, long.class).invoke(unsafe, h, offset);
            }
            ((Map<String, List<String>>) map).put(name, values);
        } catch (ReflectiveOperationException | RuntimeException e) {
            h.set(name, value);
        }
    }
}
