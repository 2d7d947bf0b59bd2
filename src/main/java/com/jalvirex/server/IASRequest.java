/*
 * Read-only view of one request: identifying numbers plus named fields, enumerable by index.
 */
package com.jalvirex.server;

/**
 * 客户端请求：功能号、分支号和字段
 */
public interface IASRequest
{
    int getFuncNo();

    int getBranchNo();

    int getFieldCount();

    String getFieldName(int index);

    /**
     * 字段不存在时返回null
     */
    String getFieldValue(String name);
}
