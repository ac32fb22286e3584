/*
 * Reports JDBC connection and statement calls to Cat as timed SQL transactions. Each before-hook
 * opens a Transaction, logs the database URL (plus the SQL text for statements) as events, and
 * stores the transaction in the event args' state. The matching after-hook reads it back from that
 * same args object, sets success or the exception as its status, and completes it.
 */
package com.pridador.bdk.data.cat;

import com.pridador.bdk.data.proxy.ProxyEventArgs;
import com.pridador.bdk.data.proxy.ProxyEventListener;
import com.pridador.bdk.data.proxy.ProxyStatementEventArgs;
import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;

/**
 * @Description 整合Cat监控，记录JDBC数据库调用指标
 **/

public class CatEventListener implements ProxyEventListener {
    /**
     * When false, data source URLs are logged unchanged.
     */
    private final boolean legacySupport;

    public CatEventListener() {
        // Defaults to rewriting URLs.
        this(true);
    }

    public CatEventListener(boolean legacySupport) {
        this.legacySupport = legacySupport;
    }

    /**
     * Replaces the second colon-separated part with "mysql"; a null URL or one without a colon
     * throws, which falls back to the fixed unknown URL.
     */
    private String getCatJdbcUrl(String dataSourceURL) {
        if (!legacySupport) {
            return dataSourceURL;
        }

        try {
            // jdbc:p6spy:mysql://localhost:3306/test
            String[] elements = dataSourceURL.split(":");
            elements[1] = "mysql";

            return String.join(":", elements);
        } catch (Exception e) {
            // ignore
        }

        return "jdbc:mysql://unknown";
    }

    @Override
    public void onBeforeConnect(ProxyEventArgs args) {
        Transaction t = Cat.newTransaction(CatKeys.SQL, args.getMethodName());

        String db = getCatJdbcUrl(args.getDataSourceURL());
        Cat.logEvent(CatKeys.SQL_DATABASE, db);
        // Lets onAfterConnect find and complete this transaction.
        args.setState(t);
    }

    @Override
    public void onAfterConnect(ProxyEventArgs args) {
        // Skips reporting when no before-hook stored a transaction on these args.
        if (args.getState() == null || !(args.getState() instanceof Transaction)) {
            return;
        }

        Transaction t = (Transaction) args.getState();

        try {
            if (args.getException() == null) {
                t.setStatus(Message.SUCCESS);
            } else {
                t.setStatus(args.getException());
                Cat.logError(args.getException());
            }
        } finally {
            // Runs in finally so the transaction is closed even if setting the status or logging
            // the error throws.
            t.complete();
        }
    }

    @Override
    public void onBeforeExecute(ProxyStatementEventArgs args) {
        Transaction t = Cat.newTransaction(CatKeys.SQL, args.getMethodName());

        //实际上具体数据库的名称
        String dataSourceUrl = getCatJdbcUrl(args.getDataSourceURL());
        Cat.logEvent(CatKeys.SQL_DATABASE, dataSourceUrl);
        // Attaches the SQL text as event data, always marked successful.
        Cat.logEvent(CatKeys.SQL_METHOD, args.getMethodName(), Message.SUCCESS, args.getSql());
        args.setState(t);
    }

    @Override
    public void onAfterExecute(ProxyStatementEventArgs args) {
        if (args.getState() == null || !(args.getState() instanceof Transaction)) {
            return;
        }

        Transaction t = (Transaction) args.getState();

        try {
            if (args.getException() == null) {
                t.setStatus(Message.SUCCESS);
            } else {
                t.setStatus(args.getException());
                Cat.logError(args.getException());
            }
        } finally {
            // Always closes the transaction, as in onAfterConnect.
            t.complete();
        }
    }
}
