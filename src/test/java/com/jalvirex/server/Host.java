/*
 * Test helper that plays the application server. call turns alternating name/value strings into a
 * request, invokes a function on branch 8 and returns the filled Response, and row reads one row
 * of a named data set back. raise and packed supply the exceptions and result shapes that the
 * function tests switch between. tables, db, execute and query reach the database named in
 * configuration, and log reads today's log file so tests can look for written lines.
 */
package com.jalvirex.server;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.exception.CommonException;
import com.jalvirex.base.jdbc.DBPage;
import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.base.jdbc.exception.JdbcException;
import com.jalvirex.ias.ExampleHost.Context;
import com.jalvirex.ias.ExampleHost.DataSet;
import com.jalvirex.ias.ExampleHost.Request;
import com.jalvirex.ias.ExampleHost.Response;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 测试辅助：像应用服务器一样调用功能，读取应答、数据库和日志文件
 */
public class Host
{
    public static Response call(Function function, int funcNo, String... fields)
    {
        // LinkedHashMap keeps parameters in the order given, which the logged input line in the
        // trade test relies on; a repeated name keeps its first position but takes the last value.
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Fields must come in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < fields.length; i += 2)
        {
            map.put(fields[i], fields[i + 1]);
        }
        Response response = new Response();
        // The branch number is fixed at 8, and the helpers test expects getBranchNo to report it.
        function.invoke(new Context(new Request(funcNo, 8, map), response));
        return response;
    }

    /**
     * 结果集的第index行，字段名到值
     */
    public static Map<String, String> row(Response response, String name, int index)
    {
        // Only the first data set with the name is used; fields and values are paired by position.
        for (DataSet dataSet : response.getDataSets())
        {
            if (dataSet.getName().equals(name))
            {
                Map<String, String> row = new LinkedHashMap<String, String>();
                List<String> values = dataSet.getRows().get(index);
                for (int i = 0; i < values.size(); i++)
                {
                    row.put(dataSet.getFields().get(i), values.get(i));
                }
                return row;
            }
        }
        // A missing data set fails the test instead of returning null.
        throw new AssertionError("没有结果集" + name);
    }

    /**
     * 按种类抛出异常
     */
    public static void raise(String kind, int type)
    {
        // type is used only by base, common and invoke; server always uses -100, and any other
        // kind, null included, ends in IllegalStateException.
        if ("server".equals(kind))
            throw new com.jalvirex.server.exception.BusinessException(-100);
        if ("base".equals(kind))
            throw new com.jalvirex.base.exception.BusinessException(type, "100");
        if ("common".equals(kind))
            throw new CommonException("通用错误", type);
        if ("invoke".equals(kind))
            throw new InvokeException("调用错误", type);
        if ("jdbc".equals(kind))
            throw new JdbcException("连接断开", new SQLException("closed"));
        throw new IllegalStateException("意外错误");
    }

    /**
     * 各种打包类型的结果
     */
    public static ResultVo packed()
    {
        // first is shared by the row and list results, and the page holds only second.
        DataRow first = new DataRow();
        first.set("id", 1);
        first.set("name", "甲");
        DataRow second = new DataRow();
        second.set("id", 2);
        second.set("name", "乙");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("k", "v");
        ResultVo vo = new ResultVo();
        vo.setResult("row", first);
        vo.setResult("map", map);
        vo.setResult("list", Arrays.asList(first, second));
        // Current page 2, 2 rows per page, 5 rows in total, which makes 3 pages.
        vo.setResult("page", new DBPage(2, 2, 5, Arrays.asList(second)));
        return vo;
    }

    /**
     * 建表并清空
     */
    public static void tables() throws SQLException
    {
        // IF NOT EXISTS lets every test call this, and the deletes leave each test with empty
        // tables.
        execute("CREATE TABLE IF NOT EXISTS t_biz(v VARCHAR(40))");
        execute("CREATE TABLE IF NOT EXISTS t_log(v VARCHAR(40))");
        execute("DELETE FROM t_biz");
        execute("DELETE FROM t_log");
    }

    public static Connection db() throws SQLException
    {
        // Opens a new connection on every call, with url, user and password from configuration;
        // the caller must close it.
        return DriverManager.getConnection(Configuration.getString("db.url"),
                Configuration.getString("db.user"), Configuration.getString("db.password"));
    }

    public static void execute(String sql) throws SQLException
    {
        // Each statement runs on its own connection with JDBC's default auto-commit, and both are
        // closed even when the SQL fails.
        try (Connection conn = db(); Statement st = conn.createStatement())
        {
            st.execute(sql);
        }
    }

    /**
     * 第一列的值，以逗号连接
     */
    public static String query(String sql) throws SQLException
    {
        StringBuilder values = new StringBuilder();
        try (Connection conn = db(); ResultSet rs = conn.createStatement().executeQuery(sql))
        {
            while (rs.next())
            {
                // No rows gives an empty string; a NULL value appears as the text null.
                values.append(values.length() == 0 ? "" : ",").append(rs.getString(1));
            }
        }
        return values.toString();
    }

    /**
     * 今天的日志文件内容
     */
    public static String log(String fileName) throws Exception
    {
        // Base name plus today's date as yyyyMMdd under target/test-logs, read as UTF-8; a missing
        // file reads as empty, so contains checks simply fail.
        Path path = Paths.get("target/test-logs", fileName + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        return Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "";
    }
}
