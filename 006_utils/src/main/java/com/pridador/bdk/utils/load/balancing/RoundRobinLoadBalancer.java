/*
 * Cycles through node indexes in order; the counter is resized, and so restarts at index 0, after
 * each list change.
 */
package com.pridador.bdk.utils.load.balancing;

/**
 * 轮询负载均衡器
 */
public class RoundRobinLoadBalancer<T> extends IndexLoadBalancer<T> {

    private final CycleCounter counter = new CycleCounter();

    @Override
    protected void onSizeChanged() {
        counter.resize(getNodeContainer().size());
    }

    @Override
    protected int getNextNodeIndex() {
        return counter.nextValue();
    }
}
