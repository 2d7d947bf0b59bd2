/*
 * Request handler base that, once invoke has run, gives callers read access to the request's
 * parameters and writes results into the response. invoke must run first: it captures the request
 * and response, tags the current thread with a request id, gathers the keys to mask in logs and
 * copies every request field into paramMap while building a masked log string. The string getters
 * read that map, the int getters read the request directly, and the packetResult overloads turn an
 * error pair or a ResultVo into named response data sets. resultVoToString and getLogStr render
 * results for logging, masking the same keys.
 */
package com.jalvirex.server.function;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.jdbc.DBPage;
import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.base.util.MapHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.StringUtil;
import com.jalvirex.server.BusConstants;
import com.jalvirex.server.Function;
import com.jalvirex.server.IASContext;
import com.jalvirex.server.IASRequest;
import com.jalvirex.server.IASResponse;
import com.jalvirex.server.ResultVo;
import com.jalvirex.server.logger.DefaultLoggerHelper;
import com.jalvirex.server.logger.LoggerHelper;
import com.jalvirex.server.logger.QueryLoggerHelper;
import com.jalvirex.server.logger.TradeLoggerHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

class BusFunction implements Function {

	/* Logger */
	private static Logger logger = Logger.getLogger(BusFunction.class);
	/* 客户端请求对象 */
	private IASRequest request = null;
	/* 服务端应答对象 */
	private IASResponse response = null;

	/* 请求参数 */
	private Map<String, String> paramMap = new HashMap<String, String>();

	/* 功能号 */
	private int funcNo = 0;
	/* 分支号 */
	private int branchNo = 0;

	/* 日志隐藏key */
	private Set<String> invisibilityKeys = new HashSet<String>();
	/* 请求参数日志字符串 */
	private String logParamStr = "";

	@Override
	public void invoke(IASContext context) {
		this.request = context.getRequest();
		this.response = context.getResponse();
		this.funcNo = this.request.getFuncNo();
		this.branchNo = this.request.getBranchNo();

		// 1.获取req_id, 如果没传 则自动生成一个
		String req_id = this.request.getFieldValue("req_id");
		// An empty req_id is replaced by a UUID; the thread is then renamed to its prefix before
		// the first _ plus _ and the id, e.g. worker_7 with req_id r1 becomes worker_r1, so later
		// log lines carry the id.
		if (StringUtil.isEmpty(req_id)) {
			req_id = StringUtil.getUUID();
		}
		// 2. 替换Thread当前的name, 后续日志才能记录req_id
		// 保留线程名中第一个"_"之前的部分
		Thread.currentThread().setName(StringUtil.split2List(Thread.currentThread().getName(), "_").get(0) + "_" + req_id);

		// 3. 初始化 日志隐藏和密码过滤
		String keys1 = Configuration.getString("system.nolog_inout_keys");
		// Masked keys come from a global list, a per-function list named by the function number,
		// e.g. system.nolog_inout_keys_1001, and the password-field list; the first two are
		// comma-separated, the last is split on |.
		String keys2 = Configuration.getString("system.nolog_inout_keys_" + this.request.getFuncNo());
		String key3 = Configuration.getString("system.filterPwdField");
		if (StringUtil.isNotEmpty(keys1)) {
			invisibilityKeys.addAll(StringUtil.split2List(keys1, ","));
		}
		if (StringUtil.isNotEmpty(keys2)) {
			invisibilityKeys.addAll(StringUtil.split2List(keys2, ","));
		}
		if (StringUtil.isNotEmpty(key3)) {
			invisibilityKeys.addAll(StringUtil.split2List(key3, "|"));
		}

		// 4.获取请求参数
		StringBuilder rcStrBuilder = new StringBuilder("{");
		int fieldCount = this.request.getFieldCount();// 返回传入参数的个数
		String field;
		String value;
		// Each field goes into paramMap unmasked; only the log text hides it. E.g. user=a and
		// password=secret with password masked gives {user:a,password.length:6,}, each entry
		// keeping its trailing comma.
		for (int i = 0; i < fieldCount; i++) {
			field = this.request.getFieldName(i);// 获取传入参数名
			value = this.request.getFieldValue(field);// 获取传入参数值
			this.paramMap.put(field, value);
			// 需要隐藏的字段在日志中只记录长度
			if (invisibilityKeys.contains(field)) {
				if (value == null) {
					rcStrBuilder.append(field).append(".length").append(":null,");
				} else {
					rcStrBuilder.append(field).append(".length").append(":").append(value.length()).append(",");
				}
				continue;
			}
			rcStrBuilder.append(field).append(":").append(value).append(",");
		}
		rcStrBuilder.append("}");
		this.logParamStr = rcStrBuilder.toString();
	}

	/***
	 *
	 *       ******只读getter *******
	 *
	 */
	protected String getLogParamStr() {
		return logParamStr;
	}

	protected Set<String> getInvisibilityKeys() {
		return invisibilityKeys;
	}

	/***
	 *
	 *       ******只读getter *******
	 *
	 */
	public int getFuncNo() {
		return funcNo;
	}

	public int getBranchNo() {
		return branchNo;
	}

	/***
	 * 获取全部参数
	 *
	 * @return paramMap
	 */
	public Map getParamMap() {
		return paramMap;
	}

	public String getRemoveParam(String key) {
		// The lookup uses the trimmed key while the removal uses the key as given.
		String value = MapHelper.getString(paramMap, key.trim());
		paramMap.remove(key);
		return value;
	}

	/***
	 * 获取字符串型请求参数
	 *
	 * @param fieldName
	 *            参数字段名
	 * @return 字段对应的值，如果该字段名不存在，则返回空串
	 */
	public String getStrParameter(String fieldName) {
		String value = paramMap.get(fieldName);
		// Null and empty values both come back as "", so an absent field and an empty one look the
		// same to callers.
		return StringHelper.isEmpty(value) ? "" : value;
	}

	/***
	 * 获取字符串型请求参数
	 *
	 * @param fieldName
	 *            参数字段名
	 * @param defaultValue
	 *            默认值
	 * @return 字段对应的值，如果该字段值为空，则返回默认值
	 */
	public String getStrParameter(String fieldName, String defaultValue) {
		String value = paramMap.get(fieldName);
		return StringHelper.isEmpty(value) ? defaultValue : value;
	}

	/***
	 * 获取字符串型请求参数的字符串数组，分隔符默认为半角逗号","
	 *
	 * @param fieldName
	 *            参数字段名
	 * @return 字段对应的字符串数组
	 */
	public String[] getStrArrayParameter(String fieldName) {
		return getStrArrayParameter(fieldName, ",");
	}

	/***
	 * 获取字符串型请求参数的字符串数组
	 *
	 * @param fieldName
	 *            参数字段名
	 * @param separator
	 *            分隔符
	 * @return 字段对应的字符串数组
	 */
	public String[] getStrArrayParameter(String fieldName, String separator) {
		String value = getStrParameter(fieldName);
		// Goes through getStrParameter, so an absent field is split as an empty string.
		return StringHelper.split(value, separator);
	}

	/***
	 * 获取数值型请求参数
	 *
	 * @param fieldName
	 *            参数字段名
	 * @return 字段对应的数值
	 */
	public int getIntParameter(String fieldName) {
		// Reads the request, not paramMap, so entries dropped by getRemoveParam are still seen
		// here.
		String value = request.getFieldValue(fieldName);
		return ConvertHelper.strToInt(value);
	}

	/***
	 * 获取数值型请求参数
	 *
	 * @param fieldName
	 *            参数字段名
	 * @param defaultValue
	 *            默认值
	 * @return 字段对应的数值，如果该字段值为空，则返回默认值
	 */
	public int getIntParameter(String fieldName, int defaultValue) {
		String value = request.getFieldValue(fieldName);
		// Only an empty value falls back to the default; a non-numeric value is passed to strToInt
		// as it is.
		if (StringHelper.isEmpty(value)) {
			return defaultValue;
		}
		return ConvertHelper.strToInt(value);
	}

	/***
	 * 返回错误码和错误信息
	 *
	 * @param errCode
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 */
	protected void packetResult(int errCode, String errMsg) {
		response.setErrorNo(errCode);
		response.setErrorInfo(errMsg);
	}

	/***
	 * 通用返回，用于返回数据不多,又可能涉及多个结果集的返回
	 *
	 * @param result
	 *            ResultVo结果集
	 */
	protected void packetResult(ResultVo result) {
		// A null result is reported as success with INVOKE_FUNCTION_SUCCESS and the text 调用成功, and
		// adds no data sets.
		if (result == null) {
			response.setErrorNo(BusConstants.INVOKE_FUNCTION_SUCCESS);
			response.setErrorInfo("调用成功");
			return;
		}
		response.setErrorNo(result.getErrorNo());
		response.setErrorInfo(result.getErrorMsg());

		Map results = result.getResults();
		if (results == null || results.isEmpty()) {
			return;
		}
		// Each result entry becomes its own data set named by its key; DataRow is tested before
		// Map, and values of any other type add nothing. A DBPage under key list adds two sets,
		// list0 and list1.
		Iterator iter = results.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			Object object = results.get(name);
			if (object instanceof DataRow) {
				response.newDataSet();
				response.setDataSetName(name);
				this.packetRightResultData((DataRow) object);
			} else if (object instanceof Map) {
				response.newDataSet();
				response.setDataSetName(name);
				this.packetRightResultData((Map) object);
			} else if (object instanceof List) {
				response.newDataSet();
				response.setDataSetName(name);
				this.packetRightResultList((List) object);
			} else if (object instanceof DBPage) {
				this.packetRightResultPage(name, (DBPage) object);
			} else if (object == null) {
				logger.info("结果对象集为空");
			}
		}
	}

	/***
	 * 利用DataSet组包方式适用于单行数据
	 *
	 * @param rowMap
	 */
	private void packetRightResultData(Map rowMap) {
		// Wraps a single row in a list so single rows and lists share one packing path.
		List arrayList = new ArrayList();
		arrayList.add(rowMap);
		this.packetRightResultList(arrayList);
	}

	/***
	 * 利用DataSet组包方式适用于多行数据
	 *
	 * @param valueList
	 */
	private void packetRightResultList(List<Map> valueList) {
		// A null or empty list leaves the data set opened by the caller without fields or values.
		if (valueList == null || valueList.size() <= 0) {
			return;
		}
		String fieldName = "";
		for (int i = 0; i < valueList.size(); i++) {
			Map rowMap = valueList.get(i);
			Object[] itemNameArray = rowMap.keySet().toArray();
			// Field names come from the first row only, while each row's values are added in that
			// row's own key order, so all rows need the same keys in the same order for values to
			// line up with fields.
			if (i == 0) {
				for (int j = 0; j < itemNameArray.length; j++) {
					fieldName = (String) itemNameArray[j];
					response.addField(fieldName);
				}
			}
			for (int j = 0; j < itemNameArray.length; j++) {
				fieldName = (String) itemNameArray[j];
				response.addValue(MapHelper.getString(rowMap, fieldName));
			}
		}
	}

	/***
	 * 利用DataSet组包方式适用于数据不多的分页情况
	 *
	 * @param name
	 *            结果集名称
	 * @param page
	 *            分页
	 */
	private void packetRightResultPage(String name, DBPage page) {
		if (page == null) {
			return;
		}
		// 先处理数据
		response.newDataSet();
		// Page rows go in set name+0 and the paging figures in name+1; page_count holds rows per
		// page, not the number of pages.
		response.setDataSetName(name + "0");
		this.packetRightResultList(page.getData());
		// 分开处理分页的信息
		DataRow pageInfo = new DataRow();
		pageInfo.set("page_count", page.getNumPerPage());
		pageInfo.set("curr_page", page.getCurrentPage());
		pageInfo.set("total_rows", page.getTotalRows());
		pageInfo.set("total_pages", page.getTotalPages());
		response.newDataSet();
		response.setDataSetName(name + "1");
		this.packetRightResultData(pageInfo);
	}

	// ===================常用工具=======================================
	/***
	 * 获取当前页码和每页条数
	 * 
	 * @return
	 */

	public int getCurrPage() {
		String currPage = getStrParameter("page");
		int result = ConvertHelper.strToInt(currPage);
		// A result of 0, as for an absent page parameter, is treated as page 1.
		return result == 0 ? 1 : result;
	}

	public int getPageCount() {
		String pageCount = getStrParameter("numperpage");
		int result = ConvertHelper.strToInt(pageCount);
		// 0 falls back to ROW_OF_PAGE and anything at or above 1000 is capped, e.g. 5000 becomes
		// 1000; negative values pass through.
		result = result == 0 ? BusConstants.ROW_OF_PAGE : result;
		result = result >= 1000 ? 1000 : result;
		return result;
	}

	public int toInt(String value) {
		return ConvertHelper.strToInt(value);
	}

	public long toLong(String value) {
		return ConvertHelper.strToLong(value);
	}

	public float toFlat(String value) {
		return ConvertHelper.strToFloat(value);
	}

	public double toDouble(String value) {
		return ConvertHelper.strToDouble(value);
	}

	/***
	 * 返回保留2位小数点的double数值
	 * 
	 * @param num
	 * @return
	 */
	public String doubleFormatToTwo(double num) {
		// The pattern always shows two decimals and at least one integer digit, e.g. 0.5 gives
		// 0.50 and 3.456 gives 3.46.
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(num);
	}

	/***
	 * 数值转换成字符串
	 * 
	 * @return
	 */

	public String toString(int value) {

		return String.format("%d", value);
	}

	public String toString(long value) {

		return String.format("%d", value);
	}

	public String toString(float value) {

		return String.format("%.2f", value);
	}

	public String toString(double value) {

		return String.format("%.2f", value);
	}

	/**
	 * 日志获取方法
	 * 
	 * @param logType
	 *            日志类型
	 * @return
	 */
	public LoggerHelper getLogger(String logType) {
		// Matching is case-insensitive, and any other or null type gets the default helper.
		if ("trade".equalsIgnoreCase(logType)) {
			return TradeLoggerHelper.getInstance();
		} else if ("query".equalsIgnoreCase(logType)) {
			return QueryLoggerHelper.getInstance();
		} else {
			return DefaultLoggerHelper.getInstance();
		}
	}

	/**
	 * 将返回的ResultVo的数据转为String类型，用于返回日志在控制台输出
	 * 
	 * @param result
	 * @return
	 */
	protected String resultVoToString(ResultVo result, Set<String> invisibilityKeys) {
		StringBuilder resStrBuilder = new StringBuilder();
		// Output is errorNo|errorMsg| followed by one <key:value> per result joined by commas; a
		// null result is written as 0|调用成功|.
		if (result == null) {
			resStrBuilder.append("0|调用成功|");
		} else {
			resStrBuilder.append(result.getErrorNo() + "|" + result.getErrorMsg() + "|");
			Map<String, Object> results = result.getResults(); // key结果集名称，value 结果
			if (results != null && results.size() > 0) {
				for (String key : results.keySet()) {
					resStrBuilder.append("<");
					Object value = results.get(key);
					// Masked result keys show only the value's class name, e.g.
					// <token.className:String>.
					if (invisibilityKeys.contains(key)) {
						// 某些结果集可能不需要在日志中显示
						if (value == null) {
							resStrBuilder.append(key).append(".className:null");
						} else {
							resStrBuilder.append(key).append(".className:").append(value.getClass().getSimpleName());
						}
					} else if (value instanceof DBPage) {
						// 处理DBPage
						DBPage page = (DBPage) value;
						resStrBuilder.append(key).append(":DBPage{");
						resStrBuilder.append("totalRows:").append(page.getTotalRows());
						resStrBuilder.append(",currentPage:").append(page.getCurrentPage());
						resStrBuilder.append(",numPerPage:").append(page.getNumPerPage());
						resStrBuilder.append(",data:").append(getLogStr(page.getData(), invisibilityKeys));
						resStrBuilder.append("}");
					} else {
						resStrBuilder.append(key + ":" + getLogStr(value, invisibilityKeys));
					}
					resStrBuilder.append(">,");
				}
				// Drops the comma after the last entry, e.g. 0|ok|<user:{name:a}>.
				resStrBuilder.deleteCharAt(resStrBuilder.length() - 1);
			}
		}
		return resStrBuilder.toString();
	}

	/**
	 * Map\List\Object处理为log字符串
	 * 
	 * @param value
	 * @param invisibilityKeys
	 * @return
	 */
	protected String getLogStr(Object value, Set<String> invisibilityKeys) {
		// Recurses through maps and lists so masked keys are hidden at any depth; other values use
		// toString, and null prints as null.
		if (value instanceof Map) {
			Map map = (Map) value;
			StringBuilder sb = new StringBuilder("{");
			if (map != null && map.size() > 0) {
				for (Object keyObj : map.keySet()) {
					String keyStr = null;
					if (keyObj == null) {
						keyStr = "null";
					} else {
						keyStr = keyObj.toString();
					}
					Object valueOjb = map.get(keyObj);
					if (invisibilityKeys.contains(keyStr)) {
						// 某些结果集可能不需要在日志中显示
						if (valueOjb == null) {
							sb.append(keyStr).append(".className:null,");
						} else {
							sb.append(keyStr).append(".className:").append(valueOjb.getClass().getSimpleName()).append(",");
						}
					} else {
						sb.append(keyStr).append(":").append(getLogStr(valueOjb, invisibilityKeys)).append(",");
					}
				}
				// Removes the last comma; an empty map stays {} because this runs only when there
				// were entries.
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append("}");
			return sb.toString();
		} else if (value instanceof List) {
			List list = (List) value;
			StringBuilder sb = new StringBuilder("[");
			if (list != null && list.size() > 0) {
				for (Object ojb : list) {
					sb.append(getLogStr(ojb, invisibilityKeys)).append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append("]");
			return sb.toString();
		} else {
			return value == null ? "null" : value.toString();
		}
	}

	/**
	 * errorType 不能超过两位正整数
	 * 
	 * @param errorType
	 * @return int - -[功能号][两位类型]
	 */
	@Deprecated
	protected int getErrorNo(int errorType) {
		// errorType is clamped to 0..99 and written as two digits after the function number, e.g.
		// function 1001 with type 5 gives -100105 and type 12 gives -100112.
		if (errorType > 99) {
			errorType = 99;
		}
		if (errorType < 0) {
			errorType = 0;
		}
		// 不足两位 补0
		if (errorType < 10) {
			int result = ConvertHelper.strToInt("-" + request.getFuncNo() + "0" + errorType);
			// When the conversion yields 0, SYSTEM_EXCEPTION is returned instead.
			return result == 0 ? BusConstants.SYSTEM_EXCEPTION : result;
		}
		int result = ConvertHelper.strToInt("-" + request.getFuncNo() + errorType);
		return result == 0 ? BusConstants.SYSTEM_EXCEPTION : result;
	}

	public static void main(String[] args) {
	}
}
