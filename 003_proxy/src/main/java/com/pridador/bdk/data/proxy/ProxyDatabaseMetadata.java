/*
 * Invocation handler for a dynamic proxy over DatabaseMetaData. It answers getURL with the URL
 * given at construction and forwards every other call through ProxyConnection.invokeTarget.
 */
package com.pridador.bdk.data.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.DatabaseMetaData;

/**
 * 数据库元数据动态代理类
 */
public class ProxyDatabaseMetadata implements InvocationHandler {
    private final DatabaseMetaData databaseMetaData;
    private final String jdbcURL;

    public ProxyDatabaseMetadata(DatabaseMetaData databaseMetaData, String jdbcURL) {
        if (databaseMetaData == null) {
            throw new IllegalArgumentException("databaseMetadata is null");
        }

        if (jdbcURL == null || jdbcURL.isEmpty()) {
            throw new IllegalArgumentException("jdbcURL is null or empty");
        }

        this.databaseMetaData = databaseMetaData;
        this.jdbcURL = jdbcURL;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Matched by method name alone, whatever the parameters.
        if (method.getName().equals("getURL")) {
            return jdbcURL;
        }

        return ProxyConnection.invokeTarget(databaseMetaData, method, args);
    }
}
