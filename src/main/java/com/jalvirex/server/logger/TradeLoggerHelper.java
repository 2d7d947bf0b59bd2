/*
 * Holds one shared LoggerHelper for trade logging, built once in the static initializer from the
 * logger.trade configuration keys and handed out by getInstance. The private constructor means no
 * instances are created outside this class.
 */
package com.jalvirex.server.logger;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.StringHelper;

public class TradeLoggerHelper extends LoggerHelper {

    private static LoggerHelper loggerHelper           = null;

    /**
     * 创建一个Logger
     */
    static {
        String logLevel = Configuration.getString("logger.tradeLogLevel");
        // Each setting that StringHelper.isEmpty reports empty is replaced: level ALL, directory
        // ./logs/, file name trade.
        logLevel = StringHelper.isEmpty(logLevel) ? "ALL" : logLevel;
        String filePath = Configuration.getString("logger.tradeFilePath");
        filePath = StringHelper.isEmpty(filePath) ? "./logs/" : filePath;
        String logFileName = Configuration.getString("logger.tradeLogFileName");
        logFileName = StringHelper.isEmpty(logFileName) ? "trade" : logFileName;
        // Stored statically so every getInstance call returns this same object.
        loggerHelper = new TradeLoggerHelper(logLevel, filePath, logFileName);
    }

    /**
     * 构造函数
     *
     * @param logLevel      日志级别
     * @param logFilePath   日志文件位置
     * @param logFileName   日志文件名称
     */
    private TradeLoggerHelper(String logLevel, String logFilePath, String logFileName){
        super(logLevel, logFilePath, logFileName);
    }

    /**
     * 获得一个TradeLoggerHelper
     *
     * @return 一个TradeLoggerHelper
     */
    public static LoggerHelper getInstance(){
        return loggerHelper;
    }

    public static void main(String args[]){

    }
}
