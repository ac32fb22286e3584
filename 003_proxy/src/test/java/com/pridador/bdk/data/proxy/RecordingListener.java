/*
 * Test listener that appends, for each event in call order, a readable line and the args object.
 * The two lists stay index-aligned, so tests can assert both the text and the object identity.
 */
package com.pridador.bdk.data.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each event as "kind:method:url|sql" with its args.
 */
public class RecordingListener implements ProxyEventListener {
    public final List<String> events = new ArrayList<>();
    public final List<ProxyEventArgs> args = new ArrayList<>();

    private void record(String kind, ProxyEventArgs eventArgs, String detail) {
        // Example: beforeExecute on executeUpdate with SQL X records
        // beforeExecute:executeUpdate:X, while connect events record the URL instead.
        events.add(kind + ":" + eventArgs.getMethodName() + ":" + detail);
        args.add(eventArgs);
    }

    @Override
    public void onBeforeConnect(ProxyEventArgs eventArgs) {
        record("beforeConnect", eventArgs, eventArgs.getDataSourceURL());
    }

    @Override
    public void onAfterConnect(ProxyEventArgs eventArgs) {
        record("afterConnect", eventArgs, eventArgs.getDataSourceURL());
    }

    @Override
    public void onBeforeExecute(ProxyStatementEventArgs eventArgs) {
        record("beforeExecute", eventArgs, eventArgs.getSql());
    }

    @Override
    public void onAfterExecute(ProxyStatementEventArgs eventArgs) {
        record("afterExecute", eventArgs, eventArgs.getSql());
    }
}
