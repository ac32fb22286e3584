/*
 * Builds SQL Server JDBC URLs from a DbmsConnection. The URL starts with the host and port,
 * followed by semicolon-separated key=value pairs. buildConnectionStringInternal collects the
 * database name, the credentials when asked, and the extension entries into one case-insensitive
 * map. buildString then writes that map out, dropping unknown keys and null values and escaping
 * values that hold a semicolon. buildConnectionString puts the credentials in the URL.
 * buildConnectionMetadata leaves them out of the URL and passes them to ConnectionMetadata as
 * separate arguments.
 */
package com.pridador.bdk.conf.dbms;

import com.pridador.bdk.logging.LogInfo;
import com.pridador.bdk.logging.spi.Logger;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class SqlServerBuilder extends AbstractDbBuilder {

    /**
     * sqlServer连接字符串分割字符
     */
    private static final String SPLIT_CHAR = ";";
    /**
     * SQLServer驱动属性key列表
     */
    private static final Set<String> SQLServerDriverKeys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    private static final String KEY_DATABASE_NAME = "databaseName";

    private static final String KEY_USER = "user";
    private static final String KEY_PASSWORD = "password";

    /**
     * Sql server 默认端口
     */
    private static final int DEFAULT_PORT = 1433;

    /**
     * SQLServer驱动支持的属性名
     */
    private static final String[] properties = {"applicationIntent", "applicationName", "databaseName",
            "failoverPartner", "hostNameInCertificate", "instanceName", "jaasConfigurationName", "password",
            "responseBuffering", "selectMethod", "serverName", "serverSpn", "trustStoreType", "trustStore",
            "trustStorePassword", "user", "workstationID", "authenticationScheme", "authentication", "accessToken",
            "columnEncryptionSetting", "keyStoreAuthentication", "keyStoreSecret", "keyStoreLocation", "fipsProvider",
            "packetSize", "lockTimeout", "loginTimeout", "queryTimeout", "portNumber", "socketTimeout",
            "serverPreparedStatementDiscardThreshold", "disableStatementPooling", "encrypt", "integratedSecurity",
            "lastUpdateCount", "multiSubnetFailover", "serverNameAsACE", "sendStringParametersAsUnicode",
            "sendTimeAsDatetime", "TransparentNetworkIPResolution", "trustServerCertificate", "xopenStates", "fips",
            "enablePrepareOnFirstPreparedStatementCall"};

    static {
        // Because the set compares case-insensitively, a key such as "DATABASENAME" or
        // "portnumber" counts as supported.
        SQLServerDriverKeys.addAll(Arrays.asList(properties));
    }

    private final Logger logger = LogInfo.getLogger(SqlServerBuilder.class);

    @Override
    public String dialect() {
        return "sqlserver";
    }

    private String buildString(String ip, Integer port, Map<String, Object> properties) {
        StringBuilder builder = new StringBuilder();
        // A null port falls back to 1433. Each pair, including the last, ends with a semicolon.
        builder.append("jdbc:")
                .append(dialect())
                .append("://")
                .append(ip)
                .append(":")
                .append(port == null ? DEFAULT_PORT : port)
                .append(SPLIT_CHAR);

        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            // An unsupported key is only logged and then dropped, so it never reaches the URL.
            if (!SQLServerDriverKeys.contains(entry.getKey())) {
                logger.warn(String.format("[SqlServer]keywords(%s) not supported.", entry.getKey()));
                continue;
            }
            // A null value, such as a missing database name, leaves its key out.
            if (entry.getValue() == null) {
                continue;
            }
            // A value holding the separator is escaped in braces, a '}' inside it doubled.
            String value = entry.getValue().toString();
            if (value.contains(SPLIT_CHAR)) {
                value = "{" + value.replace("}", "}}") + "}";
            }
            builder.append(entry.getKey())
                    .append("=")
                    .append(value)
                    .append(SPLIT_CHAR);
        }

        return builder.toString();
    }

    /**
     * 创建SQLServer连接字符串
     *
     * @param connection          连接信息
     * @param withoutUserAndPassword 为true时连接字符串中不带用户名和密码
     * @return 连接字符串
     */
    private String buildConnectionStringInternal(DbmsConnection connection, boolean withoutUserAndPassword) {
        // Keys that differ only in case collapse into one entry, and a later put replaces the
        // earlier value.
        Map<String, Object> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        properties.put(KEY_DATABASE_NAME, connection.getDbName());

        if (!withoutUserAndPassword) { // 带用户名密码
            properties.put(KEY_USER, connection.getUsername());
            properties.put(KEY_PASSWORD, connection.getPassword());
        }

        // Extension entries are added last, so one whose key matches databaseName, user or
        // password in any case overrides the value set above.
        Map<String, String> map = getExtensionEntries(connection.getExtensions());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            properties.put(entry.getKey(), entry.getValue());
        }

        return buildString(connection.getIp(), connection.getPort(), properties);
    }

    @Override
    public String buildConnectionString(DbmsConnection connection) {
        return buildConnectionStringInternal(connection, false);
    }

    @Override
    public ConnectionMetadata buildConnectionMetadata(DbmsConnection connection) {
        // The URL carries no credentials here; the username and password travel in the metadata
        // instead.
        String url = buildConnectionStringInternal(connection, true);
        return new ConnectionMetadata(url, dialect(), connection.getUsername(), connection.getPassword());
    }
}
