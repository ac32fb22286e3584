/*
 * Holds listeners in a list and fans each connect and execute event out to them in the order they
 * were added. ProxyDataSource creates one dispatcher per instance and hands it to every connection
 * it builds, so listeners registered through the builder see all events from that data source.
 * Exceptions from a listener never reach the JDBC caller.
 */
package com.pridador.bdk.data.proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultEventDispatcher implements ProxyEventDispatcher {
    /**
     * Registration order is call order. Duplicates are kept, so a listener added twice is notified
     * twice per event.
     */
    private final List<ProxyEventListener> eventListeners = new ArrayList<>();

    /**
     * All four emit methods have the same shape. The inner try lets later listeners run when an
     * earlier one throws, and the outer try swallows anything thrown by the loop itself.
     */
    @Override
    public void emitBeforeConnect(ProxyEventArgs args) {
        try {
            for (ProxyEventListener eventListener: eventListeners) {
                try {
                    eventListener.onBeforeConnect(args);
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void emitAfterConnect(ProxyEventArgs args) {
        try {
            for (ProxyEventListener eventListener: eventListeners) {
                try {
                    eventListener.onAfterConnect(args);
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void emitBeforeExecute(ProxyStatementEventArgs args) {
        try {
            for (ProxyEventListener eventListener: eventListeners) {
                try {
                    eventListener.onBeforeExecute(args);
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void emitAfterExecute(ProxyStatementEventArgs args) {
        try {
            for (ProxyEventListener eventListener: eventListeners) {
                try {
                    eventListener.onAfterExecute(args);
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }
    }

    /**
     * 添加事件监听器
     */
    @Override
    public ProxyEventListenerSupport addListener(ProxyEventListener eventListener) {
        if (eventListener == null) {
            throw new IllegalArgumentException("eventListener is null");
        }

        // No duplicate check. It returns this so that calls can be chained.
        eventListeners.add(eventListener);
        return this;
    }

    /**
     * 批量添加事件监听器
     */
    @Override
    public ProxyEventListenerSupport addListeners(ProxyEventListener... eventListeners) {
        if (eventListeners == null) {
            throw new IllegalArgumentException("eventListeners is null");
        }

        // Listeners are appended in array order after any already registered.
        this.eventListeners.addAll(Arrays.asList(eventListeners));
        return this;
    }

    @Override
    public ProxyEventListenerSupport remoteListener(ProxyEventListener eventListener) {
        if (eventListener == null) {
            throw new IllegalArgumentException("eventListener is null");
        }

        // List.remove drops only the first equal entry, so a listener added twice stays registered
        // once. A listener that was never added is ignored.
        this.eventListeners.remove(eventListener);
        return this;
    }

    @Override
    public ProxyEventListenerSupport remoteListeners(ProxyEventListener... eventListeners) {
        if (eventListeners == null) {
            throw new IllegalArgumentException("eventListeners is null");
        }

        // removeAll drops every occurrence of each given listener, unlike the single remove above.
        this.eventListeners.removeAll(Arrays.asList(eventListeners));
        return this;
    }
}
