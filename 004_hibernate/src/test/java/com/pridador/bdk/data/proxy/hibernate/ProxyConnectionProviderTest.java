/*
 * Runs Hibernate on in-memory H2 through a ProxyConnectionProvider that wraps Hibernate's
 * data-source provider. It checks that each session yields one connect pair and one execute pair
 * of events. Events from building the factory are cleared, so only the two inserts and one read
 * are counted.
 */
package com.pridador.bdk.data.proxy.hibernate;

import com.pridador.bdk.data.proxy.RecordingListener;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.engine.jdbc.connections.internal.DatasourceConnectionProviderImpl;
import org.junit.Test;

import static org.junit.Assert.*;

public class ProxyConnectionProviderTest {

    @Entity(name = "Item")
    public static class Item {
        @Id
        Long id;
        String name;
    }

    @Test
    public void hibernateStatementsFireOneEventPairEach() {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL("jdbc:h2:mem:hibernate;DB_CLOSE_DELAY=-1");
        // Hibernate's own provider is the real target. The proxy's URL carries a password only so
        // that masking shows in the events.
        DatasourceConnectionProviderImpl target = new DatasourceConnectionProviderImpl();
        target.setDataSource(h2);
        RecordingListener listener = new RecordingListener();
        ProxyConnectionProvider provider = ProxyConnectionProvider.newBuilder()
                .url("jdbc:h2:mem:hibernate;password=secret").connectionProvider(target).addListener(listener).build();

        try (SessionFactory factory = new MetadataSources(new StandardServiceRegistryBuilder()
                .applySetting(AvailableSettings.CONNECTION_PROVIDER, provider)
                .applySetting(AvailableSettings.DIALECT, H2Dialect.class.getName())
                .applySetting(AvailableSettings.HBM2DDL_AUTO, "create")
                .build()).addAnnotatedClass(Item.class).buildMetadata().buildSessionFactory()) {
            // Drops the events from schema creation during factory build, so counting starts with
            // the sessions.
            listener.events.clear();
            listener.args.clear();
            // Each insert runs in its own session and transaction, so each one gets its own
            // connection and a single statement.
            for (long id = 1; id <= 2; id++) {
                Item item = new Item();
                item.id = id;
                item.name = "item" + id;
                try (Session session = factory.openSession()) {
                    session.beginTransaction();
                    session.persist(item);
                    session.getTransaction().commit();
                }
            }
            try (Session session = factory.openSession()) {
                assertEquals("item2", session.get(Item.class, 2L).name);
            }
        }

        String events = String.join("\n", listener.events);
        // Three sessions times four events each: beforeConnect, afterConnect, beforeExecute and
        // afterExecute.
        assertEquals(events, 12, listener.events.size());
        for (int i = 0; i < 12; i += 4) {
            assertEquals(events, "beforeConnect:getConnection:jdbc:h2:mem:hibernate;password=***", listener.events.get(i));
            assertTrue(events, listener.events.get(i + 1).startsWith("afterConnect:"));
            assertTrue(events, listener.events.get(i + 2).startsWith("beforeExecute:"));
            // The after line repeats the before line with only the kind changed, and both events
            // share the same args object.
            assertEquals(events, listener.events.get(i + 2).replace("before", "after"), listener.events.get(i + 3));
            assertSame(listener.args.get(i + 2), listener.args.get(i + 3));
        }
        // Index 2 is the first session's insert and index 10 is the third session's select by id.
        // The SQL in these events comes from prepare time, as the execute calls take no SQL
        // argument.
        assertTrue(events, listener.events.get(2).matches("beforeExecute:executeUpdate:insert into Item \\(name, id\\) values \\(\\?, \\?\\)"));
        assertTrue(events, listener.events.get(10).matches("beforeExecute:executeQuery:select .* from Item .* where .*id=\\?"));
    }
}
