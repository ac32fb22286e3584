/*
 * Tests ProxyDataSource over a named in-memory H2 database that DB_CLOSE_DELAY=-1 keeps alive for
 * the JVM. They check event order and content, URL masking, and that before and after events share
 * one args object. They also check that failures reach both listeners and caller, metadata
 * wrapping under sharding support, and that one listener's failure or removal does not affect the
 * others.
 */
package com.pridador.bdk.data.proxy;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

import static org.junit.Assert.*;

public class ProxyDataSourceTest {

    /**
     * The reported URL carries credentials. MASKED is what listeners and wrapped metadata must
     * see, with only the password value replaced.
     */
    static final String URL = "jdbc:h2:mem:proxy;DB_CLOSE_DELAY=-1;user=sa;password=bigsecret";
    static final String MASKED = "jdbc:h2:mem:proxy;DB_CLOSE_DELAY=-1;user=sa;password=***";

    /**
     * The real data source is opened without credentials, so the masked URL in events comes from
     * the builder's url, not from H2.
     */
    static JdbcDataSource h2() {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:proxy;DB_CLOSE_DELAY=-1");
        return dataSource;
    }

    @Test
    public void firesConnectAndExecuteEventsWithMaskedUrlAndSql() throws Exception {
        RecordingListener listener = new RecordingListener();
        DataSource dataSource = ProxyDataSource.newBuilder().url(URL).dataSource(h2()).addListener(listener).build();

        try (Connection connection = dataSource.getConnection()) {
            try (Statement statement = connection.createStatement()) {
                // createStatement fires nothing; the execute call supplies the SQL that the events
                // report.
                statement.execute("CREATE TABLE IF NOT EXISTS item(id INT PRIMARY KEY, name VARCHAR(20))");
            }
            try (PreparedStatement statement = connection.prepareStatement("MERGE INTO item KEY(id) VALUES(?, ?)")) {
                statement.setInt(1, 1);
                statement.setString(2, "one");
                // executeUpdate() takes no arguments, so its events report the SQL given to
                // prepareStatement.
                assertEquals(1, statement.executeUpdate());
            }
        }

        assertEquals(Arrays.asList(
                "beforeConnect:getConnection:" + MASKED,
                "afterConnect:getConnection:" + MASKED,
                "beforeExecute:execute:CREATE TABLE IF NOT EXISTS item(id INT PRIMARY KEY, name VARCHAR(20))",
                "afterExecute:execute:CREATE TABLE IF NOT EXISTS item(id INT PRIMARY KEY, name VARCHAR(20))",
                "beforeExecute:executeUpdate:MERGE INTO item KEY(id) VALUES(?, ?)",
                "afterExecute:executeUpdate:MERGE INTO item KEY(id) VALUES(?, ?)"), listener.events);
        // Before and after events receive the same instance, so state set during the call is
        // visible afterwards.
        assertSame(listener.args.get(0), listener.args.get(1));
        assertSame(listener.args.get(4), listener.args.get(5));
        assertEquals(MASKED, listener.args.get(4).getDataSourceURL());
        // A successful call leaves the exception null.
        assertNull(listener.args.get(5).getException());
        // Masking replaces only the password value in a query string and keeps the other
        // parameters.
        assertEquals("jdbc:mysql://db/x?password=***&user=app", ProxyUtils.hideSecurityInfo("jdbc:mysql://db/x?password=g0&user=app"));
    }

    @Test
    public void failuresReachListenersAndCaller() throws Exception {
        RecordingListener listener = new RecordingListener();
        DataSource dataSource = ProxyDataSource.newBuilder().url(URL).dataSource(h2()).addListener(listener).build();
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.executeQuery("SELECT * FROM no_such_table");
            fail();
        } catch (SQLException expected) {
            // The exception the caller catches is the very object stored on the fourth recorded
            // args, the afterExecute event.
            assertSame(expected, listener.args.get(3).getException());
        }

        JdbcDataSource broken = new JdbcDataSource();
        // IFEXISTS plus an unknown setting makes H2's getConnection throw.
        broken.setURL("jdbc:h2:mem:proxy;IFEXISTS=TRUE;UNKNOWN_SETTING=1");
        RecordingListener connectListener = new RecordingListener();
        DataSource failing = ProxyDataSource.newBuilder().url(URL).dataSource(broken).addListener(connectListener).build();
        try {
            failing.getConnection();
            fail();
        } catch (SQLException expected) {
            // A failed connect still fires both events, and the after event carries the thrown
            // exception.
            assertEquals(2, connectListener.events.size());
            assertSame(expected, connectListener.args.get(1).getException());
        }
    }

    @Test
    public void metadataUrlIsMaskedOnlyWithShardingSupport() throws Exception {
        DataSource sharding = ProxyDataSource.newBuilder().url(URL).dataSource(h2()).supportShardingJdbc(true).build();
        DatabaseMetaData metadata;
        try (Connection connection = sharding.getConnection()) {
            // With sharding support the metadata URL is the masked builder URL, and other metadata
            // calls still work.
            assertEquals(MASKED, connection.getMetaData().getURL());
            try (ResultSet tables = connection.getMetaData().getTables(null, null, "%", null)) {
                assertNotNull(tables);
            }
            metadata = connection.getMetaData();
        }
        // The metadata still points at the now closed connection, so later calls on it throw.
        try {
            metadata.getTables(null, null, "%", null);
            fail();
        } catch (SQLException expected) {
        }
        DataSource plain = ProxyDataSource.newBuilder().url(URL).dataSource(h2()).build();
        try (Connection connection = plain.getConnection()) {
            // Without sharding support, H2's own URL shows, with no settings or credentials.
            assertEquals("jdbc:h2:mem:proxy", connection.getMetaData().getURL());
        }
    }

    @Test
    public void throwingListenerDoesNotStopTheNextAndRemovedListenerHearsNothing() throws Exception {
        // Throws only from onBeforeConnect, and it is the first listener registered.
        RecordingListener throwing = new RecordingListener() {
            @Override
            public void onBeforeConnect(ProxyEventArgs eventArgs) {
                throw new IllegalStateException("listener failure");
            }
        };
        RecordingListener next = new RecordingListener();
        RecordingListener removed = new RecordingListener();
        DataSource dataSource = ProxyDataSource.newBuilder().url(URL).dataSource(h2())
                .addListener(throwing).addListener(removed).addListener(next).removeListener(removed).build();
        dataSource.getConnection().close();
        // next still got both connect events although an earlier listener threw. The listener
        // removed before build got none.
        assertEquals(2, next.events.size());
        assertTrue(removed.events.isEmpty());

        DefaultEventDispatcher dispatcher = new DefaultEventDispatcher();
        // Same check on a bare dispatcher: after removal, only next records the event, which
        // brings its count to three.
        dispatcher.addListeners(removed, next).remoteListener(removed);
        dispatcher.emitBeforeConnect(new ProxyEventArgs(MASKED, "getConnection"));
        assertEquals(3, next.events.size());
        assertTrue(removed.events.isEmpty());
    }
}
