/*
 * Base class for service handlers: invoke sorts the request fields into system parameters (names
 * starting with SYS_PARAM_FLAG, stored lowercased without the prefix) and ordinary parameters. It
 * then tags the worker thread with a request id and logs the input with sensitive keys masked.
 * Next it runs before, execute and after, and packs the returned ResultVo into the response as
 * named data sets. Any exception is turned into an error number and message on a cleared response.
 * Every outcome, success or failure, also writes one pipe-separated summary line to a second
 * logger. Subclasses read their inputs during execute through the parameter helpers, which use the
 * request that invoke stored.
 */
package com.jalvirex.server;

import com.jalvirex.base.common.ShowMsgCache;
import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.exception.BusinessException;
import com.jalvirex.base.exception.CommonException;
import com.jalvirex.base.jdbc.DBPage;
import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.base.jdbc.exception.JdbcException;
import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.base.util.MapHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.StringUtil;
import com.jalvirex.server.util.SpringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The request, the response and both parameter maps are instance state. invoke fills them, and the
 * helpers read them while execute runs, so they are only meaningful inside an invoke call.
 */
public abstract class BaseFunction implements Function
{

    private static final Logger logger = Logger.getLogger(BaseFunction.class);
    /**
     * Gets one line per call in the form funcNo|errorNo|message|elapsed ms|masked input, built in
     * each branch of invoke.
     */
    private static final Logger simpleLogger = Logger.getLogger("simpleLogger");

    private IASRequest request = null;
    private IASResponse response = null;
    /**
     * Ordinary fields keyed by their name as sent; a later field with the same name overwrites an
     * earlier one.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * System fields keyed by the lowercased name with the SYS_PARAM_FLAG prefix removed.
     */
    private Map<String, String> sysParams = new HashMap<String, String>();

    protected void setRequest(IASRequest request)
    {
        this.request = request;
    }

    protected IASRequest getRequest()
    {
        return request;
    }

    protected void setResponse(IASResponse response)
    {
        this.response = response;
    }

    protected IASResponse getResponse()
    {
        return response;
    }

    /**
     * 业务执行方法
     */
    public abstract ResultVo execute() throws InvokeException, Exception;

    /**
     * 执行业务之前的操作
     */
    public void before()
    {
    }

    /**
     * 执行业务之后的操作
     */
    public void after()
    {
    }

    @Override
    public void invoke(IASContext context)
    {
        request = context.getRequest();
        response = context.getResponse();
        // Start time for the elapsed value in every log line; it includes parameter parsing and
        // input logging, not just execute.
        long t1 = System.currentTimeMillis();

        // 入参
        if (request.getFieldCount() > 0)
        {
            for (int i = 0; i < request.getFieldCount(); i++)
            {
                String field = request.getFieldName(i);
                String value = request.getFieldValue(field);
                // The field must be strictly longer than the flag, so a field equal to the flag
                // alone falls through to params instead of giving an empty system key.
                int length = BusConstants.SYS_PARAM_FLAG.length();
                if (field != null && field.length() > length
                        && field.startsWith(BusConstants.SYS_PARAM_FLAG))
                {
                    // The prefix match is case-sensitive, but the stored key is lowercased, so
                    // getSysParameter must be called with lowercase keys.
                    sysParams.put(field.toLowerCase().substring(length), value);
                } else
                {
                    params.put(field, value);
                }
            }
        }
        // Uses the caller-supplied request id when present and a fresh UUID otherwise, so every
        // call has an id for log correlation.
        String req_id = getSysParameter(BusConstants.SYS_PARAM_REQUEST_ID);
        if (StringUtil.isEmpty(req_id))
        {
            req_id = StringUtil.getUUID();
        }

        // Keeps only the first "_"-separated part of the current thread name and appends the new
        // id. A pooled thread named like pool-1-thread-3_oldid becomes pool-1-thread-3_newid
        // instead of growing with every call.
        Thread.currentThread().setName(
                StringUtil.split2List(Thread.currentThread().getName(), "_").get(0)
                        + "_" + req_id);

        // 读取不能记录日志的key列表
        Set<String> invisibilityKeys = new HashSet<String>();
        // The masked set is the union of a global comma list, a per-function comma list and a
        // "|"-separated list. Matching is exact and case-sensitive on field and result keys.
        String keys1 = Configuration.getString("system.nolog_inout_keys");
        String keys2 = Configuration.getString("system.nolog_inout_keys_"
                + request.getFuncNo());
        String key3 = Configuration.getString("system.filterPwdField");
        if (StringUtil.isNotEmpty(keys1))
            invisibilityKeys.addAll(StringUtil.split2List(keys1, ","));
        if (StringUtil.isNotEmpty(keys2))
            invisibilityKeys.addAll(StringUtil.split2List(keys2, ","));
        if (StringUtil.isNotEmpty(key3))
            invisibilityKeys.addAll(StringUtil.split2List(key3, "|"));

        // Builds the input summary, for example {user:tom,pwd.length:6|******}. Masked fields show
        // only their value length, or null.
        StringBuilder rcStrBuilder = new StringBuilder("{");
        if (request.getFieldCount() > 0)
        {
            for (int i = 0; i < request.getFieldCount(); i++)
            {
                String field = request.getFieldName(i);
                String value = request.getFieldValue(field);
                if (invisibilityKeys.contains(field))
                {
                	if(value == null){
                		rcStrBuilder.append(field).append(":null").append("|******")
		                .append(",");
                	}else{
	                    rcStrBuilder.append(field).append(".length")
		                .append(":").append(value.length()).append("|******")
		                .append(",");
                	}
                } else
                {
                    rcStrBuilder.append(field).append(":").append(value)
		                .append(",");
                }
            }
            // Drops the trailing comma; with no fields the summary stays "{}".
            rcStrBuilder.deleteCharAt(rcStrBuilder.length() - 1);
        }
        rcStrBuilder.append("}");

        if (logger.isInfoEnabled())
            logger.info("接口【" + request.getFuncNo() + "】入参："
                + rcStrBuilder.toString());

        try
        {
            // before, execute, after and packet run in this order. A throw at any step skips the
            // remaining steps, so after does not run when execute fails, and control goes straight
            // to a catch below.
            before();
            ResultVo result = execute();
            after();
            packet(result); // 数据打包

            long time = System.currentTimeMillis() - t1;

            if (logger.isInfoEnabled())
			{
			    logger.info("接口【" + request.getFuncNo()
			            + "】，花费时间：" + time + "，输出结果："
			            + resultVoToString(result, invisibilityKeys));
			}

            if (simpleLogger.isInfoEnabled())
            {
                StringBuilder jyrzStrBuilder = new StringBuilder(request.getFuncNo() + "|");
                // A null result counts as success, matching what packet writes to the response.
                if (result == null)
                {
                    jyrzStrBuilder.append(BusConstants.INVOKE_FUNCTION_SUCCESS).append("|").append("调用成功").append("|");// 返回信息
                }
                else
                {
                    jyrzStrBuilder.append(result.getErrorNo()).append("|").append(result.getErrorMsg()).append("|");// 返回信息
                }
                jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
                simpleLogger.info(jyrzStrBuilder.toString());
            }
        } catch (InvokeException e)
        {
            // A non-negative type is turned into a function-specific number by getErrorNo; a
            // negative type means the exception carries its own explicit code.
            int errorType = e.getErrorType();
            int errorCode = 0;
            if (errorType >= 0)
            {
                errorCode = getErrorNo(errorType);
            } else
            {
                errorCode = e.getErrorCode();
            }
            // Clearing discards any data sets that packet may already have written before the
            // error is set.
            response.clear();
            response.setErrorNo(errorCode);
            response.setErrorInfo(e.getMessage());
            logger.warn("【业务异常】" + errorCode + "|" + e.getMessage(), e.getCause());
            long time = System.currentTimeMillis() - t1;
            if (simpleLogger.isInfoEnabled())
            {
                StringBuilder jyrzStrBuilder = new StringBuilder(request.getFuncNo() + "|");
                jyrzStrBuilder.append(errorCode).append("|").append(e.getMessage()).append("|");
                jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
                simpleLogger.info(jyrzStrBuilder.toString());
            }
        } catch (BusinessException e)
        {
            int errorCode = e.getErrorCode();
            // The user sees a message looked up by locale, code and parameters; the exception's
            // own message goes only to the log. An empty lookup falls back to an unknown-error
            // text that carries the code.
            String locale = getSysParameter(BusConstants.SYS_PARAM_LOCALE);
            String showMsg = ShowMsgCache.getShowMsg(locale, errorCode, e.getParams());
            if (StringUtils.isBlank(showMsg))
                showMsg = "未知错误[" + errorCode + "]";
            response.clear();
            response.setErrorNo(errorCode);
            response.setErrorInfo(showMsg);
            logger.warn("【业务异常】" + e.getMessage() + "，【提示用户】" + showMsg, e.getCause());
            long time = System.currentTimeMillis() - t1;
            if (simpleLogger.isInfoEnabled())
            {
                StringBuilder jyrzStrBuilder = new StringBuilder(request.getFuncNo() + "|");
                jyrzStrBuilder.append(errorCode).append("|").append(showMsg).append("|");
                jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
                simpleLogger.info(jyrzStrBuilder.toString());
            }
        } catch (CommonException e)
        {
            int errorType = e.getErrorType();
            int errorCode = 0;
            if (errorType >= 0)
            {
                errorCode = getErrorNo(errorType);
            } else
            {
                // Unlike the InvokeException branch, a negative type is used directly as the error
                // code.
                errorCode = errorType;
            }
            response.clear();
            response.setErrorNo(errorCode);
            response.setErrorInfo(e.getMessage());
            logger.warn("【业务异常】" + e.getMessage(), e.getCause());
            long time = System.currentTimeMillis() - t1;
            if (simpleLogger.isInfoEnabled())
            {
                StringBuilder jyrzStrBuilder = new StringBuilder(request.getFuncNo() + "|");
                jyrzStrBuilder.append(errorCode).append("|").append(e.getMessage()).append("|");
                jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
                simpleLogger.info(jyrzStrBuilder.toString());
            }
        } catch (JdbcException e)
        {
            // Database and all other failures return only a generic system-error code and text;
            // the stack trace is kept in the error log.
            response.clear();
            response.setErrorNo(BusConstants.SYSTEM_EXCEPTION);
            response.setErrorInfo("系统出现异常");
            logger.error("【系统异常】", e);
            long time = System.currentTimeMillis() - t1;
            if (simpleLogger.isInfoEnabled())
            {
                StringBuilder jyrzStrBuilder = new StringBuilder(request.getFuncNo() + "|");
                jyrzStrBuilder.append(BusConstants.SYSTEM_EXCEPTION).append("|").append("系统出现异常").append("|");
                jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
                simpleLogger.info(jyrzStrBuilder.toString());
            }
        } catch (Throwable e)
        {
            response.clear();
            response.setErrorNo(BusConstants.SYSTEM_EXCEPTION);
            response.setErrorInfo("系统出现异常");
            logger.error("【系统异常】", e);
            long time = System.currentTimeMillis() - t1;
            if (simpleLogger.isInfoEnabled())
            {
                StringBuilder jyrzStrBuilder = new StringBuilder(request.getFuncNo() + "|");
                jyrzStrBuilder.append(BusConstants.SYSTEM_EXCEPTION).append("|").append("系统出现异常").append("|");
                jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
                simpleLogger.info(jyrzStrBuilder.toString());
            }
        }
    }

    /**
     * 为输出结果压缩成字符串
     *
     * @param result
     * @param invisibilityKeys  不可见数据列表
     * @return
     */
    private String resultVoToString(ResultVo result, Set<String> invisibilityKeys)
    {
        // Produces errorNo|errorMsg| followed by <key:value> entries joined by commas; a null
        // result gives the success code and text.
        StringBuilder resStrBuilder = new StringBuilder();
        if (result == null)
        {
            resStrBuilder.append(BusConstants.INVOKE_FUNCTION_SUCCESS).append("|").append("调用成功").append("|");// 返回信息
        } else
        {
            resStrBuilder.append(result.getErrorNo() + "|" + result.getErrorMsg() + "|");
            Map<String, Object> results = result.getResults();
            if (results != null && results.size() > 0)
            {
                for (String key : results.keySet())
                {
                    resStrBuilder.append("<");
                    Object value = results.get(key);
                    // Masked keys show only the value's simple class name, for example
                    // pwd.className:String|******.
                    if (invisibilityKeys.contains(key)) // 判断该key的值是否不可见
                    {
                    	if(value == null){
                    		resStrBuilder.append(key)
    		                    .append(".className:null").append("|")
    		                    .append("******");
                    	}else{
	                        resStrBuilder.append(key).append(".className:")
		                        .append(value.getClass().getSimpleName()).append("|")
		                        .append("******");
                    	}
                    } else if (value instanceof DBPage)
                    {
                        // Pages print their paging figures and render the row data through
                        // getLogStr, so masking still applies to keys inside the rows.
                        DBPage page = (DBPage) value;
                        resStrBuilder.append(key).append(":").append(
	                        "DBPage{");
                        resStrBuilder.append("totalRows:").append(
	                        page.getTotalRows());
                        resStrBuilder.append(",currentPage:").append(
	                        page.getCurrentPage());
                        resStrBuilder.append(",numPerPage:").append(
	                        page.getNumPerPage());
                        resStrBuilder.append(",data:").append(
	                        getLogStr(page.getData(), invisibilityKeys));
                        resStrBuilder.append("}");
                    } else
                    {
                        resStrBuilder.append(key + ":"
                                + getLogStr(value, invisibilityKeys));
                    }
                    resStrBuilder.append(">,");
                }

                // Removes the comma after the last ">" entry.
                resStrBuilder.deleteCharAt(resStrBuilder.length() - 1);
            }
        }
        return resStrBuilder.toString();
    }

    /**
     * 获取输出日志
     * @param value
     * @param invisibilityKeys
     * @return
     */
    private String getLogStr(Object value, Set<String> invisibilityKeys)
    {
        // Renders maps as {k:v} and lists as [a,b] recursively, so masking applies to matching
        // keys at every map depth. Other values use toString, and null prints as "null".
        if (value instanceof Map)
        {
            Map map = (Map) value;
            StringBuilder sb = new StringBuilder("{");
            if (map != null && map.size() > 0)
            {
                for (Object keyObj : map.keySet())
                {
                    String keyStr = null;
                    // A null map key is shown and matched against the masked set as the text
                    // "null".
                    if (keyObj == null)
                    {
                        keyStr = "null";
                    } else
                    {
                        keyStr = keyObj.toString();
                    }
                    Object valueOjb = map.get(keyObj);
                    if (invisibilityKeys.contains(keyStr))
                    {
                    	if(valueOjb == null){
                    		sb.append(keyStr).append(".className:null")
		                    .append("|").append("******").append(",");
                    	}else{
	                        sb.append(keyStr).append(".className:")
		                        .append(valueOjb.getClass().getSimpleName())
		                        .append("|").append("******").append(",");
                    	}
                    } else
                    {
                        sb.append(keyStr).append(":").append(
	                        getLogStr(valueOjb, invisibilityKeys)).append(",");
                    }
                }
                // Drops the trailing comma; an empty map renders as "{}".
                sb.deleteCharAt(sb.length() - 1);
            }

            sb.append("}");
            return sb.toString();
        } else if (value instanceof List)
        {
            List list = (List) value;
            StringBuilder sb = new StringBuilder("[");
            if (list != null && list.size() > 0)
            {
                for (Object ojb : list)
                {
                    sb.append(getLogStr(ojb, invisibilityKeys)).append(",");
                }
                // List elements are not masked themselves, only keys inside any maps they contain.
                sb.deleteCharAt(sb.length() - 1);
            }

            sb.append("]");
            return sb.toString();
        } else
        {
        	return value==null?"null":value.toString();
        }
    }

    public String getStrParameter(String fieldName)
    {
        // Reads the request directly rather than the params map, so a system field can still be
        // read here by its full prefixed name; an empty value is returned as "".
        String value = request.getFieldValue(fieldName);
        return StringHelper.isEmpty(value) ? "" : value;
    }

    public String getStrParameter(String fieldName, String defaultValue)
    {
        String value = request.getFieldValue(fieldName);

        // The default covers both a missing value and an empty one.
        return StringHelper.isEmpty(value) ? defaultValue : value;
    }

    public String getAndCheckStrParam(String key)
    {
        String value = getStrParameter(key);
        if (StringHelper.isEmpty(value))
        {
            // The message names the field key; the overload below uses a display name instead.
            throw new InvokeException("[" + key + "]不能为空！", 0);
        }
        return value;
    }

    public String getAndCheckStrParam(String key, String name)
    {
        String value = getStrParameter(key);
        if (StringHelper.isEmpty(value))
        {
            throw new InvokeException("[" + name + "]不能为空！", 0);
        }
        return value;
    }

    public String[] getStrArrayParameter(String fieldName)
    {
        String value = getStrParameter(fieldName);
        // Splits the value on commas; a missing field passes "" to the split.
        return StringUtil.split(value, ",");
    }

    @Deprecated
    public int getIntParameter(String fieldName)
    {
        String value = request.getFieldValue(fieldName);
        // Conversion is left to ConvertHelper.strToInt, with no emptiness check here.
        return ConvertHelper.strToInt(value);
    }

    @Deprecated
    public int getIntParameter(String fieldName, int defaultValue)
    {
        String value = request.getFieldValue(fieldName);

        // Only an empty value gets the default; non-numeric text still goes to strToInt.
        if (StringHelper.isEmpty(value))
        {
            return defaultValue;
        }

        return ConvertHelper.strToInt(value);
    }

    public int getAndCheckIntParam(String key)
    {
        String value = getAndCheckStrParam(key);
        int iResult = 0;
        try
        {
            // Strict parsing: text such as "1.5", " 12" or a number beyond int range throws
            // NumberFormatException, which is rethrown as InvokeException with the original as
            // cause.
            iResult = Integer.parseInt(value);
        } catch (NumberFormatException e)
        {
            throw new InvokeException("[" + key + "]不是数字！", e, 0);
        }
        return iResult;
    }

    public int getAndCheckIntParam(String key, String name)
    {
        String value = getAndCheckStrParam(key, name);
        int iResult = 0;
        try
        {
            iResult = Integer.parseInt(value);
        } catch (NumberFormatException e)
        {
            // Same strict parse as above, with the display name in both error messages.
            throw new InvokeException("[" + name + "]不是数字！", e, 0);
        }
        return iResult;
    }

    public Map<String, String> getArrayParameter()
    {
        // Returns the instance map itself, so changes made by a caller are visible to later reads.
        return params;
    }

    protected Map<String, String> getSysParameters()
    {
        return sysParams;
    }

    protected String getSysParameter(String key)
    {
        // Keys here are the lowercased suffix after SYS_PARAM_FLAG, as stored by invoke.
        return MapHelper.getString(sysParams, key);
    }

    /**
     * 根据构造最终的业务错误号
     * @param errorType
     * @return
     */
    protected int getErrorNo(int errorType)
    {
        // The type is clamped to 0..99 and appended as two digits to the negated function number.
        // For funcNo 1001, type 5 gives "-100105" and -100105; type 23 gives -100123; type 150 is
        // clamped to 99 and gives -100199.
        if (errorType > 99)
        {
            errorType = 99;
        }

        if (errorType < 0)
        {
            errorType = 0;
        }

        if (errorType < 10)
        {
            int result = ConvertHelper.strToInt("-" + request.getFuncNo() + "0" + errorType);
            // A converted value of 0 is treated as not convertible, and the generic
            // system-exception code is returned instead.
            return result == 0 ? BusConstants.SYSTEM_EXCEPTION : result;
        } else
        {
            int result = ConvertHelper.strToInt("-" + request.getFuncNo() + errorType);
            return result == 0 ? BusConstants.SYSTEM_EXCEPTION : result;
        }
    }

    /**
     * 数据打包
     */
    private void packet(ResultVo result) throws Exception
    {
        if (result == null)
        {
            // A null result is reported as success with no data sets.
            response.setErrorNo(BusConstants.INVOKE_FUNCTION_SUCCESS);
            response.setErrorInfo("调用成功");
        } else
        {
            response.setErrorNo(result.getErrorNo());
            response.setErrorInfo(result.getErrorMsg());
            Map<String, Object> results = result.getResults();

            if (results != null && !results.isEmpty())
            {
                // Each result entry becomes data sets named by its key, in the map's iteration
                // order. Maps and DataRows give one row, lists give many rows, and pages give two
                // sets.
                Iterator<String> iter = results.keySet().iterator();
                while (iter.hasNext())
                {
                    String name = iter.next();
                    Object object = results.get(name);
                    if (object == null)
                    {
                        // A null entry is logged and skipped rather than failing the call, so no
                        // data set is created for that key.
                        logger.error("[" + name + "]的结果对象集为空。虽然不影响执行，但需要检查代码，不要返回空的结果集");
                        continue;
                    } else if (object instanceof DataRow
                            || object instanceof Map)
                    {
                        response.newDataSet();
                        response.setDataSetName(name);
                        packetRightResultData((Map) object);
                    } else if (object instanceof List)
                    {
                        response.newDataSet();
                        response.setDataSetName(name);
                        packetRightResultList((List) object);
                    } else if (object instanceof DBPage)
                    {
                        packetRightResultPage(name, (DBPage) object);
                    } else
                    {
                        // Any other type aborts packing; invoke's catch-all then clears the
                        // response and reports a system error.
                        throw new Exception("不支持的打包类型：" + object.getClass().getName());
                    }
                }
            }
        }
    }

    /**
     * 对于Map内的数据进行打包
     */
    private void packetRightResultData(Map<String, Object> rowMap) throws Exception
    {
        // Wraps a single row map in a one-element list so it goes through the same column and
        // value logic as lists.
        List<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
        arrayList.add(rowMap);
        packetRightResultList(arrayList);
    }

    /**
     * 对于List内的数据进行打包
     */
    private void packetRightResultList(List<Map<String, Object>> valueList) throws Exception
    {
        // An empty or null list adds no fields, so the data set the caller already opened stays
        // empty.
        if (valueList != null && valueList.size() > 0)
        {
            // 获取行对象中的字段数量和名称集合
            Map<String, Object> fieldMap = valueList.get(0);
            // Columns come from the first row's keys only; keys that appear only in later rows are
            // not emitted. The cast requires every key to be a String.
            Object[] fieldArray = fieldMap.keySet().toArray();

            for (int i = 0; i < fieldArray.length; i++)
            {
                String fieldName = ((String) fieldArray[i]).trim();
                response.addField(fieldName);
            }

            Iterator<Map<String, Object>> iter = valueList.iterator();
            while (iter.hasNext())
            {
                Map<String, Object> rowMap = iter.next();
                for (int i = 0; i < fieldArray.length; i++)
                {
                    String fieldName = ((String) fieldArray[i]).trim();
                    // Values are added row by row in the first row's column order, so each row
                    // yields exactly one value per column through MapHelper.getString.
                    response.addValue(MapHelper.getString(rowMap, fieldName));
                }
            }
        }
    }

    /**
     * 对于分页数据进行打包
     */
    private void packetRightResultPage(String name, DBPage page) throws Exception
    {
        // A null page emits nothing. Otherwise two sets are written: name+"0" holds the rows and
        // name+"1" holds one row of paging figures.
        if (page != null)
        {
            response.newDataSet();
            response.setDataSetName(name + "0");
            packetRightResultList(page.getData());

            response.newDataSet();
            response.setDataSetName(name + "1");

            // Column order of the paging row follows HashMap iteration, not insertion order;
            // page_count carries getNumPerPage.
            Map<String, Object> pageInfo = new HashMap<String, Object>();
            pageInfo.put("page_count", page.getNumPerPage());
            pageInfo.put("curr_page", page.getCurrentPage());
            pageInfo.put("total_rows", page.getTotalRows());
            pageInfo.put("total_pages", page.getTotalPages());
            packetRightResultData(pageInfo);
        }
    }

    /**
     * 获取当前页码
     *
     * @return
     */
    public int getCurrPage()
    {
        String currPage = request.getFieldValue("page");
        // Reads the "page" field; any value that strToInt turns into zero or less becomes page 1.
        int result = ConvertHelper.strToInt(currPage);
        return result <= 0 ? 1 : result;
    }

    /**
     * 获取每页大小
     */
    public int getPageCount()
    {
        String pageCount = request.getFieldValue("numperpage");
        int result = ConvertHelper.strToInt(pageCount);

        // Reads "numperpage": zero or less falls back to ROW_OF_PAGE, and 1000 or more is capped,
        // so 5000 gives 1000 and 999 stays 999.
        if (result <= 0)
        {
            result = BusConstants.ROW_OF_PAGE;
        } else if (result >= 1000)
        {
            result = 1000;
        }
        return result;
    }

    /**
     * 获取Bean
     * @param id
     * @return
     */
    @Deprecated
    protected Object getService(String id)
    {
        // Looks up a bean by its id through SpringUtil.
        return SpringUtil.getBean(id);
    }

    public static void main(String[] args)
    {
        // Shows the key transformation invoke applies to system fields: lowercase the whole name,
        // then drop the flag-length prefix.
        String field = "@Sys_abcd";
        String result = field.toLowerCase().substring(
                BusConstants.SYS_PARAM_FLAG.length());
        System.out.println(result);
    }
}
