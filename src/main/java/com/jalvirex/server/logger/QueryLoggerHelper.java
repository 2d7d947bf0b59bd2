/*
 * Supplies one shared LoggerHelper for query logging. The static initializer reads the level,
 * directory and file name from Configuration when the class is loaded, and getInstance returns
 * that instance. The private constructor keeps code outside this class from making more.
 */
package com.jalvirex.server.logger;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.StringHelper;

public class QueryLoggerHelper extends LoggerHelper {

    private static LoggerHelper loggerHelper           = null;

    /**
     *  创建一个Logger
     */
    static {
        String logLevel = Configuration.getString("logger.queryLogLevel");
        // Empty settings fall back to defaults: level ALL, directory ./logs/, file name query.
        logLevel = StringHelper.isEmpty(logLevel) ? "ALL" : logLevel;
        String filePath = Configuration.getString("logger.queryFilePath");
        filePath = StringHelper.isEmpty(filePath) ? "./logs/" : filePath;
        String logFileName = Configuration.getString("logger.queryLogFileName");
        logFileName = StringHelper.isEmpty(logFileName) ? "query" : logFileName;
        loggerHelper = new QueryLoggerHelper(logLevel, filePath, logFileName);
    }

    /**
     * 构造函数
     *
     * @param logLevel      日志级别
     * @param logFilePath   日志文件位置
     * @param logFileName   日志文件名称
     */
    private QueryLoggerHelper(String logLevel, String logFilePath, String logFileName){
        super(logLevel, logFilePath, logFileName);
    }

    /**
     * 获得一个QueryLoggerHelper
     *
     * @return 一个QueryLoggerHelper
     */
    public static LoggerHelper getInstance(){
        // Returns the instance made during class loading, the same object on every call.
        return loggerHelper;
    }

    public static void main(String args[]){

    }
}
