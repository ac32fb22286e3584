/*
 * Registration API whose methods return the receiver for chaining. DefaultEventDispatcher rejects
 * null arguments with IllegalArgumentException and keeps duplicate registrations.
 */
package com.pridador.bdk.data.proxy;

public interface ProxyEventListenerSupport {
    ProxyEventListenerSupport addListener(ProxyEventListener eventListener);
    ProxyEventListenerSupport addListeners(ProxyEventListener... eventListener);

    ProxyEventListenerSupport remoteListener(ProxyEventListener eventListener);
    ProxyEventListenerSupport remoteListeners(ProxyEventListener... eventListeners);
}
