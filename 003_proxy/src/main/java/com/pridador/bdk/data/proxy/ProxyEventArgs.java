/*
 * Carries one event's data across its before and after calls: a unique id, the data source URL,
 * the method name, and mutable exception and state slots. Because the same instance reaches both
 * calls, a listener can store something in state before the call and read it back after.
 */
package com.pridador.bdk.data.proxy;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 事件基类，用于记录事件的基础信息
 */
public class ProxyEventArgs {
    /**
     * Shared by all instances. incrementAndGet makes the first id 1 and keeps ids distinct across
     * threads.
     */
    private static final AtomicLong idSequence = new AtomicLong(0);

    private final long id;
    private final String dataSourceURL;
    private final String methodName;
    private Exception exception;
    private Object state;

    /**
     * 构造注册数据源、方法触发事件时所需要信息。
     * @param dataSourceURL 数据源URL
     * @param methodName 方法名称
     */
    public ProxyEventArgs(String dataSourceURL, String methodName) {
        this.id = idSequence.incrementAndGet();
        this.dataSourceURL = dataSourceURL;
        this.methodName = methodName;
    }

    public long getId() {
        return id;
    }

    public String getDataSourceURL() {
        return dataSourceURL;
    }

    public String getMethodName() {
        return methodName;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }
}
