/*
 * Appends leveled log lines to a daily file, filtering by a threshold fixed at construction. Each
 * level method checks its enabled test and then calls the synchronized write, which opens the
 * current day's file in append mode for every line. Because write is synchronized, threads sharing
 * one instance never interleave within a line. The date in the file name starts a new file each
 * day.
 */
package com.jalvirex.server.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 功能日志<br>
 * 级别ALL、DEBUG、INFO、ERROR、OFF，不低于所设级别的日志才记录<br>
 * 每条日志一行，追加到 日志文件位置/日志文件名称yyyyMMdd.log
 */
public class TradeLogger {

    /**
     * A level's position in this list is its rank; a message is written when the configured rank
     * is at most the message's rank.
     */
    private static final List<String> LEVELS = Arrays.asList("ALL", "DEBUG", "INFO", "ERROR", "OFF");

    private int level;
    private String logFilePath;
    private String logFileName;

    /**
     * 构造函数
     *
     * @param logLevel      日志级别
     * @param logFilePath   日志文件位置
     * @param logFileName   日志文件名称
     */
    public TradeLogger(String logLevel, String logFilePath, String logFileName){
        // An unknown name gives -1, which is below every rank, so every level is enabled; "off"
        // gives 4 and disables all three; "info" gives 2, so Debug (1) is skipped while Info and
        // Error are written.
        this.level = LEVELS.indexOf(logLevel.trim().toUpperCase());
        this.logFilePath = logFilePath;
        this.logFileName = logFileName;
    }

    public boolean IsDebugEnabled(){
        return level <= LEVELS.indexOf("DEBUG");
    }

    public boolean IsInfoEnabled(){
        return level <= LEVELS.indexOf("INFO");
    }

    public boolean IsErrorEnabled(){
        return level <= LEVELS.indexOf("ERROR");
    }

    public void Debug(String msg){
        if(IsDebugEnabled()){
            write("DEBUG", msg);
        }
    }

    public void Info(String msg){
        if(IsInfoEnabled()){
            write("INFO", msg);
        }
    }

    public void Error(String msg){
        if(IsErrorEnabled()){
            write("ERROR", msg);
        }
    }

    /**
     * 写入一行日志
     */
    private synchronized void write(String levelName, String msg){
        Date now = new Date();
        File dir = new File(logFilePath);
        // The result of mkdirs is not checked; if the directory can't be made, opening the file
        // below fails with an IOException.
        dir.mkdirs();
        File file = new File(dir, logFileName + new SimpleDateFormat("yyyyMMdd").format(now) + ".log");
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now) + " " + levelName + " " + msg
                + System.getProperty("line.separator");
        // Append mode adds to an existing file, and try-with-resources closes the writer after
        // each line.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            writer.write(line);
        } catch (IOException e) {
            // The failure is printed to standard error and swallowed, so the logging methods never
            // throw IOException to callers.
            System.err.println("写日志文件[" + file.getPath() + "]失败：" + e.getMessage());
        }
    }
}
