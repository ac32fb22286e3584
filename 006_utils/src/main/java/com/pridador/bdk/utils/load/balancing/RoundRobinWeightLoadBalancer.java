/*
 * Visits each node as many times per cycle as its weight, in list order, by cycling a counter over
 * the total weight; with total 0 it falls back to plain round robin.
 */
package com.pridador.bdk.utils.load.balancing;

import java.util.List;

/**
 * 轮询权重负载均衡器。对于包含权重0节点的处理：采用平均分配。
 */
public class RoundRobinWeightLoadBalancer<T extends WeightNode> extends RoundRobinLoadBalancer<T> {

    private int sumOfWeight;
    private final CycleCounter weightCounter = new CycleCounter();

    @Override
    protected void onSizeChanged() {
        super.onSizeChanged();
        int weight = 0;
        for (final WeightNode node : getNodeContainer())
            weight += node.getWeight();
        sumOfWeight = weight;
        weightCounter.resize(weight);
    }

    @Override
    protected int getNextNodeIndex() {
        final List<T> nodes = getNodeContainer();
        if (nodes.isEmpty())
            return -1;
        if (sumOfWeight == 0)
            return super.getNextNodeIndex();

        // nextWeight runs 1 to total; with weights 2, 0, 3 the values 1-2 pick index 0 and 3-5
        // pick index 2.
        final int nextWeight = weightCounter.nextValue() + 1;
        int weight = 0;
        for (int i = 0; i < nodes.size(); i++) {
            final WeightNode node = nodes.get(i);
            weight += node.getWeight();
            if (weight >= nextWeight)
                return i;
        }

        return nodes.size() - 1;
    }
}
