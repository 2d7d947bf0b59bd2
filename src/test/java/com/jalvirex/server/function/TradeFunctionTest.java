/*
 * Tests TradeFunction through Trade, which records each step and writes its step name into t_biz
 * from processBusiness and onBusinessError and into t_log from addTransLog. Any step named in the
 * fail list throws the exception chosen by kind. The tests expect success to run five steps and
 * commit both writes. A business failure should roll back business writes, run onBusinessError and
 * still keep the transaction log, and a database that refuses connections should answer -100.
 */
package com.jalvirex.server.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.ias.ExampleHost.Response;
import com.jalvirex.server.Host;
import com.jalvirex.server.ResultVo;
import com.jalvirex.server.SimpleFunctionTemplate;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class TradeFunctionTest {

    /**
     * 每步记录在结果中，processBusiness、onBusinessError写t_biz，addTransLog写t_log；fail中列出的步骤抛出kind异常
     */
    public static class Trade extends TradeFunction {
        private DataRow steps = new DataRow();

        public void initVar() { step("initVar", null); }
        public void checkInput() { step("checkInput", null); }
        public void checkBusiness() { step("checkBusiness", null); }
        public void processBusiness() { step("processBusiness", "t_biz"); }
        public void onBusinessError() { step("onBusinessError", "t_biz"); }
        public void addTransLog() { step("addTransLog", "t_log"); }

        public ResultVo returnToClient() {
            ResultVo vo = new ResultVo();
            vo.setResult("steps", steps);
            return vo;
        }

        private void step(String name, String table) {
            steps.set(name, "ok");
            if (table != null) {
                // Goes through the function's session, so the row commits or rolls back with it,
                // as the failure tests show.
                getJdbcSession().update("INSERT INTO " + table + " VALUES(?)", name);
            }
            // The processBusiness,onBusinessError case relies on the default separator being a
            // comma.
            if (Arrays.asList(getStrArrayParameter("fail")).contains(name)) {
                Host.raise(getStrParameter("kind"), getIntParameter("type"));
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts from empty t_biz and t_log.
        Host.tables();
    }

    @Test
    public void tradeCallRunsEveryStepAndCommits() throws Exception {
        Response response = Host.call(new Trade(), 1001, "req_id", "t1", "amount", "5");

        assertEquals(0, response.getErrorNo());
        assertEquals("[initVar, checkInput, checkBusiness, processBusiness, addTransLog]",
                response.getDataSets().get(0).getFields().toString());
        assertEquals("processBusiness", Host.query("SELECT v FROM t_biz"));
        assertEquals("addTransLog", Host.query("SELECT v FROM t_log"));
        // Only the checking connection is expected to be open, so the function's session has been
        // closed.
        assertEquals("1", Host.query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"));
        // Inputs are logged in the order sent, as name:value pairs each followed by a comma.
        assertTrue(Host.log("trade").contains("[" + Thread.currentThread().getName() + "]-[1001]-调用接口入参：{req_id:t1,amount:5,}"));
    }

    @Test
    public void failuresRollBackTheBusinessAndKeepTheTransLog() throws Exception {
        // processBusiness's insert is rolled back, while onBusinessError's insert and the trans
        // log both persist.
        Response response = Host.call(new Trade(), 1001, "fail", "processBusiness", "kind", "other");
        assertEquals(-9999, response.getErrorNo());
        assertEquals("意外错误", response.getErrorInfo());
        assertEquals("onBusinessError", Host.query("SELECT v FROM t_biz"));
        assertEquals("addTransLog", Host.query("SELECT v FROM t_log"));

        Host.tables();
        response = Host.call(new Trade(), 1001, "fail", "processBusiness,onBusinessError", "kind", "other");
        // When onBusinessError also fails, the two messages are joined with " | " and no business
        // row survives.
        assertEquals("意外错误 | 意外错误", response.getErrorInfo());
        assertEquals("", Host.query("SELECT v FROM t_biz"));
        assertEquals("addTransLog", Host.query("SELECT v FROM t_log"));

        Host.tables();
        // A failing addTransLog loses the log row and the business row, and -7 becomes the error
        // number.
        response = Host.call(new Trade(), 1001, "fail", "addTransLog", "kind", "invoke", "type", "-7");
        assertEquals(-7, response.getErrorNo());
        assertEquals("", Host.query("SELECT v FROM t_biz") + Host.query("SELECT v FROM t_log"));

        Host.tables();
        // A checkBusiness failure leaves no business row but keeps the log, with the text for code
        // 7 and parameter 100.
        response = Host.call(new Trade(), 1001, "fail", "checkBusiness", "kind", "base", "type", "7");
        assertEquals(7, response.getErrorNo());
        assertEquals("余额不足100", response.getErrorInfo());
        assertEquals("", Host.query("SELECT v FROM t_biz"));
        assertEquals("addTransLog", Host.query("SELECT v FROM t_log"));

        // A JdbcException answers -101 with a fixed text instead of its own message.
        response = Host.call(new Trade(), 1001, "fail", "checkInput", "kind", "jdbc");
        assertEquals(-101, response.getErrorNo());
        assertEquals("数据库操作失败", response.getErrorInfo());
    }

    @Test
    public void noSessionAnswers100() throws Exception {
        try (Connection admin = Host.db(); Statement st = admin.createStatement()) {
            // New connections fail while the password is changed; finally restores the empty
            // password for later tests.
            st.execute("ALTER USER SA SET PASSWORD 'locked'");
            try {
                Response trade = Host.call(new Trade(), 1001);
                Response query = Host.call(new SimpleFunctionTemplate(), 2001);
                assertEquals(-100 + "|数据库连接失败", trade.getErrorNo() + "|" + trade.getErrorInfo());
                assertEquals(-100 + "|数据库连接失败", query.getErrorNo() + "|" + query.getErrorInfo());
            } finally {
                st.execute("ALTER USER SA SET PASSWORD ''");
            }
        }
    }
}
