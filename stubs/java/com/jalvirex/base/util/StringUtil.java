// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return StringHelper.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringHelper.isNotEmpty(str);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String[] split(String str, String sep) {
        List<String> items = split2List(str, sep);
        return items.toArray(new String[items.size()]);
    }

    /**
     * 按sep原样分隔，第一段即使为空也保留，其后的空段不保留
     */
    public static List<String> split2List(String str, String sep) {
        List<String> items = new ArrayList<String>();
        int start = 0;
        while (true) {
            int end = str.indexOf(sep, start);
            String item = end < 0 ? str.substring(start) : str.substring(start, end);
            if (items.isEmpty() || item.length() > 0) {
                items.add(item);
            }
            if (end < 0) {
                return items;
            }
            start = end + sep.length();
        }
    }
}
