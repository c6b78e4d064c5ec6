/*
 * Checked exception for failed database operations, built with or without a detail message.
 */
package com.sd.sddemo.util.exception;

/**
 * 
 * @ClassName: LBDBException
 * @Description: 操作数据库异常
 */
public class LBDBException extends Exception {

    private static final long serialVersionUID = 1L;

    public LBDBException() {
        super();
    }

    public LBDBException(String detailMessage) {
        super(detailMessage);
    }
}
