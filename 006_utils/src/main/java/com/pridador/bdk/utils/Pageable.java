package com.pridador.bdk.utils;

/**
 * 分页信息
 */
public interface Pageable {

    /**
     * 下一页
     */
    Pageable next();

    /**
     * 上一页，已是第一页时返回当前页
     */
    Pageable previous();

    /**
     * 第一页
     */
    Pageable first();
}
