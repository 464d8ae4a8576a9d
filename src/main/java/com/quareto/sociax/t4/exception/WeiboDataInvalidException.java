/*
 * DataInvalidException subtype for share data, so it can be caught on its own; it carries only the
 * message.
 */
package com.quareto.sociax.t4.exception;

import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;

/**
 * 分享数据不完整（没有 feed_id）
 */
public class WeiboDataInvalidException extends DataInvalidException {

    public WeiboDataInvalidException(String message) {
        super(message);
    }
}
