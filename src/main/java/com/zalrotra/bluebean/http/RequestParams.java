package com.zalrotra.bluebean.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * Request parameters for HttpManager: a query string for GET (toString) and multipart parts for
 * POST and PUT (getEntity). A second put under the same key replaces the first.
 */
public class RequestParams {

    private final Map<String, String> strings = new LinkedHashMap<String, String>();
    private final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();

    public void put(String key, String value) {
        strings.put(key, value);
    }

    /** Throws when the file cannot be read. */
    public void put(String key, File file) throws FileNotFoundException {
        files.put(key, new FilePart(key, file));
    }

    /** The string values as multipart text parts (UTF-8), then the files as file parts. */
    public Part[] getEntity() {
        List<Part> parts = new ArrayList<Part>();
        for (Map.Entry<String, String> e : strings.entrySet()) {
            parts.add(new StringPart(e.getKey(), e.getValue(), "UTF-8"));
        }
        parts.addAll(files.values());
        return parts.toArray(new Part[parts.size()]);
    }

    /** "" when there are no string values, otherwise "?k1=v1&k2=v2", URL-encoded. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : strings.entrySet()) {
            sb.append(sb.length() == 0 ? '?' : '&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
