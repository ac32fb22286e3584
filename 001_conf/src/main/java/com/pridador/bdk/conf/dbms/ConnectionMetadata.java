/*
 * Immutable holder of a JDBC url, its dialect and credentials kept outside the url. MySqlBuilder
 * fills it with a url built without user and password, so callers can pass those separately.
 */
package com.pridador.bdk.conf.dbms;

public class ConnectionMetadata {
    private final String url;
    private final String dialect;
    private final String user;
    private final String password;

    public ConnectionMetadata(String url, String dialect, String user, String password) {
        this.url = url;
        this.dialect = dialect;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getDialect() {
        return dialect;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
