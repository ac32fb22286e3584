/*
 * Plain holder that pairs a connection name with its dialect; only setters fill it, and it does no
 * parsing.
 */
package com.pridador.bdk.conf.dbms;

/**
 * 由 uri 解析出的连接名称和数据库类型，例如 mysql://NAME
 */
public class ConnectionInfo {
    private String name;
    private String dialect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }
}
