package com.zalrotra.bluebean.utils;

import org.json.JSONException;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * An app error with a type code. The codes are those BaseFragment.handleExpection switches on:
 * 1 no network, 2 socket/connect failure, 3 HTTP status, 5 JSON, 6 IO, 7 runtime,
 * 9 empty result (built by callers), 17 user/token rejected by the server.
 */
public class AppException extends Exception {

    public static final byte TYPE_NETWORK = 1;
    public static final byte TYPE_SOCKET = 2;
    public static final byte TYPE_HTTP_CODE = 3;
    public static final byte TYPE_JSON = 5;
    public static final byte TYPE_IO = 6;
    public static final byte TYPE_RUN = 7;
    public static final byte TYPE_USER_FAILED = 17;

    private byte type;
    private int code;

    public AppException(byte type, int code, String message, Exception cause) {
        super(message, cause);
        this.type = type;
        this.code = code;
    }

    public byte getType() {
        return type;
    }

    public static AppException http(int code) {
        return new AppException(TYPE_HTTP_CODE, code, "HTTP " + code, null);
    }

    public static AppException userfaild(int code) {
        return new AppException(TYPE_USER_FAILED, code, "user failed", null);
    }

    public static AppException json(JSONException e) {
        return new AppException(TYPE_JSON, 0, e.getMessage(), e);
    }

    public static AppException io(IOException e) {
        return new AppException(TYPE_IO, 0, e.getMessage(), e);
    }

    /** An unknown host means there is no usable network; other failures are connect failures. */
    public static AppException network(Exception e) {
        byte type = (e instanceof UnknownHostException) ? TYPE_NETWORK : TYPE_SOCKET;
        return new AppException(type, 0, e.getMessage(), e);
    }

    public static AppException run(Exception e) {
        return new AppException(TYPE_RUN, 0, e.getMessage(), e);
    }

    @Override
    public String toString() {
        return "AppException [type=" + type + ", code=" + code + ", message=" + getMessage() + "]";
    }
}
