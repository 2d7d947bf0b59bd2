/*
 * Exposes the Spring application context through a static accessor that delegates to SpringUtil.
 */
package com.jalvirex.server;

import com.jalvirex.server.util.SpringUtil;

import org.springframework.context.ApplicationContext;

@Deprecated
public abstract class BaseEventSink
{
    public static ApplicationContext getContext()
    {
        return SpringUtil.getContext();
    }
}
