/*
 * Event data for statement execution. It adds the SQL text to the base fields, and its id comes
 * from the same shared sequence.
 */
package com.pridador.bdk.data.proxy;

public class ProxyStatementEventArgs extends ProxyEventArgs {
    private final String sql;

    public ProxyStatementEventArgs(String dataSourceURL, String methodName, String sql) {
        super(dataSourceURL, methodName);
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
