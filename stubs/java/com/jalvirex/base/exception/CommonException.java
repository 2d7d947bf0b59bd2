// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.exception;

public class CommonException extends RuntimeException {

    private int errorType;

    public CommonException(String message, int errorType) {
        super(message);
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
