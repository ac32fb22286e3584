package com.pridador.bdk.utils.load.balancing;

import java.util.Collection;

/**
 * 负载均衡器
 */
public interface LoadBalancer<T> {

    /**
     * 添加节点
     *
     * @param node 节点
     */
    void addNode(T node);

    /**
     * 添加多个节点
     *
     * @param nodes 多个节点
     */
    void addNodes(Collection<T> nodes);

    /**
     * 移除节点
     *
     * @param node 节点
     */
    void removeNode(T node);

    /**
     * 移除多个节点
     *
     * @param nodes 多个节点
     */
    void removeNodes(Collection<T> nodes);

    /**
     * 清空节点
     */
    void clearNodes();

    /**
     * 获取节点数量
     *
     * @return 节点数量
     */
    int getNumberOfNodes();

    /**
     * 获取下一个节点
     *
     * @return 下一个节点
     */
    T getNextNode();

    /**
     * 根据来源信息获取下一个节点
     *
     * @param source 来源信息
     * @return 下一个节点
     */
    T getNextNode(Object source);
}
