package com.quareto.sociax.t4.exception;

/**
 * The server did not accept the signed-in account's token.
 */
public class VerifyErrorException extends Exception {

    public VerifyErrorException(String message) {
        super(message);
    }
}
