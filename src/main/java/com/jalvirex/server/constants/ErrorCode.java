/*
 * Static integer result codes: zero means success, while negative values mark database and unknown
 * failures.
 */
package com.jalvirex.server.constants;

public abstract class ErrorCode {
	//成功
	public static int SUCCESS = 0;
	//数据库连接失败
	public static int DB_CONN_ERROR = -100;
	//数据库执行失败
	public static int DB_EXECUTE_ERROR = -101;
	
	
	
	public static int UNKNOWN_ERROR = -9999;
	
}
