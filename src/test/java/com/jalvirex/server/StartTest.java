/*
 * Runs ExampleHost.main with a class name, function number and name=value arguments, then checks
 * the captured output: errorNo|errorInfo, then each data set's name, fields and values joined by
 * |.
 */
package com.jalvirex.server;

import static org.junit.Assert.assertEquals;

import com.jalvirex.ias.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StartTest
{
    private static String run(String... args) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is restored in finally so a failing main doesn't swallow later tests' console
        // output.
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try
        {
            ExampleHost.main(args);
        } finally
        {
            System.setOut(console);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void hostRunsAFunctionClassAndPrintsTheResponse() throws Exception
    {
        assertEquals("0|调用成功\n", run("com.jalvirex.server.TradeFunctionTemplate", "1001", "amount=5"));
        assertEquals("0|\nrow\nbefore|execute|after\nen|" + Thread.currentThread().getName().split("_")[0] + "_r9|ok\n",
                run(BaseFunctionTest.Base.class.getName(), "3001", "@sys_locale=en", "@sys_request_id=r9"));
    }
}
