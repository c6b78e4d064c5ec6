package com.sd.sddemo.util.http;

import java.io.IOException;

/**
 * @description thrown when Base64 data is invalid.
 * 
 */
public class Base64DataException extends IOException {

	/**
     * Constructs a new exception with the specified detail message.
     * @param detailMessage detail message.
     */
    public Base64DataException(String detailMessage) {
        // Being an IOException, existing I/O catch blocks also receive it.
        super(detailMessage);
    }

}
