/*
 * Parses each response body into a Gson tree, unwraps the server envelope and turns its error
 * codes into exceptions, then binds what is left to the method's return type; request bodies go
 * the other way as UTF-8 JSON.
 */
package com.zalrotra.bluebean.rest.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Gson converter for the server's envelope {"code":0,"errorreason":"...","result":...}: a zero
 * code gives the result converted to the asked type, the codes -300/-301/-302 throw
 * AuthTokenConversionException, any other code throws ErrorCodeConversionException with the
 * server's reason. A body without a code is converted as a whole.
 */
public class JsonResponseConverter implements Converter {

    private final Gson gson;

    public JsonResponseConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // UTF-8 stays when the body has no MIME type or its type names no charset.
        String charset = "UTF-8";
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }
        JsonElement json;
        try {
            Reader reader = new InputStreamReader(body.in(), charset);
            try {
                json = new JsonParser().parse(reader);
            } finally {
                reader.close();
            }
        } catch (IOException | JsonParseException e) {
            // Read and syntax errors alike surface as ConversionException, so callers handle one
            // exception type.
            throw new ConversionException(e);
        }

        if (json.isJsonObject() && json.getAsJsonObject().has("code")) {
            JsonObject envelope = json.getAsJsonObject();
            int code = envelope.get("code").getAsInt();
            JsonElement reason = envelope.get("errorreason");
            // A missing or null errorreason gives a null message in either exception.
            String message = reason == null || reason.isJsonNull() ? null : reason.getAsString();
            // Token codes are tested before the general non-zero check, so they raise
            // AuthTokenConversionException, never ErrorCodeConversionException.
            if (code == -300 || code == -301 || code == -302) {
                throw new AuthTokenConversionException(message);
            }
            if (code != 0) {
                throw new ErrorCodeConversionException(message);
            }
            // With code 0 only the result member is bound; when it is absent json becomes null and
            // null is returned.
            json = envelope.get("result");
        }

        // A Void return is still parsed and checked for error codes, so RegisterRestClient's Void
        // calls fail on a non-zero code.
        if (json == null || json.isJsonNull() || type == Void.class) {
            return null;
        }
        // An empty result string means "no result", as in ResponseHandler.
        if (type != String.class && json.isJsonPrimitive() && json.getAsString().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Uses the same Gson instance as parsing, so both directions share its field naming.
        byte[] bytes = gson.toJson(object).getBytes(Charset.forName("UTF-8"));
        return new TypedByteArray("application/json; charset=UTF-8", bytes);
    }
}
