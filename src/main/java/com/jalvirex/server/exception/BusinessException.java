/*
 * Unchecked exception that keeps an integer error code, with its message taken from
 * ErrorCodeManage.getErrorMessage for that code and, in the varargs constructor, the given string
 * arguments.
 */
package com.jalvirex.server.exception;

/**
 * 业务异常类
 */
@Deprecated
public class BusinessException extends RuntimeException {

	private int errorCode;

	public BusinessException(int errorCode) {
		super(ErrorCodeManage.getErrorMessage(errorCode));
		this.errorCode = errorCode;
	}

	public BusinessException(int errorCode, String... args) {
		super(ErrorCodeManage.getErrorMessage(errorCode, args));
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

}
