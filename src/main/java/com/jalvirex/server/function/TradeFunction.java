/*
 * Runs a fixed trade pipeline around subclass hooks: it initializes variables, opens a database
 * session, validates input and business rules, runs the business step in a transaction, writes a
 * trade log, and packs the subclass's result for the caller. Each hook except returnToClient is
 * called through a wrapper that turns any thrown exception into an ErrorInfo code and message. A
 * non-null ErrorInfo stops the pipeline and sends that error through packetResult. The session
 * field is shared by invoke, the hooks (through getJdbcSession) and closeSession, which runs in
 * the finally block. On a business failure the transaction is rolled back, the log is written and
 * committed, and onBusinessError then runs in its own transaction.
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

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * @ClassName: TradeFunction
 * @Description: 交易类的基本类，
 */
public abstract class TradeFunction extends BusFunction {

    /**
     * Records full stack traces for caught exceptions, apart from the logger returned by
     * getLogger("trade"), which receives step timings, inputs and results.
     */
    private static Logger logger = Logger.getLogger(TradeFunction.class);
    private Map headerMap = new HashMap<>();
    //错误码及错误信息
    private int UNKNOWN_ERROR_CODE = ErrorCode.UNKNOWN_ERROR;
    /**
     * Code and text sent when SessionFactory yields no session; invoke packs these constants
     * directly.
     */
    private int DB_CONN_ERROR_CODE = ErrorCode.DB_CONN_ERROR;
    private String DB_CONN_ERROR_CODE_MSG = "数据库连接失败";
    /**
     * Every wrapper maps a JdbcException to this code and this fixed text, so the driver's own
     * message reaches only the log and not the client.
     */
    private int DB_EXECUTE_ERROR_CODE = ErrorCode.DB_EXECUTE_ERROR;
    private String DB_EXECUTE_ERROR_MSG = "数据库操作失败";

    // 是否业务已经处理成功
    private boolean bIsBusinessOK = false;

    // 数据库session
    private Session session = null;

    /**
     * A hook counts as failed only if it throws; a normal return counts as success. initVar runs
     * before this call's session is created, so getJdbcSession has not yet been set by this call.
     */
    public abstract void initVar();     //TRACE 0.0 初始化变量
    public abstract void checkInput();   //TRACE 1.0 校验输入参数
    /**
     * Runs before any transaction is begun; a failure here still leads to addTransLog.
     */
    public abstract void checkBusiness();   //TRACE 2.0 校验业务操作权限
    /**
     * Runs inside the transaction begun just before it; on success its changes are committed
     * together with addTransLog, on failure they are rolled back.
     */
    public abstract void processBusiness();   //TRACE 3.0 处理业务
    /**
     * Called only after processBusiness failed and its trade log was written and committed, in a
     * fresh transaction that is committed if it returns normally and rolled back if it throws.
     */
    public abstract void onBusinessError();   //TRACE 4.0 发生错误撤销已发生的业务
    /**
     * Called at most once per invoke, on one of three paths: after checkBusiness fails, after
     * processBusiness fails and is rolled back, or after success in the same transaction as
     * processBusiness.
     */
    public abstract void addTransLog();    //TRACE 5.0 交易流水
    /**
     * Not wrapped like the other hooks: it runs after the final commit, so an exception here
     * reaches the outer catch as UNKNOWN_ERROR_CODE while the committed work stays in place.
     */
    public abstract ResultVo returnToClient();   //TRACE 6.0 把结果返回给前端

    /**
     * Reset to false at the start of each invoke and set true right after processBusiness returns
     * normally, so addTransLog can read it to tell the success call from the two failure calls.
     */
    public boolean isBusinessOK(){
        return bIsBusinessOK;
    }

    /**
     * 获取数据库连接，过期的方法
     */
    @Deprecated
    public Session getSession(){
        // Returns the same field as getJdbcSession; it is null before the first createSession that
        // returns a session.
        return session;
    }

    public Session getJdbcSession(){
        return this.session;
    }


    /**
     * 处理业务
     */
    @Override
    public void invoke(IASContext context) {
        //交易程序开始运行时间
        long beginTime = System.currentTimeMillis();
        //每个方法的运行耗时
        long methodBeginTime = 0;
        // Any Throwable not turned into an ErrorInfo, including failures of session calls, logging
        // or returnToClient, ends in the catch below as UNKNOWN_ERROR_CODE.
        try {
            // Reset on every call so a reused instance does not report the previous call's
            // success.
            bIsBusinessOK = false;
            ErrorInfo errInfo = null;
            methodBeginTime = System.currentTimeMillis();
            // The parent invoke runs first, and its time is what the next debug line reports as
            // parameter initialization.
            super.invoke(context);
            getLogger("trade").info(getFuncNo(), "调用接口入参：" + getLogParamStr());
            getLogger("trade").debug(getFuncNo(), "初始化参数耗时[" + (System.currentTimeMillis() - methodBeginTime)+ "]毫秒，共耗时[" + (System.currentTimeMillis() - beginTime) + "]毫秒");
            methodBeginTime = System.currentTimeMillis();

            //TRACE 0.0 initVar 初始化变量
            errInfo = callInitVar();
            // Early returns still pass through finally, so closeSession and the total-time log run
            // on every exit.
            if (errInfo != null){
                writeLog("[initVar failed]", errInfo);
                packetResult(errInfo.getErrCode(), errInfo.getErrMsg());
                return;
            }
            getLogger("trade").debug(getFuncNo(), "[initVar success]-方法执行耗时[" + (System.currentTimeMillis() - methodBeginTime) + "]毫秒，共耗时[" + (System.currentTimeMillis() - beginTime) + "]毫秒");
            methodBeginTime = System.currentTimeMillis();

            //TRACE 0.1 create session 创建session
            session = createSession();
            if (session == null) {
                // This ErrorInfo is built only for writeLog; the client result is packed from the
                // constants.
                errInfo = new ErrorInfo(DB_CONN_ERROR_CODE, DB_CONN_ERROR_CODE_MSG);
                writeLog("[createSession failed]", errInfo);
                packetResult(DB_CONN_ERROR_CODE, DB_CONN_ERROR_CODE_MSG);
                return;
            }
            getLogger("trade").debug(getFuncNo(), "[createSession success]-方法执行耗时[" + (System.currentTimeMillis() - methodBeginTime) + "]毫秒，共耗时[" + (System.currentTimeMillis() - beginTime) + "]毫秒");
            methodBeginTime = System.currentTimeMillis();

            //TRACE 1.0 checkInput 参数校验,如果校验通过返回 null
            errInfo = callCheckInput();
            if (errInfo != null){
                writeLog("[checkInput failed]", errInfo);
                packetResult(errInfo.getErrCode(), errInfo.getErrMsg());
                return;
            }
            getLogger("trade").debug(getFuncNo(), "[checkInput success]-方法执行耗时[" + (System.currentTimeMillis() - methodBeginTime) + "]毫秒，共耗时[" + (System.currentTimeMillis() - beginTime) + "]毫秒");
            methodBeginTime = System.currentTimeMillis();

            //TRACE 2.0 checkBusiness 校验业务操作权限
            errInfo = callCheckBusiness();
            // A rejected check is still recorded: addTransLog runs with no transaction begun or
            // committed on this path, and a log failure is appended to the client message, so
            // "<msg>" becomes "<msg> | 写交易流水出错".
            if (errInfo != null){
                writeLog("[checkBusiness failed]", errInfo);

                // addTransLog 添加交易日志
                ErrorInfo errInfoTemp = callAddTransLog();
                if (errInfoTemp != null){
                    writeLog("[addTransLog failed]", errInfoTemp);
                    errInfo.SetErrMsg(errInfo.getErrMsg() + " | 写交易流水出错");
                }else{
                    writeLog("[addTransLog success]");
                }
                packetResult(errInfo.getErrCode(), errInfo.getErrMsg());
                return;
            }
            getLogger("trade").debug(getFuncNo(), "[checkBusiness success]-方法执行耗时[" + (System.currentTimeMillis() - methodBeginTime) + "]毫秒，共耗时[" + (System.currentTimeMillis() - beginTime) + "]毫秒");
            methodBeginTime = System.currentTimeMillis();

            // 在调用业务逻辑类方法，进行调用开始事务
            session.beginTrans();

            //TRACE 3.0 processBusiness 处理业务
            errInfo = callProcessBusiness();
            // The rollback comes first so the processBusiness changes are discarded before the log
            // is written and the log write is not undone with them.
            if ( errInfo != null){
                writeLog("[processBusiness failed]", errInfo);

                //回滚 processBusiness 中事务
                session.rollbackTrans();

                //TRACE 4.1 addTransLog 写交易流水
                ErrorInfo errInfoTemp = callAddTransLog();
                // When the log write fails, onBusinessError is never called and only the suffix is
                // added to the message.
                if (errInfoTemp != null){
                    writeLog("[addTransLog failed]", errInfoTemp);
                    errInfo.SetErrMsg(errInfo.getErrMsg() + " | 写交易流水出错");
                }else{
                    // The log is committed on its own before compensation begins, so a later
                    // rollback of onBusinessError cannot remove it.
                    writeLog("[addTransLog Success]");
                    //TRACE 4.2 提交交易流水事务
                    session.commitTrans();

                    //TRACE 4.3 重新开启事务，撤销已发生的业务
                    session.beginTrans();

                    // A compensation failure keeps the original error code but appends its
                    // message, so "A" and "B" give "A | B".
                    errInfoTemp = callOnBusinessError();
                    if (errInfoTemp != null){
                        session.rollbackTrans();
                        writeLog("[onBusinessError failed]", errInfoTemp);
                        errInfo.SetErrMsg(errInfo.getErrMsg() + " | " + errInfoTemp.getErrMsg());

                    }else{
                        writeLog("[onBusinessError success]");
                        session.commitTrans();
                    }
                }
                packetResult(errInfo.getErrCode(), errInfo.getErrMsg());
                return;
            }

            // Set before addTransLog so that hook sees success; it is not cleared if the log step
            // then fails.
            bIsBusinessOK = true; // 业务处理成功
            getLogger("trade").debug(getFuncNo(), "[processBusiness success]-方法执行耗时[" + (System.currentTimeMillis() - methodBeginTime) + "]毫秒，共耗时[" + (System.currentTimeMillis() - beginTime) + "]毫秒");
            methodBeginTime = System.currentTimeMillis();

            //TRACE 5.1 addTransLog 添加交易日志
            errInfo = callAddTransLog();
            // On success addTransLog shares the processBusiness transaction, so a log failure
            // rolls back the business changes too and the client gets the log's error.
            if (errInfo != null){
                // TRACE 5.3 addTransLog失败，回滚事务
                session.rollbackTrans();

                writeLog("[addTransLog failed]", errInfo);
                errInfo.SetErrMsg(errInfo.getErrMsg());
                packetResult(errInfo.getErrCode(), errInfo.getErrMsg());
                return;
            }
            // Only after the log succeeds does the single commit below make the business and log
            // changes durable together.
            getLogger("trade").debug(getFuncNo(), "[addTransLog success]-方法执行耗时[" + (System.currentTimeMillis() - methodBeginTime) + "]毫秒，共耗时[" + (System.currentTimeMillis() - beginTime) + "]毫秒");
            //TRACE 5.4 addTransLog Success, 提交事务
            session.commitTrans();

            methodBeginTime = System.currentTimeMillis();
            //TRACE 6.0 returnToClient(); 把结果返回给前端
            ResultVo resultVo = returnToClient();
            // The result is logged through resultVoToString with the keys from
            // getInvisibilityKeys() before it is packed for the caller.
            getLogger("trade").info(getFuncNo(), "调用接口完成，请求结果：" + resultVoToString(resultVo, getInvisibilityKeys()));
            packetResult(resultVo);
            getLogger("trade").debug(getFuncNo(), "[returnToClient success]-方法执行耗时[" + (System.currentTimeMillis() - methodBeginTime) + "]毫秒，共耗时[" + (System.currentTimeMillis() - beginTime)+ "]毫秒");
        }catch (Throwable ex){
            getLogger("trade").error(getFuncNo(), "调用接口[" + getFuncNo() + "]发生错误，错误消息：" + ex.getMessage());
            logger.error("【系统异常】", ex);
            // ex.getMessage() is null for exceptions built without a message, and that null is
            // what gets packed.
            packetResult(UNKNOWN_ERROR_CODE, ex.getMessage());
            return;
        }finally{
            // Runs on every exit, including the early returns and the catch above.
            closeSession(session);
            getLogger("trade").debug(getFuncNo(), "接口执行完成，共耗时[" + (System.currentTimeMillis() - beginTime) + "]毫秒");
        }
    }

    /**
     * 写日志
     */
    private void writeLog(String rowHeader){
        // Debug-level marker, used for success notes on the failure paths.
        getLogger("trade").debug(getFuncNo(), rowHeader);

    }

    /**
     * 声明一个私有的方法，用于显示 错误信息
     */
    private void writeLog(String rowHeader, ErrorInfo errInfo){
        // Logs at error level as "<header>-[<code>:<msg>]", e.g. "[checkInput failed]-[1001:bad
        // id]".
        StringBuilder builder = new StringBuilder();
        builder.append(rowHeader);
        builder.append("-[" + errInfo.getErrCode() + ":" + errInfo.getErrMsg() + "]");
        getLogger("trade").error(getFuncNo(), builder.toString());

    }

    /**
     * @Title: callInitVar
     * @Description: 初始化数据信息
     */
    private ErrorInfo callInitVar(){
        // The starting values are never returned: every catch overwrites both before the ErrorInfo
        // is built. The same mapping is repeated in all six call* wrappers, so a change to it must
        // be made in each.
        int errCode = 0;
        String errMsg = "";
        try{
            initVar();
            return null;
        }catch(BusinessException ex){
            logger.error(ex);
            // This BusinessException type carries its own message text, which is passed through
            // unchanged.
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(com.jalvirex.base.exception.BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            // The base BusinessException carries a code and params, and the client text comes from
            // ShowMsgCache; a blank lookup for code 1001 yields "未知错误[1001]".
            errMsg = ShowMsgCache.getShowMsg(errCode, ex.getParams());
            if (StringUtils.isBlank(errMsg)){
                errMsg = "未知错误[" + errCode + "]";
            }
        }catch(CommonException ex){
            logger.error(ex);
            // CommonException has an error type rather than a code, and getErrorNo converts it.
            errCode = getErrorNo(ex.getErrorType());
            errMsg = ex.getMessage();
        }catch(InvokeException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(JdbcException ex){
            logger.error("", ex);
            errCode = DB_EXECUTE_ERROR_CODE;
            errMsg = DB_EXECUTE_ERROR_MSG;
        }catch(Throwable ex){
            // Catch-all for unchecked exceptions and errors, so a failure in initVar never escapes
            // to invoke.
            logger.error("", ex);
            errCode = UNKNOWN_ERROR_CODE;
            errMsg = ex.getMessage();
        }
        return new ErrorInfo(errCode, errMsg);
    }

    /**
     * @Title: callCheckInput
     * @Description: 检查输入的参数是否合法
     */
    private ErrorInfo callCheckInput(){
        int errCode = 0;
        String errMsg = "";
        try{
            // Returns null on a normal return; any throw becomes an ErrorInfo with the same
            // mapping as callInitVar.
            checkInput();
            return null;
        }catch(BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(com.jalvirex.base.exception.BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ShowMsgCache.getShowMsg(errCode, ex.getParams());
            if (StringUtils.isBlank(errMsg)){
                errMsg = "未知错误[" + errCode + "]";
            }
        }catch(CommonException ex){
            logger.error(ex);
            errCode = getErrorNo(ex.getErrorType());
            errMsg = ex.getMessage();
        }catch(InvokeException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(JdbcException ex){
            logger.error("", ex);
            errCode = DB_EXECUTE_ERROR_CODE;
            errMsg = DB_EXECUTE_ERROR_MSG;
        }catch(Throwable ex){
            logger.error("", ex);
            errCode = UNKNOWN_ERROR_CODE;
            errMsg = ex.getMessage();
        }
        return new ErrorInfo(errCode, errMsg);
    }

    /**
     * @Title: callCheckBusiness
     * @Description: 业务检查
     */
    private ErrorInfo callCheckBusiness(){
        int errCode = 0;
        String errMsg = "";
        try{
            // A non-null result here makes invoke write the trade log before returning the error.
            checkBusiness();
            return null;
        }catch(BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(com.jalvirex.base.exception.BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ShowMsgCache.getShowMsg(errCode, ex.getParams());
            if (StringUtils.isBlank(errMsg)){
                errMsg = "未知错误[" + errCode + "]";
            }
        }catch(CommonException ex){
            logger.error(ex);
            errCode = getErrorNo(ex.getErrorType());
            errMsg = ex.getMessage();
        }catch(InvokeException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(JdbcException ex){
            logger.error("", ex);
            errCode = DB_EXECUTE_ERROR_CODE;
            errMsg = DB_EXECUTE_ERROR_MSG;
        }catch(Throwable ex){
            logger.error("", ex);
            errCode = UNKNOWN_ERROR_CODE;
            errMsg = ex.getMessage();
        }
        return new ErrorInfo(errCode, errMsg);
    }

    /**
     * @Title: callProcessBusiness
     * @Description: 处理业务
     */
    private ErrorInfo callProcessBusiness(){
        int errCode = 0;
        String errMsg = "";
        try{
            // Runs inside the transaction opened by invoke; the wrapper neither commits nor rolls
            // back and leaves that to invoke.
            processBusiness();
            return null;
        }catch(BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(com.jalvirex.base.exception.BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ShowMsgCache.getShowMsg(errCode, ex.getParams());
            if (StringUtils.isBlank(errMsg)){
                errMsg = "未知错误[" + errCode + "]";
            }
        }catch(CommonException ex){
            logger.error(ex);
            errCode = getErrorNo(ex.getErrorType());
            errMsg = ex.getMessage();
        }catch(InvokeException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(JdbcException ex){
            logger.error("", ex);
            errCode = DB_EXECUTE_ERROR_CODE;
            errMsg = DB_EXECUTE_ERROR_MSG;
        }catch(Throwable ex){
            logger.error("", ex);
            errCode = UNKNOWN_ERROR_CODE;
            errMsg = ex.getMessage();
        }
        return new ErrorInfo(errCode, errMsg);
    }

    /**
     * @Title: callOnBusinessError
     * @Description: 业务处理失败时需要回滚数据
     */
    private ErrorInfo callOnBusinessError(){
        int errCode = 0;
        String errMsg = "";
        try{
            // Called with a freshly begun transaction; invoke commits or rolls it back depending
            // on whether this returns null.
            onBusinessError();
            return null;
        }catch(BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(com.jalvirex.base.exception.BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ShowMsgCache.getShowMsg(errCode, ex.getParams());
            if (StringUtils.isBlank(errMsg)){
                errMsg = "未知错误[" + errCode + "]";
            }
        }catch(CommonException ex){
            logger.error(ex);
            errCode = getErrorNo(ex.getErrorType());
            errMsg = ex.getMessage();
        }catch(InvokeException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(JdbcException ex){
            logger.error("", ex);
            errCode = DB_EXECUTE_ERROR_CODE;
            errMsg = DB_EXECUTE_ERROR_MSG;
        }catch(Throwable ex){
            logger.error("", ex);
            errCode = UNKNOWN_ERROR_CODE;
            errMsg = ex.getMessage();
        }
        return new ErrorInfo(errCode, errMsg);
    }

    /**
     * @Title: callAddTransLog
     * @Description: 交易写流水
     */
    private ErrorInfo callAddTransLog(){
        int errCode = 0;
        String errMsg = "";
        try{
            // Used on both failure paths and on the success path, so invoke alone decides whether
            // these writes are committed.
            addTransLog();
            return null;
        }catch(BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(com.jalvirex.base.exception.BusinessException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ShowMsgCache.getShowMsg(errCode, ex.getParams());
            if (StringUtils.isBlank(errMsg)){
                errMsg = "未知错误[" + errCode + "]";
            }
        }catch(CommonException ex){
            logger.error(ex);
            errCode = getErrorNo(ex.getErrorType());
            errMsg = ex.getMessage();
        }catch(InvokeException ex){
            logger.error(ex);
            errCode = ex.getErrorCode();
            errMsg = ex.getMessage();
        }catch(JdbcException ex){
            logger.error("", ex);
            errCode = DB_EXECUTE_ERROR_CODE;
            errMsg = DB_EXECUTE_ERROR_MSG;
        }catch(Throwable ex){
            logger.error("", ex);
            errCode = UNKNOWN_ERROR_CODE;
            errMsg = ex.getMessage();
        }
        return new ErrorInfo(errCode, errMsg);
    }

    /**
     * 获取数据库连接
     */
    private Session createSession(){
        // A null return is treated by invoke as a connection failure with DB_CONN_ERROR_CODE.
        return SessionFactory.getSession();
    }

    /**
     * 私有方法，关闭数据库连接
     */
    private void closeSession(Session session){
        // Skips a null session, which occurs when createSession returned null. Errors from close
        // are logged and swallowed so they cannot propagate out of invoke's finally block.
        try{
            // 关闭此数据库连接
            if (session != null){
                session.close();
                session = null;
            }
        }catch(Exception ex){
            logger.error("", ex);
        }
    }
}
