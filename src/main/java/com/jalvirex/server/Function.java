/*
 * Single entry point a function implements, receiving request and response through the context.
 */
package com.jalvirex.server;

/**
 * 功能接口，应用服务器每次请求新建一个实例并调用invoke
 */
public interface Function
{
    void invoke(IASContext context);
}
