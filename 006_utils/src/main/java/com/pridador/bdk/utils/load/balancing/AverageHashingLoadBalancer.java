/*
 * Picks the node at hash modulo node count, e.g. hash 7 with 3 nodes gives index 1; any list
 * change remaps keys.
 */
package com.pridador.bdk.utils.load.balancing;

import java.util.List;

/**
 * 平均哈希负载均衡器
 */
public class AverageHashingLoadBalancer<T> extends AbstractHashingLoadBalancer<T> {

    @Override
    protected T findNextNodeByHash(int hash) {
        final List<T> nodeContainer = getNodeContainer();
        int index = Math.abs(hash) % nodeContainer.size();
        return nodeContainer.get(index);
    }
}
