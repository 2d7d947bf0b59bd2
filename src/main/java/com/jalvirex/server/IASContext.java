/*
 * Bundles the request and response handed to a function's invoke call.
 */
package com.jalvirex.server;

/**
 * 应用服务器传入的调用上下文
 */
public interface IASContext
{
    IASRequest getRequest();

    IASResponse getResponse();
}
