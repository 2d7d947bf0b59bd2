/*
 * Checks that ErrorCodeManage reads texts from errorcode.txt, gives a fixed text for undefined
 * codes, and reloads the file when its modification time moves.
 */
package com.jalvirex.server.exception;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ErrorCodeManageTest {

	@Test
	public void textsComeFromErrorcodeTxt() {
		assertEquals("数据库连接失败", ErrorCodeManage.getErrorMessage(-100));
		assertEquals("【-1234】错误码未在配置文件中定义", ErrorCodeManage.getErrorMessage(-1234));
		assertEquals("数据库执行失败", new BusinessException(-101).getMessage());
	}

	@Test
	public void fileIsReadAgainWhenChanged() throws Exception {
		File file = new File(ErrorCodeManage.class.getClassLoader().getResource("errorcode.txt").toURI());
		// Restored in finally with the time advanced again, so the real texts reload, as the last
		// assertion checks.
		byte[] original = Files.readAllBytes(file.toPath());
		long modified = file.lastModified();
		try {
			// GBK with mixed line endings; a # line is expected to be skipped, and %s is filled
			// only when enough arguments are given.
			Files.write(file.toPath(), "#4=注释\r\n1=甲\r\n2=乙%s和%s\n3=丙\n".getBytes("GBK"));
			file.setLastModified(modified + 10000);

			assertEquals("甲", ErrorCodeManage.getErrorMessage(1));
			assertEquals("【4】错误码未在配置文件中定义", ErrorCodeManage.getErrorMessage(4));
			assertEquals("乙a和b", ErrorCodeManage.getErrorMessage(2, "a", "b"));
			assertEquals("乙%s和%s", ErrorCodeManage.getErrorMessage(2, "a"));
			assertEquals("丙", ErrorCodeManage.getErrorMessage(3));
			assertEquals("【-100】错误码未在配置文件中定义", ErrorCodeManage.getErrorMessage(-100));
		} finally {
			Files.write(file.toPath(), original);
			file.setLastModified(modified + 20000);
		}
		assertEquals("数据库连接失败", ErrorCodeManage.getErrorMessage(-100));
	}
}
