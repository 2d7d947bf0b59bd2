/*
 * Pairs an error code with a message; the code is fixed at construction, while the message can be
 * replaced.
 */
package com.jalvirex.server.function;

/**
 * 接口方法执行的错误信息
 */
public class ErrorInfo {

	private int errCode;
	private String errMsg;

	public ErrorInfo(int errCode, String errMsg) {
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void SetErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
