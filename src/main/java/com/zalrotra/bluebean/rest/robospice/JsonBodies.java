package com.zalrotra.bluebean.rest.robospice;

import com.google.gson.Gson;
import com.zalrotra.bluebean.rest.converter.JsonResponseConverter;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedOutput;

/**
 * JSON request bodies, and reading of raw Retrofit responses the same way the
 * JsonResponseConverter reads typed ones.
 */
public final class JsonBodies {

    private static final JsonResponseConverter converter = new JsonResponseConverter(new Gson());

    private JsonBodies() {
    }

    public static TypedOutput toJsonBody(Object object) {
        return converter.toBody(object);
    }

    /**
     * Unwraps the envelope; a missing response (the call failed) is a ConversionException too.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getJsonBodyAs(Response response, Class<T> type) throws ConversionException {
        if (response == null || response.getBody() == null) {
            throw new ConversionException("no response body");
        }
        return (T) converter.fromBody(response.getBody(), type);
    }

    /**
     * The first header with that name, case ignored, or null.
     */
    public static String getHeader(String name, Response response) {
        for (Header header : response.getHeaders()) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}
