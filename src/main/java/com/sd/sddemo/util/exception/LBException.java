/*
 * General checked exception, built with or without a detail message.
 */
package com.sd.sddemo.util.exception;

/**
 * 
 * @ClassName: LBException 
 *
 */
public class LBException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public LBException() {
		super();
	}
	
	public LBException(String detailMessage) {
		super(detailMessage);
	}	
}
