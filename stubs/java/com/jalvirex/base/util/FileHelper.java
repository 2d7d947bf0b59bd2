// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileHelper {

    /**
     * 先找类所在classpath上的文件，再找工作目录下的文件，都没有返回null
     */
    public static File guessPropFile(Class clazz, String name) {
        URL url = clazz.getClassLoader().getResource(name);
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI());
            } catch (Exception e) {
                // 继续查找工作目录
            }
        }
        File file = new File(name);
        return file.isFile() ? file : null;
    }

    public static String readFileToString(String path, String encoding) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), encoding);
        } catch (IOException e) {
            System.err.println("读取文件[" + path + "]失败：" + e.getMessage());
            return null;
        }
    }
}
