/*
 * Runs one interface request as a fixed sequence: parent invoke, initVar, open a database session,
 * checkInput, processBusiness, then returnToClient, timing each step in the "query" log. The first
 * three subclass steps go through wrappers that turn any exception into an ErrorInfo code and
 * message. The first failure logs that code and message, packs them as the result, and stops the
 * sequence. The session is kept in a field so subclass steps can reach it through getJdbcSession,
 * and the finally block closes it on every path.
 */
package com.jalvirex.server.function;

import com.jalvirex.base.common.ShowMsgCache;
import com.jalvirex.base.exception.CommonException;
import com.jalvirex.base.jdbc.exception.JdbcException;
import com.jalvirex.base.jdbc.session.Session;
import com.jalvirex.base.jdbc.session.SessionFactory;
import com.jalvirex.server.IASContext;
import com.jalvirex.server.InvokeException;
import com.jalvirex.server.ResultVo;
import com.jalvirex.server.constants.ErrorCode;
import com.jalvirex.server.exception.BusinessException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 业务处理功能类，实现接口调用异常处理
 */
public abstract class SimpleFunction extends BusFunction {

	private static Logger logger = Logger.getLogger(TradeFunction.class);
	/**
	 * Fallback codes and messages, used when a failure has no code of its own: the unknown code
	 * for any other Throwable, the connection pair when no session is obtained, and the execute
	 * pair for JdbcException.
	 */
	private int UNKNOWN_ERROR_CODE = ErrorCode.UNKNOWN_ERROR;//未知错误
	private int DB_CONN_ERROR_CODE = ErrorCode.DB_CONN_ERROR;//数据库连接失败
	private String DB_CONN_ERROR_CODE_MSG = "数据库连接失败";//数据库连接失败提示
	private int DB_EXECUTE_ERROR_CODE = ErrorCode.DB_EXECUTE_ERROR;//数据库操作失败
	private String DB_EXECUTE_ERROR_MSG = "数据库操作失败";
	// 数据库会话
    private Session session = null;

	/**
	 * 初始化
	 * 初始化此次请求过程中需要使用到的变量
	 */
	public abstract void initVar();

	/**
	 * 输入参数检查
	 * 此方法用来验证接口请求参数的合理性
	 */
	public abstract void checkInput();

	/**
	 * 请求业务处理
	 * 接口请求的业务处理，例如：查询数据库记录、操作数据库更新记录等等，
	 * 如果需要检索到的记录返回给客户端，请参考returnToClient方法
	 */
	public abstract void processBusiness();

	/**
	 * 返回结果给客户端
	 * @return：返回客户端的结果
	 */
	public abstract ResultVo returnToClient();

	/**
	 * get the session for db access
	 */
	@Deprecated
	public Session getSession(){
		// Returns the same field as getJdbcSession. It is filled only after initVar has succeeded.
		return session;
	}
	
	/**
	 * get the jdbc session for db access
	 */
	public Session getJdbcSession() {
		return session;
	}

	/**
	 * 实现接口调用
	 * @param asContext
	 */
	@Override
	public void invoke(IASContext asContext) {
		// beginTime stays fixed for the whole call, while methodBeginTime is reset before each
		// step. Each debug line therefore shows that step's time and the running total.
		long beginTime = System.currentTimeMillis();//方法开始执行时间
		long methodBeginTime = 0;
		try {
			//接口方法执行错误信息
			ErrorInfo errInfo = null; //错误信息
			methodBeginTime = System.currentTimeMillis();

			// An exception from the parent invoke skips every step and reaches the outer catch,
			// which packs UNKNOWN_ERROR_CODE.
			super.invoke(asContext);
			//记录请求接口入参
			getLogger("query").info(getFuncNo(),"调用接口入参：" + getLogParamStr());

	    	getLogger("query").debug(getFuncNo(),"初始化参数耗时["+(System.currentTimeMillis()-methodBeginTime)+"]毫秒，" +
	    			"共耗时["+(System.currentTimeMillis()-beginTime)+"]毫秒");

	        //初始化变量
	    	errInfo = callInitVar();
	        // Each failure branch logs the error, packs its code and message, and returns early.
	        // The finally block still closes the session.
	        if (errInfo != null) {
	        	writeLog("[initVar failed]",errInfo);
	        	packetResult(errInfo.getErrCode(), errInfo.getErrMsg());
	        	return;
	        }
	    	getLogger("query").debug(getFuncNo(),"[initVar success]-方法执行耗时["+(System.currentTimeMillis()-methodBeginTime)+"]毫秒，" +
	    			"共耗时["+(System.currentTimeMillis()-beginTime)+"]毫秒");

	    	//获取数据库连接
	    	methodBeginTime = System.currentTimeMillis();
	    	// initVar has already run by this point, so it cannot use the session this call opens.
	    	this.session = createSession();
	    	// A null session gives the fixed connection-error code and message, and checkInput
	    	// never runs.
	    	if(this.session == null){
	    		errInfo = new ErrorInfo(DB_CONN_ERROR_CODE,DB_CONN_ERROR_CODE_MSG);
	        	writeLog("[createSession failed]",errInfo);
	        	packetResult(DB_CONN_ERROR_CODE, DB_CONN_ERROR_CODE_MSG);
	        	return;
	    	}
	    	getLogger("query").debug(getFuncNo(),"[createSession success]-方法执行耗时["+(System.currentTimeMillis()-methodBeginTime)+"]毫秒，" +
	    			"共耗时["+(System.currentTimeMillis()-beginTime)+"]毫秒");

	    	methodBeginTime = System.currentTimeMillis();
	    	errInfo = callCheckInput();
	        if (errInfo != null) {
	        	writeLog("[checkInput failed]",errInfo);
	        	packetResult(errInfo.getErrCode(), errInfo.getErrMsg());
	        	return;
	        }
	    	getLogger("query").debug(getFuncNo(),"[checkInput success]-方法执行耗时["+(System.currentTimeMillis()-methodBeginTime)+"]毫秒，" +
	        			"共耗时["+(System.currentTimeMillis()-beginTime)+"]毫秒");

	    	methodBeginTime = System.currentTimeMillis();
	    	errInfo = callProcessBusiness();
	        if (errInfo != null) {
	        	writeLog("[processBusiness failed]",errInfo);
	        	packetResult(errInfo.getErrCode(), errInfo.getErrMsg());
	        	return;
	        }
	    	getLogger("query").debug(getFuncNo(),"[processBusiness success]-方法执行耗时["+(System.currentTimeMillis()-methodBeginTime)+"]毫秒，" +
	        			"共耗时["+(System.currentTimeMillis()-beginTime)+"]毫秒");

	    	methodBeginTime = System.currentTimeMillis();
	    	// Unlike the earlier steps, returnToClient is not wrapped. An exception here falls to
	    	// the outer catch. The result is logged with the keys from getInvisibilityKeys before
	    	// it is packed.
	    	ResultVo resultVo = returnToClient();
			getLogger("query").info(getFuncNo(),"调用接口完成，请求结果："+ resultVoToString(resultVo,getInvisibilityKeys()));
	    	packetResult(resultVo);
	    	getLogger("query").debug(getFuncNo(),"[returnToClient success]-方法执行耗时["+(System.currentTimeMillis()-methodBeginTime)+"]毫秒，" +
	        			"共耗时["+(System.currentTimeMillis()-beginTime)+"]毫秒");
		}catch (Throwable e){
			getLogger("query").error(getFuncNo(),"调用接口[" + getFuncNo() + "]发生错误，错误消息："+ e.getMessage());
			logger.error("【系统异常】",e);
			// The message of the Throwable is packed as is, and it may be null.
			packetResult(UNKNOWN_ERROR_CODE,e.getMessage());
		}finally {
			// closeSession skips a null argument, so early returns before a session exists pass
			// through safely.
			closeSession(this.session);
			getLogger("query").debug(getFuncNo(),"接口执行完成，共耗时["+(System.currentTimeMillis()-beginTime)+"]毫秒");
		}
	}

    /**
     * 接口变量初始化，输出异常信息
     * @return 异常信息
     */
    private ErrorInfo callInitVar(){
    	// These starting values are never returned, because each catch branch sets both of them.
    	int	errCode = 0;
    	String errMsg = "";
    	try {
			initVar();
			return null;
		} catch (BusinessException e) {
			logger.error(e);
			errCode	= e.getErrorCode();
			errMsg	= e.getMessage();
		} catch (com.jalvirex.base.exception.BusinessException e) {
			logger.error(e);
			errCode	= e.getErrorCode();
			errMsg = ShowMsgCache.getShowMsg(errCode, e.getParams());
			if(StringUtils.isBlank(errMsg)){
				errMsg	= "未知错误[" + errCode + "]";
			}
		} catch (CommonException e) {
			logger.error(e);
			// CommonException carries an error type rather than a code, and getErrorNo maps that
			// type to the returned code.
			errCode	= getErrorNo(e.getErrorType());
			errMsg	= e.getMessage();
		} catch (InvokeException e) {
			logger.error(e);
			errCode = e.getErrorCode();
			errMsg = e.getMessage();
		} catch (JdbcException e) {
			logger.error("",e);
			errCode	= DB_EXECUTE_ERROR_CODE;
			errMsg	= DB_EXECUTE_ERROR_MSG;
		} catch (Throwable e) {
			logger.error("",e);
			errCode	= UNKNOWN_ERROR_CODE;
			errMsg	= e.getMessage();
		}
		return new ErrorInfo(errCode,errMsg);
    } 

    /**
     * 入参检查
     * @return 异常信息
     */
    private ErrorInfo callCheckInput(){
    	// Maps exceptions to codes the same way callInitVar does, with the InvokeException branch
    	// placed second.
    	int	errCode = 0;
    	String errMsg = "";
    	try {
			checkInput();
			return null;
		} catch (BusinessException e) {
			logger.error(e);
			errCode	= e.getErrorCode();
			errMsg	= e.getMessage();
		} catch (InvokeException e) {
			logger.error(e);
			errCode	= e.getErrorCode();
			errMsg	= e.getMessage();
		} catch (com.jalvirex.base.exception.BusinessException e) {
			logger.error(e);
			errCode	= e.getErrorCode();
			errMsg = ShowMsgCache.getShowMsg(errCode, e.getParams());
			if(StringUtils.isBlank(errMsg)){
				errMsg	= "未知错误[" + errCode + "]";
			}
		} catch (CommonException e) {
			logger.error(e);
			errCode	= getErrorNo(e.getErrorType());
			errMsg	= e.getMessage();
		} catch (JdbcException e) {
			logger.error("",e);
			errCode	= DB_EXECUTE_ERROR_CODE;
			errMsg	= DB_EXECUTE_ERROR_MSG;
		} catch (Throwable e) {
			logger.error("",e);
			errCode	= UNKNOWN_ERROR_CODE;
			errMsg	= e.getMessage();
		}
		return new ErrorInfo(errCode,errMsg);
    }

    /**
     * 接口业务处理异常
     * @return 异常信息
     */
    private ErrorInfo callProcessBusiness(){
    	// Uses the same exception-to-code mapping as callInitVar for the business step.
    	int	errCode = 0;
    	String errMsg = "";
    	try {
    		processBusiness();
			return null;
		} catch (BusinessException e) {
			logger.error(e);
			errCode	= e.getErrorCode();
			errMsg	= e.getMessage();
		} catch (com.jalvirex.base.exception.BusinessException e) {
			logger.error(e);
			errCode	= e.getErrorCode();
			errMsg = ShowMsgCache.getShowMsg(errCode, e.getParams());
			if(StringUtils.isBlank(errMsg)){
				errMsg	= "未知错误[" + errCode + "]";
			}
		} catch (CommonException e) {
			logger.error(e);
			errCode	= getErrorNo(e.getErrorType());
			errMsg	= e.getMessage();
		} catch (InvokeException e) {
			logger.error(e);
			errCode	= e.getErrorCode();
			errMsg	= e.getMessage();
		} catch (JdbcException e) {
			logger.error("",e);
			errCode	= DB_EXECUTE_ERROR_CODE;
			errMsg	= DB_EXECUTE_ERROR_MSG;
		} catch (Throwable e) {
			logger.error("",e);
			errCode	= UNKNOWN_ERROR_CODE;
			errMsg	= e.getMessage();
		}
		return new ErrorInfo(errCode,errMsg);
    }


    /**
     * Create session
     */
    private Session createSession(){
    	// A null from the factory is not handled here; invoke turns it into the connection error.
    	return SessionFactory.getSession();
    }

	/**
	 * Close session
	 */
	private void closeSession(Session session){
		try{
			// Exceptions from close are logged and swallowed, so they cannot replace a result that
			// is already packed. The assignment below clears only the parameter, not the field.
			if(session != null){
	            session.close();
	            session = null;
			}
		}catch(Exception ex){
			logger.error("",ex);
		}
	}



    /**
     * 记录日志
     * @param rowHeader
     */
    private void writeLog(String rowHeader){
    	getLogger("query").debug(getFuncNo(),rowHeader);
    }

    /**
     * 记录日志
     * @param rowHeader
     * @param errInfo
     */
    private void writeLog(String rowHeader,ErrorInfo errInfo){
    	// Builds "header-[code:msg]", for example "[checkInput failed]-[1001:参数错误]", and logs it
    	// at error level in the "query" log.
    	StringBuilder builder = new StringBuilder();
    	builder.append(rowHeader);
    	builder.append("-["+errInfo.getErrCode()+":"+errInfo.getErrMsg()+"]");
    	getLogger("query").error(getFuncNo(),builder.toString());
    }
}
