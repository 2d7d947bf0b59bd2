/*
 * Mutable holder for a function's outcome: an error number, an error message and named results. A
 * new instance has error number 0, an empty message and no results.
 */
package com.jalvirex.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 功能返回的结果：错误号、错误信息和按设置顺序保存的结果集
 */
public class ResultVo
{
    private int errorNo = 0;
    private String errorMsg = "";
    /**
     * LinkedHashMap keeps results in first-insertion order; setting an existing name replaces its
     * value but keeps its original position.
     */
    private Map<String, Object> results = new LinkedHashMap<String, Object>();

    public int getErrorNo()
    {
        return errorNo;
    }

    public void setErrorNo(int errorNo)
    {
        this.errorNo = errorNo;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }

    /**
     * Returns the live map itself, so changes made through it change this object.
     */
    public Map<String, Object> getResults()
    {
        return results;
    }

    public void setResult(String name, Object value)
    {
        results.put(name, value);
    }
}
