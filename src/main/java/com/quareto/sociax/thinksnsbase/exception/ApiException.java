package com.quareto.sociax.thinksnsbase.exception;

/**
 * The server could not be reached or answered with an error.
 */
public class ApiException extends Exception {

    public ApiException() {
    }

    public ApiException(String message) {
        super(message);
    }
}
