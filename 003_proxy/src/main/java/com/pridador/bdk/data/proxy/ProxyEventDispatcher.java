package com.pridador.bdk.data.proxy;

/**
 * 事件分发器
 */
public interface ProxyEventDispatcher extends ProxyEventListenerSupport {
    /**
     * 打开连接前的事件
     * @param args 事件参数，指明当前调用的方法。
     */
    void emitBeforeConnect(ProxyEventArgs args);

    /**
     * 打开连接后的事件
     * @param args 事件参数，指明当前调用的方法。
     */
    void emitAfterConnect(ProxyEventArgs args);

    /**
     * 执行前的事件
     * @param args 事件参数，指明当前SQL语句。
     */
    void emitBeforeExecute(ProxyStatementEventArgs args);

    /**
     * 执行后的事件
     * @param args 事件参数，指明当前SQL语句。
     */
    void emitAfterExecute(ProxyStatementEventArgs args);
}
