/*
 * Keeps the node list behind a read-write lock and gives subclasses hooks around every change.
 * Each add, remove or clear takes the write lock, then calls the node-level before hook,
 * onSizeChanging, the list change, onSizeChanged and the node-level after hook in that order, so
 * subclasses can rebuild derived state such as counters, weight sums or hash rings while no lookup
 * runs. Lookups take the read lock and hand the choice to findNextNode.
 */
package com.pridador.bdk.utils.load.balancing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 抽象负载均衡器
 */
public abstract class AbstractLoadBalancer<T> implements LoadBalancer<T> {

    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    /**
     * Plain ArrayList, so duplicates are kept in insertion order; the subclasses here read it
     * inside hooks or findNextNode, both of which run while a lock is held.
     */
    private final List<T> nodeContainer = new ArrayList<T>();

    /**
     * 获取节点容器
     *
     * @return 节点容器
     */
    protected List<T> getNodeContainer() {
        return nodeContainer;
    }

    /**
     * 当节点容器大小改变前回调
     */
    protected void onSizeChanging() {
    }

    /**
     * 当节点容器大小改变后回调
     */
    protected void onSizeChanged() {
    }

    /**
     * 当节点添加前回调
     *
     * @param node 节点
     */
    protected void onNodeAdding(T node) {
    }

    /**
     * 当节点添加后回调
     *
     * @param node 节点
     */
    protected void onNodeAdded(T node) {
    }

    /**
     * 当多个节点添加前回调
     *
     * @param nodes 多个节点
     */
    protected void onNodesAdding(Collection<T> nodes) {
    }

    /**
     * 当多个节点添加后回调
     *
     * @param nodes 多个节点
     */
    protected void onNodesAdded(Collection<T> nodes) {
    }

    /**
     * 当节点移除前回调
     *
     * @param node 节点
     */
    protected void onNodeRemoving(T node) {
    }

    /**
     * 当节点移除后回调
     *
     * @param node 节点
     */
    protected void onNodeRemoved(T node) {
    }

    /**
     * 当多个节点移除前回调
     *
     * @param nodes 多个节点
     */
    protected void onNodesRemoving(Collection<T> nodes) {
    }

    /**
     * 当多个节点移除后回调
     *
     * @param nodes 多个节点
     */
    protected void onNodesRemoved(Collection<T> nodes) {
    }

    /**
     * 查找下一个节点
     *
     * @param source 对象源
     * @return 节点
     */
    protected abstract T findNextNode(Object source);

    /**
     * 获取读锁
     *
     * @return 读锁
     */
    protected Lock acquireReadLock() {
        // Returns the lock without locking it; the caller must lock and unlock it itself.
        return readWriteLock.readLock();
    }

    /**
     * 获取写锁
     *
     * @return 写锁
     */
    protected Lock acquireWriteLock() {
        return readWriteLock.writeLock();
    }

    @Override
    public void addNode(T node) {
        if (node == null)
            throw new IllegalArgumentException("node is null");
        readWriteLock.writeLock().lock();
        try {
            onNodeAdding(node);
            onSizeChanging();
            nodeContainer.add(node);
            onSizeChanged();
            onNodeAdded(node);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    @Override
    public void addNodes(Collection<T> nodes) {
        if (nodes == null)
            throw new IllegalArgumentException("nodes is null");
        if (nodes.isEmpty())
            return;
        readWriteLock.writeLock().lock();
        try {
            onNodesAdding(nodes);
            onSizeChanging();
            nodeContainer.addAll(nodes);
            onSizeChanged();
            onNodesAdded(nodes);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    @Override
    public void removeNode(T node) {
        if (node == null)
            throw new IllegalArgumentException("node is null");
        readWriteLock.writeLock().lock();
        try {
            onNodeRemoving(node);
            onSizeChanging();
            // List.remove drops only the first equal element, so a node added twice stays once.
            nodeContainer.remove(node);
            onSizeChanged();
            onNodeRemoved(node);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    @Override
    public void removeNodes(Collection<T> nodes) {
        if (nodes == null)
            throw new IllegalArgumentException("nodes is null");
        if (nodes.isEmpty())
            return;
        readWriteLock.writeLock().lock();
        try {
            onNodesRemoving(nodes);
            onSizeChanging();
            // removeAll drops every element equal to any given node, duplicates included.
            nodeContainer.removeAll(nodes);
            onSizeChanged();
            onNodesRemoved(nodes);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    @Override
    public void clearNodes() {
        // Unlocked fast path; the check is repeated under the write lock so hooks do not fire if
        // the list was emptied between the two checks.
        if (nodeContainer.isEmpty())
            return;

        readWriteLock.writeLock().lock();
        try {
            if (nodeContainer.isEmpty())
                return;
            // Copied before clearing so the removal hooks still receive the nodes that were
            // removed.
            final Collection<T> nodes = new ArrayList<T>(nodeContainer);
            onNodesRemoving(nodes);
            onSizeChanging();
            nodeContainer.clear();
            onSizeChanged();
            onNodesRemoved(nodes);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    @Override
    public int getNumberOfNodes() {
        return nodeContainer.size();
    }

    @Override
    public T getNextNode() {
        // Passes a null source; the hashing balancers here reject null, so this overload suits the
        // index-based ones.
        return getNextNode(null);
    }

    @Override
    public T getNextNode(Object source) {
        // An empty list yields null without calling findNextNode, which lets subclasses assume at
        // least one node; the check is repeated under the read lock.
        if (nodeContainer.isEmpty())
            return null;

        readWriteLock.readLock().lock();
        try {
            if (nodeContainer.isEmpty())
                return null;
            return findNextNode(source);
        } finally {
            readWriteLock.readLock().unlock();
        }
    }
}
