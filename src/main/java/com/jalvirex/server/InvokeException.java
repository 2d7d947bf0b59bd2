/*
 * Unchecked exception carrying an integer error type alongside its message and optional cause.
 */
package com.jalvirex.server;

/**
 * 接口调用异常：错误类型从0起与功能号组成错误号，负数即为错误号本身
 */
public class InvokeException extends RuntimeException
{
    private int errorType;

    public InvokeException(String message, int errorType)
    {
        super(message);
        this.errorType = errorType;
    }

    public InvokeException(String message, Throwable cause, int errorType)
    {
        super(message, cause);
        this.errorType = errorType;
    }

    public int getErrorType()
    {
        return errorType;
    }

    /**
     * Returns the same stored value as getErrorType.
     */
    public int getErrorCode()
    {
        return errorType;
    }
}
