/*
 * Serves error messages looked up by numeric code from a GBK text file of code=message lines, and
 * reloads the file whenever its last-modified time changes. The static block loads it once, and
 * both getErrorMessage overloads call loadConfig again under the class lock before reading the
 * shared map, so an edited file takes effect on the next lookup.
 */
package com.jalvirex.server.exception;

import com.jalvirex.base.util.FileHelper;
import com.jalvirex.base.util.MapHelper;
import com.jalvirex.base.util.StringHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingFormatArgumentException;

import org.apache.log4j.Logger;

/**
 * 错误码管理
 */
public class ErrorCodeManage {
	private static Logger logger = Logger.getLogger(ErrorCodeManage.class);

	/* 错误码配置文件名 */
	private static final String ERROR_CODE_CONFIG_NAME = "errorcode.txt";
	/* 默认文件编码 */
	private static final String ENCODING = "GBK";
	/* 上次加载成功的文件的最后一次修改时间 */
	private static Long FILE_LASTMODIFIED_TIME = 0L;
	/* 错误码容器 */
	private static Map MEM_ERROR_CODE = new HashMap();

	static {
		loadConfig();
	}

	private static void loadConfig() {
		File file = FileHelper.guessPropFile(ErrorCodeManage.class, ERROR_CODE_CONFIG_NAME);
		if (file == null) {
			return;
		}

		/* 检查文件最后一次修改时间 */
		long lastModified = file.lastModified();
		// Skips reparsing when the file is unchanged; the stored time is updated only after a
		// parse completes.
		if (lastModified == FILE_LASTMODIFIED_TIME) {
			return;
		}

		/* 清空容器 */
		MEM_ERROR_CODE.clear();

		String content = FileHelper.readFileToString(file.getPath(), ENCODING);
		if (StringHelper.isNotEmpty(content)) {
			String[] items = StringHelper.split(content, "\r\n");
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					String item = items[i];
					// Lines starting with # are skipped; other lines must split on = into exactly
					// two non-empty parts, stored trimmed, e.g. 1001 = 参数错误 maps key "1001" to
					// 参数错误.
					if (!item.startsWith("#")) {
						String[] errorInfo = StringHelper.split(item, "=");
						if (errorInfo != null && errorInfo.length == 2) {
							String errorCode = errorInfo[0];
							String errorMsg = errorInfo[1];
							if (StringHelper.isNotEmpty(errorCode) && StringHelper.isNotEmpty(errorMsg)) {
								MEM_ERROR_CODE.put(errorCode.trim(), errorMsg.trim());
							}
						}
					}
				}
			}
		}

		FILE_LASTMODIFIED_TIME = lastModified;

	}

	/**
	 * 根据错误码获取错误信息
	 *
	 * @param errorCode
	 *            错误码
	 * @return 错误信息
	 */
	public static synchronized String getErrorMessage(int errorCode) {
		loadConfig();
		// The int code becomes its decimal string, e.g. 1001 gives "1001", to match the file keys;
		// unknown codes get a fixed fallback text, not null.
		if (MEM_ERROR_CODE.containsKey(errorCode + "")) {
			return MapHelper.getString(MEM_ERROR_CODE, errorCode + "");
		}
		return "【" + errorCode + "】错误码未在配置文件中定义";
	}

	/**
	 * 根据错误码获取错误信息,并自动替换格式化字符
	 *
	 * @param errorCode
	 *            错误码
	 * @param args
	 *            自动替换的字符串
	 * @return 错误信息
	 */
	public static synchronized String getErrorMessage(int errorCode, String... args) {
		loadConfig();
		if (MEM_ERROR_CODE.containsKey(errorCode + "")) {

			String errorMsg = MapHelper.getString(MEM_ERROR_CODE, errorCode + "");
			// Only a missing argument is caught: the raw template is then logged and returned
			// unformatted, while other formatting exceptions reach the caller.
			try {
				errorMsg = String.format(errorMsg, args);
			} catch (MissingFormatArgumentException ex) {
				logger.error("错误码配置文件【" + errorCode + "】定义的格式符【" + errorMsg + "】与传入的参数【" + args.length + "】不一致");
			}
			return errorMsg;
		}
		return "【" + errorCode + "】错误码未在配置文件中定义";
	}

	public static void main(String[] args) {
	}

}
