/*
 * Checks per-type log files and masking of sensitive input. callLogging runs Query's log action
 * with a fresh request id and returns the thread-and-function prefix that its lines carry. The
 * masking test captures simpleLogger output through a temporary root appender, then reads the
 * query log file.
 */
package com.jalvirex.server.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvirex.server.BaseFunctionTest.Base;
import com.jalvirex.server.Host;
import com.jalvirex.server.function.SimpleFunctionTest.Query;

import java.io.StringWriter;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LoggerHelperTest {

    private static String callLogging() {
        // The random id makes the renamed thread, and so the prefix, unique, so lines from earlier
        // runs in today's files can't match.
        Host.call(new Query(), 2001, "do", "log", "req_id", UUID.randomUUID().toString());
        return "[" + Thread.currentThread().getName() + "]-[2001]-";
    }

    @Test
    public void linesGoToTheFileOfTheirLogType() throws Exception {
        String prefix = callLogging();
        assertTrue(Host.log("trade").contains(" DEBUG " + prefix + "交易调试"));
        assertTrue(Host.log("query").contains(" INFO " + prefix + "查询信息"));
        assertTrue(Host.log("default").contains(" ERROR " + prefix + "默认错误"));
    }

    @Test
    public void linesBelowTheSetLevelAreLeftOut() throws Exception {
        String prefix = callLogging();
        assertFalse(Host.log("query").contains(prefix + "查询调试"));
        assertFalse(Host.log("default").contains(prefix + "默认信息"));
    }

    @Test
    public void maskedKeysShowOnlyTheirLength() throws Exception {
        String[] fields = {"user", "bob", "password", "abc123", "token", "t0k3n", "pin", "9999"};
        StringWriter out = new StringWriter();
        // Logger name and message only, so the regex can match the whole line.
        WriterAppender appender = new WriterAppender(new PatternLayout("%c %m%n"), out);
        Logger.getRootLogger().addAppender(appender);
        try {
            Host.call(new Base(), 3001, fields);
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
        // Masked keys are expected as their length and six asterisks whatever the value's length.
        assertTrue(out.toString(), out.toString().matches("(?s).*simpleLogger 3001\\|0\\|\\|\\d+\\|"
                + "\\{user:bob,password\\.length:6\\|\\*{6},token\\.length:5\\|\\*{6},pin\\.length:4\\|\\*{6}\\}\n.*"));

        String marker = UUID.randomUUID().toString();
        Host.call(new Query(), 3001, "req_id", marker, "user", "bob", "password", "abc123", "token", "t0k3n", "pin", "9999");
        // The file log shows masked keys only as name.length:n.
        assertTrue(Host.log("query").contains("调用接口入参：{req_id:" + marker
                + ",user:bob,password.length:6,token.length:5,pin.length:4,}"));
        assertFalse(out.toString().contains("abc123") || Host.log("query").contains("t0k3n"));
    }
}
