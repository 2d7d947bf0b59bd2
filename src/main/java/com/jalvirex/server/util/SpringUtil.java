/*
 * Loads one Spring application context when the class loads, from XML files named in
 * configuration, and serves bean lookups by id from it.
 */
package com.jalvirex.server.util;

import com.jalvirex.base.config.Configuration;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringUtil {

    private final static Logger logger = Logger.getLogger(SpringUtil.class);

    private static ApplicationContext ctx;

    static {
        String serviceFile = Configuration.getString("system.service_conf_path","applicationContext.xml");
        try {
            // The setting may list several classpath files separated by '|', so "a.xml|b.xml"
            // becomes two config locations.
            ctx = new ClassPathXmlApplicationContext(serviceFile.split("\\|"));
        } catch (Exception e) {
            // The error is only logged, so ctx stays null and getContext then returns null.
            logger.error("加载spring配置文件[" + serviceFile + "]失败", e);
        }
    }

    public static ApplicationContext getContext() {
        return ctx;
    }

    public static Object getBean(String beanId) {
        return getContext().getBean(beanId);
    }

    public static <T> T getBean(String beanId, Class<T> clazz) {
        // Spring checks the bean against clazz and fails if it is of another type.
        return getContext().getBean(beanId,clazz);
    }

}
