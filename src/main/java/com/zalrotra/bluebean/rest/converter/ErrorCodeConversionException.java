package com.zalrotra.bluebean.rest.converter;

import retrofit.converter.ConversionException;

/**
 * The server answered with a non-zero code; the message is the server's errorreason.
 */
public class ErrorCodeConversionException extends ConversionException {

    public ErrorCodeConversionException(String message) {
        super(message);
    }
}
