/*
 * Builds MySQL JDBC urls from service-provided connection details. buildConnectionStringInternal
 * merges three default properties, optionally the credentials, and the ';'-separated extension
 * entries into one case-insensitive map, with later sources overriding earlier ones. buildString
 * then writes "jdbc:mysql[:driverType]://host[:port]/db?k=v&...", keeping only keys in the
 * MySqlDriverKeys whitelist and URL-encoding their values. The connection-string form puts user
 * and password in the url, while the metadata form leaves them out and returns them as separate
 * fields.
 */
package com.pridador.bdk.conf.dbms;

import com.pridador.bdk.logging.LogInfo;
import com.pridador.bdk.logging.spi.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class MySqlBuilder extends AbstractDbBuilder {

    /**
     * Joiner between emitted properties in the output only; extension input is split on ';' by
     * getExtensionEntries.
     */
    private static final String SPLIT_CHAR = "&";

    /**
     * Whitelist of keys allowed into the url, matched case-insensitively, so "USESSL" passes as
     * "useSSL" and "profileSQL" and "profileSql" collapse into one entry.
     */
    private static final Set<String> MySqlDriverKeys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Defaults go in first, so an extension such as "characterEncoding=latin1" replaces "utf8"
     * instead of adding a second entry.
     */
    private static final Map<String, Object> defaultProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private static final String KEY_DRIVER_TYPE = "_driverType";
    private static final String KEY_USER = "user";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USE_UNICODE = "useUnicode";
    private static final String KEY_CHARACTER_ENCODING = "characterEncoding";
    private static final String KEY_AUTO_RECONNECT = "autoReconnect";

    private static final int DEFAULT_PORT = 3306;

    /**
     * A key must appear here to be written into the url; anything else is dropped with a warning.
     * The credential keys and _driverType are listed alongside the driver options.
     */
    private static final String[] properties = new String[]{
            KEY_DRIVER_TYPE,
            KEY_USER,
            KEY_PASSWORD,
            "socketFactory",
            "connectTimeout",
            "socketTimeout",
            "connectionLifecycleInterceptors",
            "useConfigs",
            "authenticationPlugins",
            "defaultAuthenticationPlugin",
            "disabledAuthenticationPlugins",
            "disconnectOnExpiredPasswords",
            "interactiveClient",
            "localSocketAddress",
            "propertiesTransform",
            "useCompression",
            "socksProxyHost",
            "socksProxyPort",
            "maxAllowedPacket",
            "tcpKeepAlive",
            "tcpNoDelay",
            "tcpRcvBuf",
            "tcpSndBuf",
            "tcpTrafficClass",
            KEY_AUTO_RECONNECT,
            "autoReconnectForPools",
            "failOverReadOnly",
            "maxReconnects",
            "reconnectAtTxEnd",
            "retriesAllDown",
            "initialTimeout",
            "roundRobinLoadBalance",
            "queriesBeforeRetryMaster",
            "secondsBeforeRetryMaster",
            "allowMasterDownConnections",
            "allowSlaveDownConnections",
            "readFromMasterWhenNoSlaves",
            "replicationEnableJMX",
            "selfDestructOnPingMaxOperations",
            "selfDestructOnPingSecondsLifetime",
            "replicationConnectionGroup",
            "resourceId",
            "allowMultiQueries",
            "useSSL",
            "requireSSL",
            "verifyServerCertificate",
            "clientCertificateKeyStoreUrl",
            "clientCertificateKeyStoreType",
            "clientCertificateKeyStorePassword",
            "trustCertificateKeyStoreUrl",
            "trustCertificateKeyStoreType",
            "trustCertificateKeyStorePassword",
            "enabledSSLCipherSuites",
            "allowLoadLocalInfile",
            "allowUrlInLocalInfile",
            "allowPublicKeyRetrieval",
            "paranoid",
            "passwordCharacterEncoding",
            "serverRSAPublicKeyFile",
            "callableStmtCacheSize",
            "metadataCacheSize",
            "useLocalSessionState",
            "useLocalTransactionState",
            "prepStmtCacheSize",
            "prepStmtCacheSqlLimit",
            "parseInfoCacheFactory",
            "serverConfigCacheFactory",
            "alwaysSendSetIsolation",
            "maintainTimeStats",
            "useCursorFetch",
            "blobSendChunkSize",
            "cacheCallableStmts",
            "cachePrepStmts",
            "cacheResultSetMetadata",
            "cacheServerConfiguration",
            "defaultFetchSize",
            "dontCheckOnDuplicateKeyUpdateInSQL",
            "dontTrackOpenResources",
            "dynamicCalendars",
            "elideSetAutoCommits",
            "enableEscapeProcessing",
            "enableQueryTimeouts",
            "holdResultsOpenOverStatementClose",
            "largeRowSizeThreshold",
            "loadBalanceStrategy",
            "locatorFetchBufferSize",
            "readOnlyPropagatesToServer",
            "rewriteBatchedStatements",
            "serverAffinityOrder",
            "useDirectRowUnpack",
            "useDynamicCharsetInfo",
            "useFastDateParsing",
            "useFastIntParsing",
            "useJvmCharsetConverters",
            "useReadAheadInput",
            "logger",
            "gatherPerfMetrics",
            "profileSQL",
            "profileSql",
            "reportMetricsIntervalMillis",
            "maxQuerySizeToLog",
            "packetDebugBufferSize",
            "slowQueryThresholdMillis",
            "slowQueryThresholdNanos",
            "useUsageAdvisor",
            "autoGenerateTestcaseScript",
            "autoSlowLog",
            "clientInfoProvider",
            "dumpMetadataOnColumnNotFound",
            "dumpQueriesOnException",
            "enablePacketDebug",
            "explainSlowQueries",
            "includeInnodbStatusInDeadlockExceptions",
            "includeThreadDumpInDeadlockExceptions",
            "includeThreadNamesAsStatementComment",
            "logSlowQueries",
            "logXaCommands",
            "profilerEventHandler",
            "resultSetSizeThreshold",
            "traceProtocol",
            "useNanosForElapsedTime",
            KEY_USE_UNICODE,
            KEY_CHARACTER_ENCODING,
            "characterSetResults",
            "connectionAttributes",
            "connectionCollation",
            "useBlobToStoreUTF8OutsideBMP",
            "utf8OutsideBmpExcludedColumnNamePattern",
            "utf8OutsideBmpIncludedColumnNamePattern",
            "loadBalanceEnableJMX",
            "loadBalanceHostRemovalGracePeriod",
            "sessionVariables",
            "useColumnNamesInFindColumn",
            "allowNanAndInf",
            "autoClosePStmtStreams",
            "autoDeserialize",
            "blobsAreStrings",
            "cacheDefaultTimezone",
            "capitalizeTypeNames",
            "clobCharacterEncoding",
            "clobberStreamingResults",
            "compensateOnDuplicateKeyUpdateCounts",
            "continueBatchOnError",
            "createDatabaseIfNotExist",
            "detectCustomCollations",
            "emptyStringsConvertToZero",
            "emulateLocators",
            "emulateUnsupportedPstmts",
            "exceptionInterceptors",
            "functionsNeverReturnBlobs",
            "generateSimpleParameterMetadata",
            "getProceduresReturnsFunctions",
            "ignoreNonTxTables",
            "jdbcCompliantTruncation",
            "loadBalanceAutoCommitStatementRegex",
            "loadBalanceAutoCommitStatementThreshold",
            "loadBalanceBlacklistTimeout",
            "loadBalanceConnectionGroup",
            "loadBalanceExceptionChecker",
            "loadBalancePingTimeout",
            "loadBalanceSQLExceptionSubclassFailover",
            "loadBalanceSQLStateFailover",
            "loadBalanceValidateConnectionOnSwapServer",
            "maxRows",
            "netTimeoutForStreamingResults",
            "noAccessToProcedureBodies",
            "noDatetimeStringSync",
            "noTimezoneConversionForDateType",
            "noTimezoneConversionForTimeType",
            "nullCatalogMeansCurrent",
            "nullNamePatternMatchesAll",
            "overrideSupportsIntegrityEnhancementFacility",
            "padCharsWithSpace",
            "pedantic",
            "pinGlobalTxToPhysicalConnection",
            "populateInsertRowWithDefaultValues",
            "processEscapeCodesForPrepStmts",
            "queryTimeoutKillsConnection",
            "relaxAutoCommit",
            "retainStatementAfterResultSetClose",
            "rollbackOnPooledClose",
            "runningCTS13",
            "sendFractionalSeconds",
            "serverTimezone",
            "statementInterceptors",
            "strictFloatingPoint",
            "strictUpdates",
            "tinyInt1isBit",
            "transformedBitIsBoolean",
            "treatUtilDateAsTimestamp",
            "ultraDevHack",
            "useAffectedRows",
            "useGmtMillisForDatetimes",
            "useHostsInPrivileges",
            "useInformationSchema",
            "useJDBCCompliantTimezoneShift",
            "useLegacyDatetimeCode",
            "useOldAliasMetadataBehavior",
            "useOldUTF8Behavior",
            "useOnlyServerErrorMessages",
            "useSSPSCompatibleTimezoneShift",
            "useServerPrepStmts",
            "useSqlStateCodes",
            "useStreamLengthsInPrepStmts",
            "useTimezone",
            "useUnbufferedInput",
            "yearIsDateType",
            "zeroDateTimeBehavior"
    };

    static {
        // Static initialisers run in textual order, so this block must stay below the properties
        // array and the two collections it fills. If it were moved above them, it would run while
        // those fields are still null.
        MySqlDriverKeys.addAll(Arrays.asList(properties));
        initDefaultProperties();
    }

    private final Logger logger = LogInfo.getLogger(MySqlBuilder.class);

    private static void initDefaultProperties() {
        // Values are stored as objects and later rendered by toString, so true becomes "true" in
        // the url.
        defaultProperties.put(KEY_USE_UNICODE, true);
        defaultProperties.put(KEY_CHARACTER_ENCODING, "utf8");
        defaultProperties.put(KEY_AUTO_RECONNECT, true);
    }

    @Override
    public String dialect() {
        return "mysql";
    }

    /**
     * Null becomes an empty string, and other values are URL-encoded as UTF-8, so "p@ss word"
     * becomes "p%40ss+word". Every Java platform supports UTF-8, so the empty catch is not reached
     * in practice.
     */
    private String getStringValue(Object obj) {
        String s = obj == null ? "" : obj.toString();
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return s;
    }

    /**
     * Consumes the map, because the driver type is removed from it, so callers must pass a map
     * they own, as buildConnectionStringInternal does.
     */
    private String buildString(String ip, Integer port, String database, Map<String, Object> properties) {
        StringBuilder builder = new StringBuilder();

        builder.append("jdbc:").append(dialect());
        // It is removed before the loop so it never reaches the key=value section. The cast holds
        // because only extension strings can supply this key.
        String driverType = (String) properties.remove(KEY_DRIVER_TYPE);
        if (driverType != null && !driverType.isEmpty()) {
            builder.append(":").append(driverType);
        }

        builder.append("://").append(ip);
        // The port is left out when null, and a null database yields an empty path; host and
        // database are written as given, without encoding.
        if (port != null) builder.append(":").append(port);
        builder.append("/").append(database == null ? "" : database).append("?");

        // The TreeMap iterates in case-insensitive key order, so the output order is fixed
        // regardless of insertion. Keys are written unencoded, and only values pass through
        // getStringValue.
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (!MySqlDriverKeys.contains(entry.getKey())) {
                logger.warn(String.format("[MySql]keywords(%s) not supported.", entry.getKey()));
                continue;
            }

            builder.append(entry.getKey()).append("=").append(getStringValue(entry.getValue())).append(SPLIT_CHAR);
        }

        // The three defaults are always present and whitelisted, so at least one property is
        // emitted and this drops the trailing '&'.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    private String buildConnectionStringInternal(DbmsConnection dbConn, boolean ignoreUserAndPassword) {

        // On a case-insensitive clash TreeMap.put replaces only the value, so extension "USER=x"
        // overrides the credential, but the url still shows the key as "user".
        Map<String, Object> sysProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        //add default properties
        sysProperties.putAll(defaultProperties);

        //add username and password
        if (!ignoreUserAndPassword) {
            sysProperties.put(KEY_USER, dbConn.getUsername());
            sysProperties.put(KEY_PASSWORD, dbConn.getPassword());
        }

        //set custom properties
        Map<String, String> entries = getExtensionEntries(dbConn.getExtensions());
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            sysProperties.put(entry.getKey(), entry.getValue());
        }

        return buildString(dbConn.getIp(), dbConn.getPort(), dbConn.getDbName(), sysProperties);
    }

    @Override
    public String buildConnectionString(DbmsConnection dbConn) {
        return buildConnectionStringInternal(dbConn, false);
    }

    @Override
    public ConnectionMetadata buildConnectionMetadata(DbmsConnection dbConn){
        // The url is built without the service's credentials, which travel unencoded in the
        // metadata fields instead.
        String url = buildConnectionStringInternal(dbConn, true);
        return new ConnectionMetadata(url, dialect(), dbConn.getUsername(), dbConn.getPassword());
    }
}
