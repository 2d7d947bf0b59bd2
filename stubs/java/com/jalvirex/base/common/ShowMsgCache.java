// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.common;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 提示信息：classpath上的showmsg_<locale>.properties，否则showmsg.properties，{0}、{1}…用参数替换
 */
public class ShowMsgCache {

    private static final Map<String, Properties> CACHE = new ConcurrentHashMap<String, Properties>();

    public static String getShowMsg(int code, String... params) {
        return getShowMsg(null, code, params);
    }

    public static String getShowMsg(String locale, int code, String... params) {
        String text = null;
        if (locale != null && locale.length() > 0) {
            text = load("showmsg_" + locale + ".properties").getProperty(String.valueOf(code));
        }
        if (text == null) {
            text = load("showmsg.properties").getProperty(String.valueOf(code));
        }
        return text == null ? null : MessageFormat.format(text, (Object[]) params);
    }

    private static Properties load(String name) {
        Properties props = CACHE.get(name);
        if (props == null) {
            props = new Properties();
            try (InputStream in = ShowMsgCache.class.getClassLoader().getResourceAsStream(name)) {
                if (in != null) {
                    props.load(new InputStreamReader(in, "UTF-8"));
                }
            } catch (Exception e) {
                System.err.println("读取" + name + "失败：" + e.getMessage());
            }
            CACHE.put(name, props);
        }
        return props;
    }
}
