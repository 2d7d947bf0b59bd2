// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.jdbc;

import java.util.LinkedHashMap;

/**
 * 一行数据，字段按设置顺序保存
 */
public class DataRow extends LinkedHashMap<String, Object> {

    public void set(String name, Object value) {
        put(name, value);
    }
}
