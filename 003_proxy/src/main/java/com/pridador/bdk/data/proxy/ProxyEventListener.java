/*
 * Callbacks fired in pairs around opening a connection and executing a statement.
 * DefaultEventDispatcher swallows exceptions thrown from them.
 */
package com.pridador.bdk.data.proxy;

public interface ProxyEventListener {
    void onBeforeConnect(ProxyEventArgs args);
    void onAfterConnect(ProxyEventArgs args);

    void onBeforeExecute(ProxyStatementEventArgs args);
    void onAfterExecute(ProxyStatementEventArgs args);
}
