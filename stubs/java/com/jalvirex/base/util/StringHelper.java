// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringHelper {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * delims中任一字符都是分隔符，空串不保留
     */
    public static String[] split(String str, String delims) {
        List<String> items = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(str, delims);
        while (tokenizer.hasMoreTokens()) {
            items.add(tokenizer.nextToken());
        }
        return items.toArray(new String[items.size()]);
    }
}
