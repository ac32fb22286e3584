/*
 * Turns a subclass-supplied index into a node, ignoring the source; an index outside 0 to size-1,
 * such as the -1 a counter gives for size 0, yields null.
 */
package com.pridador.bdk.utils.load.balancing;

import java.util.List;

/**
 * 基于索引的负载均衡器
 */
public abstract class IndexLoadBalancer<T> extends AbstractLoadBalancer<T> {

    /**
     * 获取下一个节点索引
     *
     * @return 下一个节点索引
     */
    protected abstract int getNextNodeIndex();

    @Override
    protected T findNextNode(Object source) {
        final int nextIndex = getNextNodeIndex();
        final List<T> nodeContainer = getNodeContainer();
        return nextIndex >= 0 && nextIndex < nodeContainer.size() ? nodeContainer.get(nextIndex) : null;
    }
}
