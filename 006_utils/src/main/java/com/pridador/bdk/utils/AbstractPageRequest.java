/*
 * Holds a page number and size that are fixed at construction, with pages counted from 1. Any int
 * is accepted. Subclasses supply next, previous and first.
 */
package com.pridador.bdk.utils;

/**
 * 分页请求基类，页码从 1 开始
 */
public abstract class AbstractPageRequest implements Pageable {

    private final int page;
    private final int size;

    public AbstractPageRequest(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public int getPageNumber() {
        return page;
    }

    public int getPageSize() {
        return size;
    }

    public int getFirstPageNumber() {
        return 1;
    }

    public boolean hasPrevious() {
        // Page 2 gives true; page 1, or anything below it, gives false.
        return page > getFirstPageNumber();
    }
}
