// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 系统配置，读取classpath上的configuration.properties
 */
public class Configuration {

    private static final Properties PROPS = new Properties();

    static {
        try (InputStream in = Configuration.class.getClassLoader().getResourceAsStream("configuration.properties")) {
            if (in != null) {
                PROPS.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (Exception e) {
            System.err.println("读取configuration.properties失败：" + e.getMessage());
        }
    }

    public static String getString(String key) {
        return PROPS.getProperty(key, "").trim();
    }

    public static String getString(String key, String defaultValue) {
        String value = getString(key);
        return value.isEmpty() ? defaultValue : value;
    }
}
