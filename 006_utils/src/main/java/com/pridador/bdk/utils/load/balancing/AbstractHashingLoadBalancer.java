/*
 * Routes each lookup by hashing its source object with the MD5-based hash function and letting the
 * subclass turn that non-negative hash into a node; a null source is rejected, so getNextNode()
 * without a source fails here.
 */
package com.pridador.bdk.utils.load.balancing;

/**
 * 抽象哈希负载均衡器
 */
public abstract class AbstractHashingLoadBalancer<T> extends AbstractLoadBalancer<T> {

    private final HashFunction hashFunction = new DefaultHashFunction();

    /**
     * 计算key的哈希值
     *
     * @param key key
     * @return 哈希值
     */
    protected int computeHash(Object key) {
        return hashFunction.computeHash(key);
    }

    /**
     * 根据哈希值查找下一个节点
     *
     * @param hash 哈希值
     * @return 节点
     */
    protected abstract T findNextNodeByHash(int hash);

    @Override
    protected T findNextNode(Object source) {
        if (source == null)
            throw new IllegalArgumentException("source is null");
        int hash = computeHash(source);
        return findNextNodeByHash(hash);
    }
}
