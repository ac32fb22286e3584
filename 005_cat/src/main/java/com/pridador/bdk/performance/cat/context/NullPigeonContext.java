/*
 * Stands in for a PigeonContext that has no transaction, so that its logging and status calls do
 * nothing instead of touching CAT.
 */
package com.pridador.bdk.performance.cat.context;

public class NullPigeonContext extends PigeonContext {
    public NullPigeonContext() {
        super(null, null, null);
    }

    @Override
    public void logRemoteApp(CatResponseContext catResContext) {

    }

    @Override
    public void tranSuccess() {

    }

    @Override
    public void tranFailed(Throwable e) {
    }

    @Override
    public void complete() {
    }
}
