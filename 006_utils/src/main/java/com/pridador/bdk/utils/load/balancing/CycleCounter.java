/*
 * Hands out indexes 0 to size-1 in a repeating cycle under its own lock; e.g. size 3 yields 0, 1,
 * 2, 0. resize resets the cycle so the next value is 0, and size 0 makes nextValue return -1.
 */
package com.pridador.bdk.utils.load.balancing;

/**
 * 循环计数器
 */
public class CycleCounter {

    private final Object counterLock = new Object();
    /**
     * -1 before the first nextValue, so the first increment gives 0.
     */
    private int index = -1;
    private int size;

    public CycleCounter() {
    }

    public CycleCounter(int size) {
        resize(size);
    }

    /**
     * 获取当前计数值
     *
     * @return 当前计数值
     */
    public int currentValue() {
        return index;
    }

    /**
     * 获取下一个计数值
     *
     * @return 下一个计数值
     */
    public int nextValue() {
        if (size == 0)
            return -1;

        synchronized (counterLock) {
            if (size == 0)
                return -1;
            if (++index >= size)
                index = 0;
            return index;
        }
    }

    /**
     * 获取最大计数值
     *
     * @return 最大计数值
     */
    public int size() {
        return size;
    }

    /**
     * 设置最大计数值
     *
     * @param size 最大计数值
     */
    public void resize(int size) {
        if (size < 0)
            throw new IllegalArgumentException("size < 0");

        synchronized (counterLock) {
            this.size = size;
            this.index = -1;
        }
    }
}
