/*
 * Appends URL-encoded query parameters to a base URL and returns itself so calls can be chained.
 */
package com.pridador.bdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求地址构建，参数按 UTF-8 编码加在查询串中
 */
public class RequestBuilder {

    private final StringBuilder url;
    private boolean hasQuery;

    public RequestBuilder(String url) {
        this.url = new StringBuilder(url);
        // A base URL that already has a query makes the first added parameter start with '&'. For
        // example, a?x=1 plus name=b gives a?x=1&name=b.
        this.hasQuery = url.contains("?");
    }

    public RequestBuilder addParameter(String name, String value) {
        url.append(hasQuery ? '&' : '?').append(encode(name)).append('=').append(encode(value));
        hasQuery = true;
        return this;
    }

    public String getUrl() {
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
