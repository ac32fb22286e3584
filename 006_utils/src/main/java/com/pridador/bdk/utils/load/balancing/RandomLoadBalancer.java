/*
 * Picks a uniformly random index; nextInt needs a positive bound, which the empty-list check in
 * getNextNode ensures.
 */
package com.pridador.bdk.utils.load.balancing;

import java.util.Random;

/**
 * 随机负载均衡器
 */
public class RandomLoadBalancer<T> extends IndexLoadBalancer<T> {

    private final Random random = new Random();

    @Override
    protected int getNextNodeIndex() {
        return random.nextInt(getNodeContainer().size());
    }
}
