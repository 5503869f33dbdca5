package com.zalrotra.bluebean.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request, read whole before its handler runs: method, path and its {params}, query, headers,
 * the body as JSON or as multipart parts, and the user of the "token" header.
 */
public class Req {

    final BackendServer server;
    public final Store store;
    public final String method;
    public final String path;
    Map<String, String> pathParams = new HashMap<>();
    private final Map<String, String> query = new HashMap<>();
    private final HttpExchange ex;
    private final byte[] body;
    private Map<String, Part> parts;

    /** A multipart part: a form field (text()) or a file (filename, contentType, data). */
    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    Req(BackendServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.store = server.store;
        this.ex = ex;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getRawPath();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) query.put(decode(pair), "");
                else query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        body = readAll(ex.getRequestBody());
    }

    /** A path {param}, else a query parameter, else a multipart text field; null when absent. */
    public String param(String name) {
        if (pathParams.containsKey(name)) return pathParams.get(name);
        if (query.containsKey(name)) return query.get(name);
        Part p = part(name);
        return p == null ? null : p.text();
    }

    public int intParam(String name, int dflt) {
        String v = param(name);
        try {
            return v == null ? dflt : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public long longParam(String name, long dflt) {
        String v = param(name);
        try {
            return v == null ? dflt : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    /** The body as a JSON object; an empty body or the literal null gives an empty object. */
    public JsonObject json() {
        return asObject(new String(body, StandardCharsets.UTF_8));
    }

    /** A text (a body, a multipart "jsonData" part) as a JSON object; never null. */
    public static JsonObject asObject(String text) {
        if (text == null || text.trim().isEmpty()) return new JsonObject();
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw Reply.refuse(-200, "bad JSON body");
        }
    }

    /** A string member of a JSON object, or null. */
    public static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** The multipart part of that name, or null (also when the body is not multipart). */
    public Part part(String name) {
        if (parts == null) parts = parseMultipart();
        return parts.get(name);
    }

    /** The account of the request's "token" header, or null. */
    public Store.Account user() {
        return store.byToken(header("token"));
    }

    /** The account of the "token" header; without one the app is told to log in again (-300). */
    public Store.Account needUser() {
        Store.Account a = user();
        if (a == null) throw Reply.refuse(-300, "not logged in");
        return a;
    }

    private Map<String, Part> parseMultipart() {
        Map<String, Part> result = new LinkedHashMap<>();
        String type = header("Content-Type");
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) return result;
        String boundary = type.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attribute(line, "name");
                    p.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            p.data = Arrays.copyOfRange(body, headEnd + 4, end);
            if (p.name != null) result.put(p.name, p);
            pos = end + 2;
        }
        return result;
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String s = piece.trim();
            if (s.startsWith(name + "=")) {
                String v = s.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
