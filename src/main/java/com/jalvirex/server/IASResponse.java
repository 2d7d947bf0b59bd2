/*
 * Contract for filling a server answer with error number, error text and named data sets.
 */
package com.jalvirex.server;

/**
 * 服务端应答：错误号、错误信息和结果集
 */
public interface IASResponse
{
    void setErrorNo(int errorNo);

    void setErrorInfo(String errorInfo);

    void newDataSet();

    void setDataSetName(String name);

    void addField(String name);

    void addValue(String value);

    void clear();
}
