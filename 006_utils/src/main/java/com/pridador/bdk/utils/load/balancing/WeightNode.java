package com.pridador.bdk.utils.load.balancing;

/**
 * 带权重的节点
 */
public interface WeightNode {

    /**
     * 获取权重
     *
     * @return 权重
     */
    int getWeight();
}
