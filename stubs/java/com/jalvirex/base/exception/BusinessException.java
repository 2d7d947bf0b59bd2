// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.exception;

/**
 * 业务异常：错误码和提示信息参数
 */
public class BusinessException extends RuntimeException {

    private int errorCode;
    private String[] params;

    public BusinessException(int errorCode, String... params) {
        super("业务异常[" + errorCode + "]");
        this.errorCode = errorCode;
        this.params = params;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String[] getParams() {
        return params;
    }
}
