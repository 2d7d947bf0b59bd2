/*
 * Abstract wrapper around a single TradeLogger, built in the constructor from a level, a directory
 * and a file name. Each of the three logging methods first asks the wrapped logger whether its
 * level is enabled. Only then does it build a line that starts with the calling thread's name and
 * the function number, and pass it to the matching TradeLogger method. A disabled level therefore
 * costs no string building.
 */
package com.jalvirex.server.logger;

/**
 * 日志帮助类<br>
 * 该类中包装一个TradeLogger对象<br>
 * 每条日志前附加当前线程名和功能号
 */
public abstract class LoggerHelper{

    private TradeLogger tradeLogger = null;
    
    /**
     * 构造函数
     *
     * @param logLevel      日志级别
     * @param logFilePath   日志文件位置
     * @param logFileName   日志文件名称
     */
    public LoggerHelper(String logLevel, String logFilePath, String logFileName){
        tradeLogger = new TradeLogger(logLevel, logFilePath, logFileName);
    }

    /**
     * 记录普通信息
     * @param msg 信息
     */
    public void info(int funcNo, String msg){
        if(tradeLogger.IsInfoEnabled()){
        	StringBuilder builder = new StringBuilder();
        	// For thread main, funcNo 1001 and msg ok, the logged line is [main]-[1001]-ok.
        	builder.append("[" + Thread.currentThread().getName() + "]-["+funcNo+"]-");
        	builder.append(msg);
        	tradeLogger.Info(builder.toString());
        }
    }

    /**
     * 记录异常信息
     * @param msg 信息
     */
    public void error(int funcNo, String msg){
        if(tradeLogger.IsErrorEnabled()) {
        	StringBuilder builder = new StringBuilder();
        	builder.append("[" + Thread.currentThread().getName() + "]-["+funcNo+"]-");
        	builder.append(msg);
        	tradeLogger.Error(builder.toString());
        }
    }

    /**
     * 记录调试信息
     * @param msg 信息
     */
    public void debug(int funcNo, String msg){
        if(tradeLogger.IsDebugEnabled()){
        	StringBuilder builder = new StringBuilder();
        	builder.append("[" + Thread.currentThread().getName() + "]-["+funcNo+"]-");
        	builder.append(msg);
        	tradeLogger.Debug(builder.toString());
        }
    }
}
