// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.jdbc.session;

import com.jalvirex.base.config.Configuration;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 按db.url、db.user、db.password配置新建会话，连接失败返回null
 */
public class SessionFactory {

    private static final Logger logger = Logger.getLogger(SessionFactory.class);

    public static Session getSession() {
        try {
            return new Session(DriverManager.getConnection(Configuration.getString("db.url"),
                    Configuration.getString("db.user"), Configuration.getString("db.password")));
        } catch (SQLException e) {
            logger.error("获取数据库连接失败", e);
            return null;
        }
    }
}
