/*
 * Wraps a JDBC Connection in a JDK dynamic proxy that forwards every call to the real connection.
 * Statements it returns are wrapped too, so that execute* calls emit before and after events
 * through the dispatcher. A wrapped statement remembers the SQL given when it was prepared. With
 * sharding support on, DatabaseMetaData is also wrapped, using securityUrl. One
 * ProxyStatementEventArgs carries a call through both events and gains the exception if the call
 * fails. Create instances through newBuilder; the connection and eventDispatcher setters reject
 * null.
 */
package com.pridador.bdk.data.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * 连接动态代理类，包装连接创建的语句，并在语句执行前后发布事件。
 */
public class ProxyConnection implements InvocationHandler {

    public static class Builder {
        /**
         * Kept exactly as given and passed to event args and metadata; this builder does not mask
         * it.
         */
        private String securityUrl;
        private Connection connection;
        private boolean supportShardingJdbc;
        private ProxyEventDispatcher eventDispatcher;

        private Builder() { }

        public Builder securityUrl(String securityUrl) {
            this.securityUrl = securityUrl;
            return this;
        }

        public Builder connection(Connection connection) {
            if (connection == null) {
                throw new IllegalArgumentException("connection is null");
            }

            this.connection = connection;
            return this;
        }

        public Builder supportShardingJdbc(boolean supportShardingJdbc) {
            this.supportShardingJdbc = supportShardingJdbc;
            return this;
        }

        public Builder eventDispatcher(ProxyEventDispatcher eventDispatcher) {
            if (eventDispatcher == null) {
                throw new IllegalArgumentException("eventDispatcher is null");
            }

            this.eventDispatcher = eventDispatcher;
            return this;
        }

        /**
         * Each call makes a new proxy over the same settings. The proxy implements only
         * Connection, so casts to driver classes fail.
         */
        public Connection build() {
            return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                    new Class<?>[]{Connection.class}, new ProxyConnection(this));
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private final String securityUrl;
    private final Connection connection;
    private final boolean supportShardingJdbc;
    private final ProxyEventDispatcher eventDispatcher;

    private ProxyConnection(Builder builder) {
        this.securityUrl = builder.securityUrl;
        this.connection = builder.connection;
        this.supportShardingJdbc = builder.supportShardingJdbc;
        this.eventDispatcher = builder.eventDispatcher;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The real call runs first, and its result decides what gets wrapped. Exceptions from the
        // connection itself propagate unchanged and emit no event.
        Object result = invokeTarget(connection, method, args);

        if (result instanceof Statement) {
            // prepareStatement and prepareCall take the SQL first; createStatement takes none.
            String sql = sqlArgument(args, null);
            // The most specific interface is chosen so callers can still cast to PreparedStatement
            // or CallableStatement. CallableStatement is tested first because it extends
            // PreparedStatement.
            Class<?> type = result instanceof CallableStatement ? CallableStatement.class
                    : result instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
            return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{type},
                    new StatementHandler((Statement) result, sql));
        }

        // Without sharding support, metadata is returned unwrapped and reports the driver's own
        // URL.
        if (supportShardingJdbc && result instanceof DatabaseMetaData) {
            return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{DatabaseMetaData.class},
                    new ProxyDatabaseMetadata((DatabaseMetaData) result, securityUrl));
        }

        return result;
    }

    /**
     * The SQL passed as the first argument, else the fallback.
     */
    private static String sqlArgument(Object[] args, String fallback) {
        // Example: prepareStatement("SELECT 1") yields "SELECT 1", while createStatement() with
        // null args yields the fallback.
        return args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : fallback;
    }

    /**
     * Calls the target and hands back the target's own exception, not the reflection wrapper.
     */
    static Object invokeTarget(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapping keeps callers' catch blocks working: an SQLException arrives as itself,
            // not inside an InvocationTargetException.
            throw e.getCause();
        }
    }

    /**
     * Non-static inner class, so it shares the outer securityUrl and eventDispatcher.
     */
    private class StatementHandler implements InvocationHandler {
        private final Statement statement;
        private final String sql;

        private StatementHandler(Statement statement, String sql) {
            this.statement = statement;
            this.sql = sql;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // execute, executeQuery, executeUpdate, executeBatch and their large forms
            if (!method.getName().startsWith("execute")) {
                // All other methods, close and addBatch included, pass straight through without
                // events.
                return invokeTarget(statement, method, args);
            }

            // SQL given to the execute call wins; otherwise the prepare-time SQL is used. So
            // executeUpdate() on a PreparedStatement reports the text it was prepared with.
            // executeBatch takes no argument and reports the prepared SQL, or null for a plain
            // Statement.
            ProxyStatementEventArgs eventArgs = new ProxyStatementEventArgs(securityUrl, method.getName(), sqlArgument(args, sql));
            eventDispatcher.emitBeforeExecute(eventArgs);

            try {
                return invokeTarget(statement, method, args);
            } catch (Exception exception) {
                eventArgs.setException(exception);
                throw exception;
            } finally {
                // Fires on success and on failure, after any exception is set, so listeners read
                // the outcome from the same args object.
                eventDispatcher.emitAfterExecute(eventArgs);
            }
        }
    }
}
