package com.pridador.bdk.utils.load.balancing;

/**
 * 哈希函数
 */
interface HashFunction {

    /**
     * 计算key的哈希值
     *
     * @param key key
     * @return 哈希值
     */
    int computeHash(Object key);
}
