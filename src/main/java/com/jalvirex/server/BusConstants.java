/*
 * Holds shared constants for function invocation: a success code, markers for system parameters, a
 * default page size, a parameter encryption status and negative core error codes.
 */
package com.jalvirex.server;

/**
 * 业务底层常量类
 */
public class BusConstants
{
    /**
     * 调用成功码
     */
    public static final int INVOKE_FUNCTION_SUCCESS = 0; // 调用成功

    /**
     * 系统参数标识
     */
    public static final String SYS_PARAM_FLAG = "@sys_"; // 系统参数标识
    public static final String SYS_PARAM_REQUEST_ID = "request_id"; // 请求id标志
    public static final String SYS_PARAM_LOCALE = "locale"; // 地区id标志

    /**
     * 每页条数默认数
     */
    public static final int ROW_OF_PAGE = 20; // 每页条数

    /**
     * 参数加密状态
     */
    public static final int PARAM_ENCRYPT_SATATUS = 1; // 用户参数不加密标志

    /**
     * 核心错误编号约定
     */
    public static final int SYSTEM_EXCEPTION = -1000; // 系统异常
    /**
     * Errors about the function number and request parameters fall in the -2000 range, apart from
     * the -1000 system exception.
     */
    public static final int VAIN_FUNCNO_EXCEPTION = -2001; // 业务功能号无效异常
    public static final int EMPTY_FUNCNO_EXCEPTION = -2002; // 业务功能号为空异常
    public static final int NOT_EXISTS_FUNCNO_EXCEPTION = -2003; // 业务功能号不存在异常
    public static final int EMPTY_PARAM_EXCEPTION = -2004; // 请求参数为空异常
}
