/*
 * Unchecked error for a time value that cannot be parsed as a number.
 */
package com.quareto.sociax.thinksnsbase.exception;

/**
 * 时间无法转成友好格式（非数字的时间戳）。不受检：调用方可以不 catch。
 */
public class TimeIsOutFriendly extends RuntimeException {

    public TimeIsOutFriendly(String message) {
        super(message);
    }
}
