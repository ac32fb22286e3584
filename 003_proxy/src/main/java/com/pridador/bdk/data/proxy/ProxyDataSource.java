/*
 * Wraps a DataSource so that each connection it hands out is a ProxyConnection carrying the masked
 * URL, the sharding flag and this instance's event dispatcher. Instances come only from Builder,
 * whose listeners are copied into the dispatcher at build time. Each getConnection call emits
 * before-connect, then emits after-connect in finally. Both events share one ProxyEventArgs, which
 * records any exception thrown while opening or wrapping. The remaining DataSource methods
 * delegate directly to the wrapped source.
 */
package com.pridador.bdk.data.proxy;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * 数据源代理类，包装被代理数据源返回的连接，并在获取连接前后发布事件。
 */
public class ProxyDataSource implements DataSource {

    /**
     * The setters reject null, but a field never set stays null. The constructor then throws
     * IllegalArgumentException, so build() fails unless both url and dataSource were called.
     */
    public static class Builder {
        private DataSource dataSource;
        private String url;
        private boolean supportShardingJdbc;
        private final List<ProxyEventListener> eventListeners = new ArrayList<>();

        private Builder() { }

        public Builder url(String url) {
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("url is null or empty");
            }

            this.url = url;
            return this;
        }

        public Builder supportShardingJdbc(boolean supportShardingJdbc) {
            this.supportShardingJdbc = supportShardingJdbc;
            return this;
        }

        public Builder dataSource(DataSource dataSource) {
            if (dataSource == null) {
                throw new IllegalArgumentException("dataSource is null");
            }

            this.dataSource = dataSource;
            return this;
        }

        public Builder addListener(ProxyEventListener eventListener) {
            if (eventListener == null) {
                throw new IllegalArgumentException("eventListener is null");
            }

            eventListeners.add(eventListener);
            return this;
        }

        public Builder removeListener(ProxyEventListener eventListener) {
            if (eventListener == null) {
                throw new IllegalArgumentException("eventListener is null");
            }

            // Removes only the first equal entry, and only from the builder's pending list.
            eventListeners.remove(eventListener);
            return this;
        }

        public DataSource build() {
            ProxyDataSource proxyDataSource = new ProxyDataSource(url, dataSource, supportShardingJdbc);
            for (ProxyEventListener eventListener: eventListeners) {
                // Listeners are copied into the new dispatcher, so changing the builder afterwards
                // does not affect an instance already built.
                proxyDataSource.eventDispatcher.addListener(eventListener);
            }

            return proxyDataSource;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private final String url;
    /**
     * Masked form of url. It is the value given to events and connections, so listeners never see
     * the password.
     */
    private final String securityUrl;
    private final DataSource dataSource;
    private final boolean supportShardingJdbc;

    /**
     * One dispatcher per data source, shared by every connection created from it.
     */
    private final ProxyEventDispatcher eventDispatcher = new DefaultEventDispatcher();

    private ProxyDataSource(String url, DataSource dataSource) {
        // Defaults sharding support to false.
        this(url, dataSource, false);
    }

    private ProxyDataSource(String url, DataSource dataSource, boolean supportShardingJdbc) {
        this.supportShardingJdbc = supportShardingJdbc;

        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("url is null or empty");
        }

        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource is null");
        }

        this.url = url;
        this.securityUrl = ProxyUtils.hideSecurityInfo(url);

        this.dataSource = dataSource;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * 获取隐藏安全信息URL
     */
    public String getSecurityUrl() {
        return this.securityUrl;
    }

    /**
     * 获取Connection包装类。
     */
    @Override
    public Connection getConnection() throws SQLException {
        // Both overloads use the same method name, so listeners cannot tell from args which one
        // was called.
        ProxyEventArgs args = new ProxyEventArgs(securityUrl, "getConnection");
        // Emitted before the wrapped source is asked for a connection. A listener that throws
        // cannot stop the call.
        eventDispatcher.emitBeforeConnect(args);

        try {
            return ProxyConnection.newBuilder()
                    .securityUrl(securityUrl)
                    .connection(dataSource.getConnection())
                    .supportShardingJdbc(supportShardingJdbc)
                    .eventDispatcher(eventDispatcher)
                    .build();
        } catch ( Exception exception ) {
            // Lets after-connect listeners detect failure. The original exception is rethrown
            // unchanged.
            args.setException(exception);
            throw exception;
        } finally {
            // Runs on success and on failure. On success the exception in args stays null.
            eventDispatcher.emitAfterConnect(args);
        }
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // The username and password are passed only to the wrapped source and are never placed in
        // the event args.
        ProxyEventArgs args = new ProxyEventArgs(securityUrl, "getConnection");
        eventDispatcher.emitBeforeConnect(args);

        try {
            return ProxyConnection.newBuilder()
                    .securityUrl(securityUrl)
                    .connection(dataSource.getConnection(username, password))
                    .supportShardingJdbc(supportShardingJdbc)
                    .eventDispatcher(eventDispatcher)
                    .build();
        } catch (Exception exception) {
            args.setException(exception);
            throw exception;
        } finally {
            eventDispatcher.emitAfterConnect(args);
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Answered by the wrapped source, not by this proxy.
        return dataSource.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return dataSource.isWrapperFor(iface);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return dataSource.getParentLogger();
    }
}
