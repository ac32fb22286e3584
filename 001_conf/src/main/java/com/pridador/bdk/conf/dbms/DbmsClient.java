package com.pridador.bdk.conf.dbms;

import com.pridador.bdk.conf.ConfigManager;
import com.pridador.bdk.json.Json;
import com.pridador.bdk.json.TypeReference;
import com.pridador.bdk.logging.LogInfo;
import com.pridador.bdk.logging.spi.Logger;
import com.pridador.bdk.net.HttpClient;
import com.pridador.bdk.net.RequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DbmsClient {

    /**
     * Holder class: the instance is built on the first getInstance call, and class initialisation
     * makes that happen once even when calls are concurrent.
     */
    private static class DbmsClientLazy {
        final static DbmsClient instance = new DbmsClient();
    }

    static public DbmsClient getInstance() {
        return DbmsClientLazy.instance;
    }

    private final Map<String, String> connectionStrings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, ConnectionMetadata> connectionMetadatas = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final ReadWriteLock connectionStringsLock = new ReentrantReadWriteLock();
    private final ReadWriteLock connectionMetadatasLock = new ReentrantReadWriteLock();

    private final Logger logger = LogInfo.getLogger(DbmsClient.class);
    private final String dbmsDomain;
    private final List<DbBuilder> dbBuilders;

    private DbmsClient() {
        // Base address of the service, read once from the "DbmsDomain" config key with a built-in
        // fallback.
        dbmsDomain = ConfigManager.getString("DbmsDomain", "http://dbms.service.example");
        // getDbBuilder tries these in list order and stops at the first one that accepts the uri.
        dbBuilders = new ArrayList<>(Arrays.asList(
                new SqlServerBuilder(),
                new MySqlBuilder()
        ));
    }

    private DbBuilder getDbBuilder(String uri, ConnectionInfo connectionInfo) {

        for (DbBuilder dbBuilder : dbBuilders) {
            if (dbBuilder.tryParse(uri, connectionInfo)) {
                return dbBuilder;
            }
        }

        return null;
    }

    /**
     * The secret from ConfigManager.getDbSignKey goes into the signature but is never sent as a
     * request parameter.
     */
    private String getSign(String name, String dialect, String nonce, long timestamp) {
        List<String> values = new ArrayList<>();
        values.add(name);
        values.add(dialect);
        values.add(nonce);
        values.add(String.valueOf(timestamp));
        values.add(ConfigManager.getDbSignKey());

        return SignHelper.getSignValue(values);
    }

    private DbmsConnection getConnectionInternal(String name, String dialect) {
        // The nonce is 32 hex characters. Nonce, timestamp and sign are made once per call, so
        // every retry below sends identical parameters.
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        long timestamp = System.currentTimeMillis();

        String sign = getSign(name, dialect, nonce, timestamp);

        String url = String.format("%s/connection/get", dbmsDomain);

        RequestBuilder builder = new RequestBuilder(url)
                .addParameter("name", name)
                .addParameter("dialect", dialect)
                .addParameter("nonce", nonce)
                .addParameter("timestamp", String.valueOf(timestamp))
                .addParameter("sign", sign);

        // Only a null body or a null deserialisation result is retried; a non-zero code or a
        // missing value throws at once. The waits are 500, 1000 and 1500 ms, so four attempts are
        // made before giving up.
        int retry = 0;

        while (true) {
            String json = HttpClient.get(builder);
            if (json != null) {
                SOAResponse<DbmsConnection> response = Json.deserialize(json, new TypeReference<SOAResponse<DbmsConnection>>() {
                });
                if (response != null) {
                    if (response.getCode() != 0) {
                        throw new DbmsException(response.getMsg() == null ? "unknown error" : response.getMsg());
                    }

                    if (response.getValue() == null) {
                        throw new DbmsException("no value");
                    }

                    return response.getValue();
                }
            }

            retry++;
            if (retry > 3) {
                throw new DbmsException(String.format("Cannot access DBMS Service(url=%s)", url));
            }

            //wait a little longer after each failed attempt
            try {
                Thread.sleep(500 * retry);
            } catch (InterruptedException e) {
                // Restore the interrupt flag before aborting so callers can still see it.
                Thread.currentThread().interrupt();
                throw new DbmsException("interrupted while waiting to retry", e);
            }
        }
    }

    /**
     * Asks the service to encrypt value with one unsigned GET and no retry. Unlike connection
     * lookups, the error message includes the response code, so code 5 with msg "bad value" gives
     * "(5)bad value".
     */
    public String encryptPassword(String value){
        String url = String.format("%s/cipher/encrypt", dbmsDomain);

        RequestBuilder builder = new RequestBuilder(url)
                .addParameter("value", value);

        String json = HttpClient.get(builder);
        if (json == null) {
            throw new DbmsException("no response");
        }

        SOAResponse<String> response = Json.deserialize(json, new TypeReference<SOAResponse<String>>() {});
        if (response == null) {
            throw new DbmsException("invalid response");
        }

        if (response.getCode() != 0) {
            throw new DbmsException(String.format("(%d)%s", response.getCode(), response.getMsg() == null ? "unknown error" : response.getMsg()));
        }

        if (response.getValue() == null) {
            throw new DbmsException("no value");
        }

        return response.getValue();
    }

    /**
     * Same flow as getConnectionString but with its own cache, returning metadata whose url omits
     * the credentials. A null or blank uri throws IllegalArgumentException directly; any later
     * failure is logged with its cause and rethrown as a DbmsException that carries only the uri.
     */
    public ConnectionMetadata getConnectionMetadata(String uri) {
        if (uri == null) throw new IllegalArgumentException("uri");

        uri = uri.trim();
        if (Objects.equals(uri, "")) throw new IllegalArgumentException("uri is empty");

        try {

            this.connectionMetadatasLock.readLock().lock();
            try {
                if (this.connectionMetadatas.containsKey(uri)) {
                    return this.connectionMetadatas.get(uri);
                }
            } finally {
                this.connectionMetadatasLock.readLock().unlock();
            }

            // The lookup runs outside both locks, so concurrent misses on one uri may each call
            // the service. The write step below keeps the first stored value, though each caller
            // returns what it built itself.
            ConnectionInfo connectionInfo = new ConnectionInfo();
            DbBuilder dbBuilder = getDbBuilder(uri, connectionInfo);
            if (dbBuilder == null) {
                throw new DbmsException("db uri not supported");
            }

            DbmsConnection connection = getConnectionInternal(connectionInfo.getName(), connectionInfo.getDialect());
            ConnectionMetadata connectionMetadata = dbBuilder.buildConnectionMetadata(connection);

            this.connectionMetadatasLock.writeLock().lock();
            try {
                // Re-check under the write lock so a value stored by another thread between the
                // read and here is not replaced.
                if (!this.connectionMetadatas.containsKey(uri)) {
                    this.connectionMetadatas.put(uri, connectionMetadata);
                }
            } finally {
                this.connectionMetadatasLock.writeLock().unlock();
            }

            return connectionMetadata;
        } catch (Exception e) {
            logger.error("failed to getConnectionString: " + uri, e);
            throw new DbmsException("failed to getConnectionString, please check db config: " + uri);
        }
    }

    /**
     * Returns the full connection string, which for MySQL includes user and password as query
     * properties; results are cached per uri as in getConnectionMetadata.
     */
    public String getConnectionString(String uri) {
        if (uri == null) throw new IllegalArgumentException("uri");

        uri = uri.trim();
        if (Objects.equals(uri, "")) throw new IllegalArgumentException("uri is empty");

        try {

            this.connectionStringsLock.readLock().lock();
            try {
                if (this.connectionStrings.containsKey(uri)) {
                    return this.connectionStrings.get(uri);
                }
            } finally {
                this.connectionStringsLock.readLock().unlock();
            }

            ConnectionInfo connectionInfo = new ConnectionInfo();
            DbBuilder dbBuilder = getDbBuilder(uri, connectionInfo);
            if (dbBuilder == null) {
                throw new DbmsException("db uri not supported");
            }

            DbmsConnection connection = getConnectionInternal(connectionInfo.getName(), connectionInfo.getDialect());
            String connectionString = dbBuilder.buildConnectionString(connection);

            this.connectionStringsLock.writeLock().lock();
            try {
                if (!this.connectionStrings.containsKey(uri)) {
                    this.connectionStrings.put(uri, connectionString);
                }
            } finally {
                this.connectionStringsLock.writeLock().unlock();
            }

            return connectionString;
        } catch (Exception e) {
            logger.error("failed to getConnectionString: " + uri, e);
            throw new DbmsException("failed to getConnectionString, please check db config: " + uri);
        }
    }
}
