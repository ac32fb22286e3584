/*
 * Tests that CatEventListener, attached to a ProxyDataSource over in-memory H2, records each
 * connect and each statement execution as a CAT transaction. The masked URL and the SQL are
 * attached as events. @Before opens a root transaction and @After completes it, so the root's
 * children hold only the current test's messages.
 */
package com.pridador.bdk.data.cat;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.pridador.bdk.data.proxy.ProxyDataSource;
import com.pridador.bdk.data.proxy.ProxyEventArgs;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class CatEventListenerTest {

    /**
     * The proxy reports this URL rather than H2's own, so the password here shows the masking. H2
     * itself is opened without it.
     */
    private static final String URL = "jdbc:h2:mem:cat;password=secret";
    private Transaction root;

    @Before
    public void openRoot() {
        root = Cat.newTransaction("Test", "root");
    }

    @After
    public void completeRoot() {
        root.complete();
    }

    private static DataSource dataSource(boolean legacySupport) {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL("jdbc:h2:mem:cat");
        return ProxyDataSource.newBuilder().url(URL).dataSource(h2)
                .addListener(new CatEventListener(legacySupport)).build();
    }

    /**
     * Returns the first direct child of the transaction with that event type, or null when none
     * matches.
     */
    private static Message event(Message transaction, String eventType) {
        for (Message child : ((Transaction) transaction).getChildren()) {
            if (child.getType().equals(eventType)) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void recordsConnectsAndStatementsAsTransactions() throws Exception {
        try (Connection connection = dataSource(false).getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("SELECT 1");
            try {
                statement.executeQuery("SELECT * FROM missing");
                fail();
            } catch (SQLException expected) {
            }
        }

        List<Message> children = root.getChildren();
        // One transaction per operation: the connect, the successful execute and the failing
        // executeQuery. createStatement adds none.
        assertEquals(3, children.size());
        Message connect = children.get(0), select = children.get(1), failed = children.get(2);
        assertEquals("SQL/getConnection/0", connect.getType() + "/" + connect.getName() + "/" + connect.getStatus());
        assertTrue(connect.isCompleted());
        assertEquals("jdbc:h2:mem:cat;password=***", event(connect, "SQL.Database").getName());
        assertEquals("SQL/execute/0", select.getType() + "/" + select.getName() + "/" + select.getStatus());
        assertEquals("SELECT 1", event(select, "SQL.Method").getData());
        assertEquals("executeQuery", failed.getName());
        // A failed statement's status is the exception's class name, and the transaction is still
        // completed.
        assertEquals("org.h2.jdbc.JdbcSQLSyntaxErrorException", failed.getStatus());
        assertEquals("SELECT * FROM missing", event(failed, "SQL.Method").getData());
        assertTrue(failed.isCompleted());
    }

    @Test
    public void legacySupportRewritesTheDatabaseUrl() throws Exception {
        // Legacy mode reports mysql in place of the h2 subprotocol, keeping the rest of the masked
        // URL.
        dataSource(true).getConnection().close();
        assertEquals("jdbc:mysql:mem:cat;password=***", event(root.getChildren().get(0), "SQL.Database").getName());

        CatEventListener listener = new CatEventListener();
        ProxyEventArgs args = new ProxyEventArgs("no-colon", "getConnection");
        listener.onBeforeConnect(args);
        listener.onAfterConnect(args);
        assertEquals("jdbc:mysql://unknown", event(root.getChildren().get(1), "SQL.Database").getName());
    }
}
