/*
 * Places each node at one or more points on a hash ring and serves a key from the first point at
 * or after the key's hash, wrapping round to the lowest point. The ring is kept in step with the
 * node list through the after-add and after-remove hooks, which run under the write lock.
 */
package com.pridador.bdk.utils.load.balancing;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 一致性哈希负载均衡器
 */
public class ConsistentHashingLoadBalancer<T> extends AbstractHashingLoadBalancer<T> {

    private final int numberOfReplicas;
    /**
     * Ring of replica hash to node; sorted so tailMap can find the next point.
     */
    private final SortedMap<Integer, T> sortedHashNodes = new TreeMap<Integer, T>();

    public ConsistentHashingLoadBalancer() {
        this(1);
    }

    public ConsistentHashingLoadBalancer(int numberOfReplicas) {
        if (numberOfReplicas < 1)
            throw new IllegalArgumentException("numberOfReplicas < 1");
        this.numberOfReplicas = numberOfReplicas;
    }

    /**
     * 计算节点指定次数的副本的哈希值
     *
     * @param node         节点
     * @param replicaIndex 副本索引
     * @return 哈希值
     */
    protected int computeHash(T node, int replicaIndex) {
        // Replica 0 hashes the node itself and replica i hashes its text plus "_" and i, so
        // removal recomputes the same points.
        final Object key = replicaIndex == 0 ? node : node + "_" + replicaIndex;
        return computeHash(key);
    }

    /**
     * 添加节点哈希
     *
     * @param node 节点
     */
    private void addHashNode(T node) {
        for (int i = 0; i < numberOfReplicas; i++) {
            final int hash = computeHash(node, i);
            sortedHashNodes.put(hash, node);
        }
    }

    /**
     * 移除节点哈希
     *
     * @param node 节点
     */
    private void removeHashNode(T node) {
        for (int i = 0; i < numberOfReplicas; i++) {
            final int hash = computeHash(node, i);
            sortedHashNodes.remove(hash);
        }
    }

    @Override
    protected void onNodeAdded(T node) {
        addHashNode(node);
    }

    @Override
    protected void onNodesAdded(Collection<T> nodes) {
        for (T node : nodes)
            addHashNode(node);
    }

    @Override
    protected void onNodeRemoved(T node) {
        removeHashNode(node);
    }

    @Override
    protected void onNodesRemoved(Collection<T> nodes) {
        for (T node : nodes)
            removeHashNode(node);
    }

    @Override
    protected T findNextNodeByHash(int hash) {
        final SortedMap<Integer, T> tailHashNodes = sortedHashNodes.tailMap(hash);
        // Example: points 10, 50, 90 and hash 60 give 90; hash 95 has an empty tail and wraps to
        // 10.
        final int nextHash = tailHashNodes.isEmpty() ? sortedHashNodes.firstKey() : tailHashNodes.firstKey();
        return sortedHashNodes.get(nextHash);
    }
}
