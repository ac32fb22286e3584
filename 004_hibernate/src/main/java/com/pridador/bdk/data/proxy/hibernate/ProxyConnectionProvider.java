/*
 * Wraps a Hibernate ConnectionProvider so that each connection it hands out is a ProxyConnection,
 * and each acquisition is bracketed by before-connect and after-connect events on a dispatcher
 * owned by this instance. Instances come only from the nested Builder, which collects a URL, the
 * delegate provider and listeners, then registers those listeners on the new provider's
 * dispatcher. Lifecycle calls pass to the delegate only when it implements the matching interface.
 * All other ConnectionProvider methods forward directly to the delegate.
 */
package com.pridador.bdk.data.proxy.hibernate;

import com.pridador.bdk.data.proxy.DefaultEventDispatcher;
import com.pridador.bdk.data.proxy.ProxyConnection;
import com.pridador.bdk.data.proxy.ProxyEventArgs;
import com.pridador.bdk.data.proxy.ProxyEventDispatcher;
import com.pridador.bdk.data.proxy.ProxyEventListener;
import com.pridador.bdk.data.proxy.ProxyUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.service.spi.Configurable;
import org.hibernate.service.spi.ServiceRegistryAwareService;
import org.hibernate.service.spi.ServiceRegistryImplementor;
import org.hibernate.service.spi.Stoppable;

public class ProxyConnectionProvider implements ConnectionProvider, Configurable, Stoppable, ServiceRegistryAwareService {
    public static class Builder {
        private String url;
        private ConnectionProvider connectionProvider;
        /**
         * Keeps insertion order and allows duplicates; removeListener drops only the first equal
         * entry.
         */
        private final List<ProxyEventListener> eventListeners = new ArrayList<>();

        private Builder() {
        }

        public Builder url(String url) {
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("url is null or empty");
            }

            this.url = url;

            return this;
        }

        public Builder connectionProvider(ConnectionProvider connectionProvider) {
            if (connectionProvider == null) {
                throw new IllegalArgumentException("connectionProvider is null");
            }

            this.connectionProvider = connectionProvider;

            return this;
        }

        public Builder addListener(ProxyEventListener eventListener) {
            if (eventListener == null) {
                throw new IllegalArgumentException("eventListener is null");
            }

            this.eventListeners.add(eventListener);

            return this;
        }

        public Builder removeListener(ProxyEventListener eventListener) {
            if (eventListener == null) {
                throw new IllegalArgumentException("eventListener is null");
            }

            this.eventListeners.remove(eventListener);

            return this;
        }

        /**
         * url and connectionProvider are not checked here, so building before both are set fails
         * in the constructor with IllegalArgumentException. Listeners are copied onto the
         * dispatcher now, so adding or removing them on this builder later leaves an already built
         * provider unchanged.
         */
        public ProxyConnectionProvider build() {
            ProxyConnectionProvider proxyConnectionProvider = new ProxyConnectionProvider(this.url, this.connectionProvider);

            for (ProxyEventListener eventListener : this.eventListeners) {
                proxyConnectionProvider.eventDispatcher.addListener(eventListener);
            }

            return proxyConnectionProvider;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private final String url;
    /**
     * Computed once from url by ProxyUtils.hideSecurityInfo; events and wrapped connections
     * receive this form, never the raw url.
     */
    private final String securityUrl;

    /**
     * A single dispatcher per provider, handed to every ProxyConnection it creates, so listeners
     * see events from this provider and from its connections.
     */
    private final ProxyEventDispatcher eventDispatcher = new DefaultEventDispatcher();
    private final ConnectionProvider connectionProvider;

    /**
     * Repeats the builder's checks because build passes its fields through unchecked.
     */
    private ProxyConnectionProvider(String url, ConnectionProvider connectionProvider) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("url is null or empty");
        }

        if (connectionProvider == null) {
            throw new IllegalArgumentException("connectionProvider is null");
        }

        this.url = url;
        this.securityUrl = ProxyUtils.hideSecurityInfo(url);
        this.connectionProvider = connectionProvider;
    }

    public String getUrl() {
        return this.url;
    }

    public String getSecurityUrl() {
        return this.securityUrl;
    }

    @Override
    public void configure(Map configurationValues) {
        // When the delegate lacks the interface, the call does nothing; the same pattern holds for
        // stop and injectServices.
        if (this.connectionProvider instanceof Configurable) {
            ((Configurable) this.connectionProvider).configure(configurationValues);
        }
    }

    @Override
    public void stop() {
        if (this.connectionProvider instanceof Stoppable) {
            ((Stoppable) this.connectionProvider).stop();
        }
    }

    @Override
    public void injectServices(ServiceRegistryImplementor serviceRegistry) {
        if (this.connectionProvider instanceof ServiceRegistryAwareService) {
            ((ServiceRegistryAwareService) this.connectionProvider).injectServices(serviceRegistry);
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // One args object is shared by both events, so an after-connect listener can see an
        // exception recorded below.
        ProxyEventArgs args = new ProxyEventArgs(this.securityUrl, "getConnection");

        this.eventDispatcher.emitBeforeConnect(args);

        try {
            // The delegate's getConnection runs inside the try, so its failure is recorded as well
            // as any failure while building the wrapper.
            return ProxyConnection.newBuilder().securityUrl(this.securityUrl).connection(this.connectionProvider.getConnection()).eventDispatcher(this.eventDispatcher).build();
        } catch (Exception e) {
            args.setException(e);

            // Rethrown unchanged; precise rethrow lets this compile because the try block throws
            // only SQLException or unchecked exceptions.
            throw e;
        } finally {
            // Runs on success and on failure, so every before-connect event is matched by an
            // after-connect event.
            this.eventDispatcher.emitAfterConnect(args);
        }
    }

    @Override
    public void closeConnection(Connection conn) throws SQLException {
        // No unwrapping happens here; the delegate gets the connection exactly as Hibernate passes
        // it.
        this.connectionProvider.closeConnection(conn);
    }

    @Override
    public boolean supportsAggressiveRelease() {
        return this.connectionProvider.supportsAggressiveRelease();
    }

    @Override
    public boolean isUnwrappableAs(Class unwrapType) {
        // Unwrapping is answered by the delegate alone, so this wrapper never reports itself as an
        // unwrap target.
        return this.connectionProvider.isUnwrappableAs(unwrapType);
    }

    @Override
    public <T> T unwrap(Class<T> unwrapType) {
        return this.connectionProvider.unwrap(unwrapType);
    }
}
