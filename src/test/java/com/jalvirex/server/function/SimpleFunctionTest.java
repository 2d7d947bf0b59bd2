/*
 * Tests SimpleFunction through Query, which records each step it reaches and throws the exception
 * chosen by kind when the fail parameter names that step. The tests check that a call runs
 * initVar, checkInput and processBusiness, writes through its JDBC session and logs the result.
 * They also check how each exception kind maps to an error number and text, and what the parameter
 * and number helpers return.
 */
package com.jalvirex.server.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.ias.ExampleHost.Response;
import com.jalvirex.server.Host;
import com.jalvirex.server.ResultVo;

import java.util.Map;

import org.junit.Test;

public class SimpleFunctionTest {

	/**
	 * do=write 写t_biz，do=pack 返回各种打包类型，do=helpers 返回参数与数字工具的结果，do=log 写各类日志；
	 * fail指定的步骤抛出kind异常
	 */
	public static class Query extends SimpleFunction {
		/**
		 * Entries become the steps data set's fields in call order.
		 */
		private DataRow steps = new DataRow();

		public void initVar() { step("initVar"); }
		public void checkInput() { step("checkInput"); }

		public void processBusiness() {
			step("processBusiness");
			if ("write".equals(getStrParameter("do"))) {
				// The first test expects this row to be readable afterwards from a separate
				// connection.
				getJdbcSession().update("INSERT INTO t_biz VALUES(?)", "query");
			} else if ("log".equals(getStrParameter("do"))) {
				// LoggerHelperTest expects each type in its own file, with other going to the
				// default file, and expects query debug and other info lines to be left out.
				getLogger("trade").debug(getFuncNo(), "交易调试");
				getLogger("query").debug(getFuncNo(), "查询调试");
				getLogger("query").info(getFuncNo(), "查询信息");
				getLogger("other").info(getFuncNo(), "默认信息");
				getLogger("other").error(getFuncNo(), "默认错误");
			}
		}

		public ResultVo returnToClient() {
			if ("pack".equals(getStrParameter("do"))) {
				return Host.packed();
			}
			ResultVo vo = new ResultVo();
			vo.setResult("steps", steps);
			if ("helpers".equals(getStrParameter("do"))) {
				DataRow row = new DataRow();
				// An empty value counts as missing, so the default is returned.
				row.set("str", getStrParameter("empty", "默认"));
				// The expected a/b shows that the empty piece between the two separators is
				// dropped.
				row.set("array", String.join("/", getStrArrayParameter("list", ";")));
				row.set("int", getIntParameter("missing", 7));
				// Only page=3 is sent; the expected 3/20 implies a default page size of 20.
				row.set("page", getCurrPage() + "/" + getPageCount());
				// Left-to-right evaluation makes getRemoveParam run first, returning a;;b, so
				// containsKey then sees false.
				row.set("removed", getRemoveParam("list") + getParamMap().containsKey("list"));
				// 12 + 3 + 0.5 + 0 = 15.5, so the unparsable x is expected to give 0.
				row.set("num", toInt("12") + toLong("3") + toFlat("0.5") + toDouble("x"));
				// Expected 2.50/3/4/1.50/0.13: floating values get two decimals, and 0.125 rounds
				// up.
				row.set("text", doubleFormatToTwo(2.5) + "/" + toString(3) + "/" + toString(4L) + "/" + toString(1.5f) + "/" + toString(0.125));
				row.set("funcBranch", getFuncNo() + "/" + getBranchNo());
				vo.setResult("helpers", row);
			}
			return vo;
		}

		private void step(String name) {
			steps.set(name, "ok");
			// The step is recorded before the check, so a failing step still shows in the row.
			if (name.equals(getStrParameter("fail"))) {
				Host.raise(getStrParameter("kind"), getIntParameter("type"));
			}
		}
	}

	@Test
	public void queryCallRunsEveryStepInASession() throws Exception {
		Host.tables();
		Response response = Host.call(new Query(), 2001, "do", "write", "req_id", "q1");

		assertEquals(0, response.getErrorNo());
		assertTrue(Thread.currentThread().getName().endsWith("_q1"));
		assertEquals("[initVar, checkInput, processBusiness]", response.getDataSets().get(0).getFields().toString());
		assertEquals("query", Host.query("SELECT v FROM t_biz"));
		assertTrue(Host.log("query").contains("[" + Thread.currentThread().getName() + "]-[2001]-调用接口完成，请求结果：0||<steps:{"));

		response = Host.call(new Query(), 2001, "fail", "checkInput", "kind", "common", "type", "3");
		// Common type 3 gives -200103 here but -300103 in BaseFunction, and no data set is
		// returned on failure.
		assertEquals(-200103, response.getErrorNo());
		assertEquals("通用错误", response.getErrorInfo());
		assertTrue(response.getDataSets().isEmpty());
	}

	@Test
	public void eachExceptionKindAnswersItsCodeAndText() {
		// jdbc maps to -101 and any other exception to -9999 with its message, where BaseFunction
		// gives -1000 for both.
		String[][] cases = {
			{"server", "0", "-100|数据库连接失败"},
			{"base", "7", "7|余额不足100"},
			{"base", "8", "8|未知错误[8]"},
			{"invoke", "-55", "-55|调用错误"},
			{"jdbc", "0", "-101|数据库操作失败"},
			{"other", "0", "-9999|意外错误"},
		};
		for (String[] c : cases) {
			Response response = Host.call(new Query(), 2001, "fail", "processBusiness", "kind", c[0], "type", c[1]);
			assertEquals(c[0], c[2], response.getErrorNo() + "|" + response.getErrorInfo());
		}
	}

	@Test
	public void parameterAndNumberHelpers() {
		Response response = Host.call(new Query(), 2002, "do", "helpers", "empty", "", "list", "a;;b", "page", "3");
		Map<String, String> row = Host.row(response, "helpers", 0);

		assertEquals("默认", row.get("str"));
		assertEquals("a/b", row.get("array"));
		assertEquals("7", row.get("int"));
		assertEquals("3/20", row.get("page"));
		assertEquals("a;;bfalse", row.get("removed"));
		assertEquals("15.5", row.get("num"));
		assertEquals("2.50/3/4/1.50/0.13", row.get("text"));
		assertEquals("2002/8", row.get("funcBranch"));
	}
}
