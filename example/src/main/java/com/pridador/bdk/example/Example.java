package com.pridador.bdk.example;

import com.pridador.bdk.conf.dbms.DbmsClient;
import com.pridador.bdk.data.cat.CatEventListener;
import com.pridador.bdk.data.proxy.ProxyDataSource;
import com.pridador.bdk.data.proxy.ProxyEventArgs;
import com.pridador.bdk.data.proxy.ProxyEventListener;
import com.pridador.bdk.data.proxy.ProxyStatementEventArgs;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Resolves a DBMS uri through the DBMS service, then runs one statement through a proxied H2 DataSource.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        System.out.println("mysql://orders -> " + DbmsClient.getInstance().getConnectionString("mysql://orders"));

        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL("jdbc:h2:mem:example");
        // The url given to the builder is separate from the URL set on H2 itself, and it carries
        // user and password.
        DataSource dataSource = ProxyDataSource.newBuilder()
                .url("jdbc:h2:mem:example;user=sa;password=secret")
                .dataSource(h2)
                .addListener(new CatEventListener())
                .addListener(new ProxyEventListener() {
                    public void onBeforeConnect(ProxyEventArgs e) {
                        System.out.println("before connect " + e.getDataSourceURL());
                    }

                    public void onAfterConnect(ProxyEventArgs e) {
                        System.out.println("after connect " + e.getDataSourceURL());
                    }

                    public void onBeforeExecute(ProxyStatementEventArgs e) {
                        System.out.println("before " + e.getMethodName() + ": " + e.getSql());
                    }

                    // getException is null when the statement succeeded, so a failure suffix is
                    // printed only on error.
                    public void onAfterExecute(ProxyStatementEventArgs e) {
                        System.out.println("after " + e.getMethodName() + ": " + e.getSql()
                                + (e.getException() == null ? "" : " failed: " + e.getException()));
                    }
                })
                .build();
        // try-with-resources closes the statement and then the connection. Without DB_CLOSE_DELAY,
        // H2 drops the in-memory database once its last connection closes.
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("SELECT 1");
        }
    }
}
