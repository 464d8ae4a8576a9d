package com.quareto.sociax.thinksnsbase.exception;

/**
 * The server's answer does not hold the data a model needs.
 */
public class DataInvalidException extends Exception {

    public DataInvalidException() {
    }

    public DataInvalidException(String message) {
        super(message);
    }
}
