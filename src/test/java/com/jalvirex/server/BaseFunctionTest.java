/*
 * Drives BaseFunction through Base and Host.call, then checks every way an answer can end. Base
 * picks its action from the do parameter, records what before, execute and after see in one shared
 * DataRow, and returns that row as data set row. The tests read answers back as errorNo|errorInfo
 * or as one row of a named data set. Between them they fix the error code mapping, parameter
 * checks and paging defaults, how each result type is packed, and how Spring beans are looked up.
 */
package com.jalvirex.server;

import static org.junit.Assert.assertEquals;

import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.ias.ExampleHost.DataSet;
import com.jalvirex.ias.ExampleHost.Response;
import com.jalvirex.server.function.SimpleFunctionTest.Query;
import com.jalvirex.server.util.SpringUtil;

import java.util.Map;

import org.junit.Test;

public class BaseFunctionTest
{
    /**
     * do=none 返回null，do=pack 返回各种打包类型，do=raise 抛出kind异常，do=check 检查参数，
     * do=spring 取Bean，do=unsupported 返回不支持的类型；其余返回before/execute/after记录的一行
     */
    public static class Base extends BaseFunction
    {
        /**
         * Written by before, execute and after on the same instance, so the returned row shows the
         * three steps in call order; every call here builds a new Base, so rows never carry over.
         */
        private DataRow row = new DataRow();

        @Override
        public void before()
        {
            // Reads the locale sent as @sys_locale; the first test expects en here.
            row.set("before", getSysParameter(BusConstants.SYS_PARAM_LOCALE));
        }

        @Override
        public ResultVo execute() throws Exception
        {
            String act = getStrParameter("do");
            ResultVo vo = new ResultVo();
            if ("none".equals(act))
                return null;
            // Returns the packed result directly, so the row data set in this answer is the packed
            // first row, not this function's step record.
            if ("pack".equals(act))
                return Host.packed();
            // Host.raise throws on every path, so a raise action never reaches the row code below.
            if ("raise".equals(act))
                Host.raise(getStrParameter("kind"), getIntParameter("type"));
            if ("check".equals(act))
            {
                // The tests expect -300100 and a message naming the field when the value is
                // missing or, for the int check, not a number.
                row.set("name", getAndCheckStrParam("name"));
                row.set("n", getAndCheckIntParam("n"));
                // parameterChecks expects 1/1000 for page -3 with numperpage 5000, and 1/20 when
                // neither is sent.
                row.set("page", getCurrPage() + "/" + getPageCount());
            }
            if ("spring".equals(act))
                row.set("bean", getService("greeting"));
            // A plain Object is not a packable result; errorCodes expects -1000 with the generic
            // system error text.
            if ("unsupported".equals(act))
                vo.setResult("x", new Object());
            // Expected as the caller's thread name prefix, an underscore and the request id, as
            // the first test checks.
            row.set("execute", Thread.currentThread().getName());
            vo.setResult("row", row);
            return vo;
        }

        @Override
        public void after()
        {
            row.set("after", "ok");
        }
    }

    private static String answer(String... fields)
    {
        // Runs a fresh Base as function 3001 and reduces the answer to errorNo|errorInfo for
        // compact assertions.
        Response response = Host.call(new Base(), 3001, fields);
        return response.getErrorNo() + "|" + response.getErrorInfo();
    }

    @Test
    public void baseCallReadsSystemParametersAndRunsBeforeExecuteAfter()
    {
        // Calls rename the current thread to prefix_requestId, so only the part before the first
        // underscore stays stable across tests.
        String thread = Thread.currentThread().getName().split("_")[0];
        Response response = Host.call(new Base(), 3001, "@sys_request_id", "req42", "@sys_locale", "en");

        assertEquals("{before=en, execute=" + thread + "_req42, after=ok}", Host.row(response, "row", 0).toString());
        // Business error 7 with parameter 100 gives an en text; errorCodes shows that fr falls
        // back to the default text.
        assertEquals("7|Short of 100", answer("@sys_locale", "en", "do", "raise", "kind", "base", "type", "7"));
    }

    @Test
    public void errorCodes()
    {
        // Invoke and common errors with positive types are expected as a base plus the type (3
        // gives -300103, 42 gives -300142), while negative types pass through unchanged.
        assertEquals("-300103|调用错误", answer("do", "raise", "kind", "invoke", "type", "3"));
        assertEquals("-300142|调用错误", answer("do", "raise", "kind", "invoke", "type", "42"));
        assertEquals("-77|调用错误", answer("do", "raise", "kind", "invoke", "type", "-77"));
        assertEquals("-300105|通用错误", answer("do", "raise", "kind", "common", "type", "5"));
        assertEquals("-66|通用错误", answer("do", "raise", "kind", "common", "type", "-66"));
        assertEquals("7|余额不足100", answer("@sys_locale", "fr", "do", "raise", "kind", "base", "type", "7"));
        // Code 8 has no message, so the expected text is a fallback that carries the code.
        assertEquals("8|未知错误[8]", answer("do", "raise", "kind", "base", "type", "8"));
        // JDBC errors, unexpected exceptions and unsupported results all end as -1000 here,
        // whereas SimpleFunction's tests expect -101 and -9999.
        assertEquals("-1000|系统出现异常", answer("do", "raise", "kind", "jdbc"));
        assertEquals("-1000|系统出现异常", answer("do", "raise", "kind", "other"));
        assertEquals("-1000|系统出现异常", answer("do", "unsupported"));
    }

    @Test
    public void parameterChecks()
    {
        assertEquals("-300100|[name]不能为空！", answer("do", "check", "n", "1"));
        assertEquals("-300100|[n]不是数字！", answer("do", "check", "name", "x", "n", "abc"));
        Response response = Host.call(new Base(), 3001, "do", "check", "name", "x", "n", "5", "page", "-3", "numperpage", "5000");
        assertEquals("1/1000", Host.row(response, "row", 0).get("page"));
        response = Host.call(new Base(), 3001, "do", "check", "name", "x", "n", "5");
        assertEquals("1/20", Host.row(response, "row", 0).get("page"));
    }

    @Test
    public void packingEachResultType()
    {
        assertEquals("0|调用成功", answer("do", "none"));
        // Both function families must pack the same ResultVo identically.
        for (Function function : new Function[] {new Base(), new Query()})
        {
            Response response = Host.call(function, 3001, "do", "pack");
            StringBuilder names = new StringBuilder();
            for (DataSet dataSet : response.getDataSets())
                names.append(dataSet.getName()).append(dataSet.getRows().size()).append(' ');
            // Name plus row count: a DataRow and a Map give one row each, a list gives one row per
            // element, and a DBPage gives two data sets, page0 with its rows and page1 with its
            // paging figures.
            assertEquals("row1 map1 list2 page01 page11 ", names.toString());
            assertEquals("{id=2, name=乙}", Host.row(response, "list", 1).toString());
            assertEquals("{id=2, name=乙}", Host.row(response, "page0", 0).toString());
            Map<String, String> page = Host.row(response, "page1", 0);
            // DBPage(2, 2, 5, ...) gives page_count 2, curr_page 2, total_rows 5, and total_pages
            // (5 + 2 - 1) / 2 = 3.
            assertEquals("2|2|5|3", page.get("page_count") + "|" + page.get("curr_page") + "|"
                    + page.get("total_rows") + "|" + page.get("total_pages"));
        }
    }

    @Test
    public void springBeans()
    {
        // The greeting bean must be reachable from a function, from SpringUtil and from
        // BaseEventSink's context alike.
        Response response = Host.call(new Base(), 3001, "do", "spring");
        assertEquals("你好", Host.row(response, "row", 0).get("bean"));
        assertEquals("你好", SpringUtil.getBean("greeting", String.class));
        assertEquals("你好", BaseEventSink.getContext().getBean("greeting"));
    }
}
