package com.fs.bean;

import java.util.Hashtable;

/**
 * An error of the business rules, carried with its error code.
 */
public class BeanException extends Exception {
	private int errorCode;

	public BeanException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Builds the exception from a result map: its "errno" gives the code and its "message", when
	 * present, the text; otherwise the text is where it happened.
	 */
	public static BeanException createException(String where, Hashtable result) {
		Object errno = result.get("errno");
		Object message = result.get("message");
		return new BeanException(message == null ? where : message.toString(), errno == null ? 0 : Integer.parseInt(errno.toString()));
	}

	public int getErrorCode() {
		return errorCode;
	}
}
