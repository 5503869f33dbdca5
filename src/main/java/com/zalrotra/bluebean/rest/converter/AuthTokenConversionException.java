package com.zalrotra.bluebean.rest.converter;

import retrofit.converter.ConversionException;

/**
 * The server rejected the login token (codes -300, -301, -302).
 */
public class AuthTokenConversionException extends ConversionException {

    public AuthTokenConversionException(String message) {
        super(message);
    }
}
