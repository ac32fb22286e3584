/*
 * Ties one remote call's CAT context, transaction and target url together and records its outcome.
 * The logRemoteApp overloads all end in the CatResponseContext form, which logs the responding
 * domain or, without a response context, an error event naming the url. tranSuccess or tranFailed
 * set the transaction status, and complete then closes it.
 */
package com.pridador.bdk.performance.cat.context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.pridador.bdk.performance.cat.BCatConstants;
import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;

import java.util.List;

public class PigeonContext {
    private String url;
    private Cat.Context context;
    private Transaction transaction;

    public PigeonContext(Cat.Context context, Transaction transaction, String url) {
        this.url = url;
        this.context = context;
        this.transaction = transaction;
    }

    public Cat.Context getContext() {
        return context;
    }

    public void setContext(Cat.Context context) {
        this.context = context;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void logRemoteApp(CatResponseContext catResContext) {
        if (catResContext == null) {
            // With no response context the remote app is unknown, so the url is logged instead.
            Cat.logEvent(BCatConstants.TYPE_PIGEON_APP_ERROR, url);
        } else {
            Cat.logEvent(BCatConstants.TYPE_PIGEON_CALL_APP, catResContext.getServerDomain());
        }
    }

    /**
     * A null string logs the error event; text that fails to parse throws from here and is not
     * caught.
     */
    public void logRemoteApp(String catResContextStr) {
        CatResponseContext catResContext = null;
        if (catResContextStr != null) {
            catResContext = JSON.parseObject(catResContextStr, CatResponseContext.class, Feature.DisableSpecialKeyDetect);
        }
        logRemoteApp(catResContext);
    }

    /**
     * Only the first string is used: for example, a list of two JSON strings logs the domain from
     * the first, and an empty list logs the error event.
     */
    public void logRemoteApp(List<String> catResContextStrs) {
        if (catResContextStrs == null || catResContextStrs.size() <= 0) {
            logRemoteApp((CatResponseContext)null);
        }
        else {
            String catResContextStr = catResContextStrs.get(0);
            logRemoteApp(catResContextStr);
        }
    }

    /**
     * Needs a transaction set, since the status is written straight onto it.
     */
    public void tranSuccess() {
        transaction.setStatus(Message.SUCCESS);
    }

    public void tranFailed(Throwable e) {
        transaction.setStatus(e);
    }

    public void complete() {
        transaction.complete();
    }

    public static PigeonContext nullValue() {
        return new NullPigeonContext();
    }
}
