/*
 * Picks an index with probability weight over total weight, recomputing the total after every list
 * change; with total weight 0 it falls back to a uniform random pick.
 */
package com.pridador.bdk.utils.load.balancing;

import java.util.List;
import java.util.Random;

/**
 * 随机权重负载均衡器。对于包含权重0节点的处理：采用平均分配。
 */
public class RandomWeightLoadBalancer<T extends WeightNode> extends RandomLoadBalancer<T> {

    private int sumOfWeight;
    private final Random weightRandom = new Random();

    @Override
    protected void onSizeChanged() {
        int weight = 0;
        for (final WeightNode node : getNodeContainer())
            weight += node.getWeight();
        sumOfWeight = weight;
    }

    @Override
    protected int getNextNodeIndex() {
        final List<T> nodes = getNodeContainer();
        if (nodes.isEmpty())
            return -1;
        if (sumOfWeight == 0)
            return super.getNextNodeIndex();

        // The walk subtracts weights until the draw falls inside one: weights 2, 0, 3 and draw 3
        // give 3-2=1, skip 0, then 1<3 picks index 2.
        int weight = weightRandom.nextInt(sumOfWeight);
        for (int i = 0; i < nodes.size(); i++) {
            final WeightNode node = nodes.get(i);
            if (weight < node.getWeight())
                return i;
            weight -= node.getWeight();
        }

        return nodes.size() - 1;
    }
}
