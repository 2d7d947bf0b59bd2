// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.jdbc.session;

import com.jalvirex.base.jdbc.exception.JdbcException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 数据库会话，包装一个JDBC连接
 */
public class Session {

    private Connection connection;

    public Session(Connection connection) {
        this.connection = connection;
    }

    public void beginTrans() {
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new JdbcException("开启事务失败", e);
        }
    }

    public void commitTrans() {
        endTrans(true);
    }

    public void rollbackTrans() {
        endTrans(false);
    }

    /**
     * 结束事务：提交或回滚，并恢复自动提交
     */
    private void endTrans(boolean commit) {
        try {
            if (!connection.getAutoCommit()) {
                if (commit) {
                    connection.commit();
                } else {
                    connection.rollback();
                }
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new JdbcException(commit ? "提交事务失败" : "回滚事务失败", e);
        }
    }

    /**
     * 执行更新语句，返回影响的行数
     */
    public int update(String sql, Object... args) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new JdbcException("执行[" + sql + "]失败", e);
        }
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new JdbcException("关闭连接失败", e);
        }
    }
}
