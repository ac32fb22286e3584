/*
 * Cat type and event names used for SQL transactions and events.
 */
package com.pridador.bdk.data.cat;

/**
 * @Description cat类型
 **/
class CatKeys {
    public static final String SQL = "SQL";
    public static final String SQL_DATABASE = "SQL.Database";
    public static final String SQL_METHOD = "SQL.Method";
}
