/*
 * A page request whose navigation methods build new instances with the same page size. previous
 * returns this object itself when hasPrevious is false.
 */
package com.pridador.bdk.utils;

public class PageRequest extends AbstractPageRequest {
    static public PageRequest of(int page, int size) {
        return new PageRequest(page, size);
    }

    public PageRequest(int page, int size) {
        super(page, size);
    }

    @Override
    public Pageable next() {
        // No upper bound on the page number is checked here.
        return new PageRequest(getPageNumber() + 1, getPageSize());
    }

    @Override
    public Pageable previous() {
        return hasPrevious() ? new PageRequest(getPageNumber() - 1, getPageSize()) : this;
    }

    @Override
    public Pageable first() {
        return new PageRequest(getFirstPageNumber(), getPageSize());
    }
}
