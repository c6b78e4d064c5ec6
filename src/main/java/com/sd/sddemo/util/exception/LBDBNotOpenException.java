/*
 * Checked exception for a database used before it was opened, built with or without a detail
 * message.
 */
package com.sd.sddemo.util.exception;

/**
 * 
 * @ClassName: LBDBNotOpenException 
 * @Description: 没有打开数据库异常
 *
 */
public class LBDBNotOpenException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public LBDBNotOpenException() {
		super();
	}
	
	public LBDBNotOpenException(String detailMessage) {
		super(detailMessage);
	}
}
