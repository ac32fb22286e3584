/*
 * Checks each LoadBalancer kind by drawing picks in a loop: round robin order, weighted order,
 * which nodes random draws can return, hash stability, and null from an empty balancer.
 */
package com.pridador.bdk.utils.load.balancing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class LoadBalancerTest {

    /**
     * A weight-carrying node whose toString gives its name, so failed list assertions print
     * readable picks.
     */
    static class Node implements WeightNode {
        final String name;
        final int weight;

        Node(String name, int weight) {
            this.name = name;
            this.weight = weight;
        }

        @Override
        public int getWeight() {
            return weight;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static <T> List<T> take(LoadBalancer<T> balancer, int count) {
        List<T> picks = new ArrayList<>();
        for (int i = 0; i < count; i++)
            picks.add(balancer.getNextNode());
        return picks;
    }

    @Test
    public void roundRobinRotatesInOrder() {
        LoadBalancer<String> balancer = new RoundRobinLoadBalancer<>();
        balancer.addNodes(Arrays.asList("a", "b", "c"));
        // Picks follow insertion order and wrap after "c".
        assertEquals(Arrays.asList("a", "b", "c", "a"), take(balancer, 4));
        balancer.removeNode("b");
        // After "b" is removed, the next pick is "a", not "c".
        assertEquals(Arrays.asList("a", "c", "a"), take(balancer, 3));
    }

    @Test
    public void weightedRoundRobinFollowsWeightsAndSharesZeroWeightsEvenly() {
        Node a = new Node("a", 2), b = new Node("b", 1);
        LoadBalancer<Node> balancer = new RoundRobinWeightLoadBalancer<>();
        balancer.addNodes(Arrays.asList(a, b));
        // Weights 2 and 1 give a, a, b in blocks rather than interleaved as a, b, a.
        assertEquals(Arrays.asList(a, a, b, a, a, b), take(balancer, 6));

        Node x = new Node("x", 0), y = new Node("y", 0);
        LoadBalancer<Node> zeros = new RoundRobinWeightLoadBalancer<>();
        zeros.addNodes(Arrays.asList(x, y));
        // When every weight is 0, the nodes share picks evenly in turn.
        assertEquals(Arrays.asList(x, y, x, y), take(zeros, 4));
    }

    @Test
    public void randomBalancersPickOnlyEligibleNodes() {
        Node zero = new Node("zero", 0), one = new Node("one", 1), two = new Node("two", 2);
        LoadBalancer<Node> weighted = new RandomWeightLoadBalancer<>();
        weighted.addNodes(Arrays.asList(zero, one, two));
        // 300 draws make it all but certain that both weighted nodes appear, while the zero-weight
        // node must never appear.
        List<Node> picks = take(weighted, 300);
        assertFalse(picks.contains(zero));
        assertTrue(picks.contains(one) && picks.contains(two));

        LoadBalancer<String> random = new RandomLoadBalancer<>();
        random.addNodes(Arrays.asList("a", "b"));
        assertTrue(take(random, 100).containsAll(Arrays.asList("a", "b")));
    }

    @Test
    public void hashingBalancersMapKeysStably() {
        LoadBalancer<String> average = new AverageHashingLoadBalancer<>();
        average.addNodes(Arrays.asList("a", "b", "c"));
        for (int key = 0; key < 20; key++)
            assertEquals(average.getNextNode(key), average.getNextNode(key));

        ConsistentHashingLoadBalancer<String> ring = new ConsistentHashingLoadBalancer<>(50);
        ring.addNodes(Arrays.asList("n1", "n2", "n3", "n4"));
        List<String> before = new ArrayList<>();
        for (int key = 0; key < 1000; key++)
            before.add(ring.getNextNode("key" + key));
        // Adding a fifth node may move keys only onto "n5". An even share would be about 200 of
        // the 1000 keys, and the test allows up to 399.
        ring.addNode("n5");
        int moved = 0;
        for (int key = 0; key < 1000; key++) {
            String now = ring.getNextNode("key" + key);
            if (!now.equals(before.get(key))) {
                assertEquals("n5", now);
                moved++;
            }
        }
        assertTrue("moved " + moved, moved > 0 && moved < 400);

        try {
            // Calling getNextNode without a key on the hashing ring throws
            // IllegalArgumentException.
            ring.getNextNode();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void emptyBalancerGivesNull() {
        LoadBalancer<String> balancer = new ConsistentHashingLoadBalancer<>();
        // An empty balancer, including one emptied by clearNodes, gives null.
        assertNull(balancer.getNextNode("key"));
        balancer.addNode("a");
        balancer.clearNodes();
        assertNull(balancer.getNextNode("key"));
        assertNull(new RoundRobinLoadBalancer<String>().getNextNode());
    }
}
