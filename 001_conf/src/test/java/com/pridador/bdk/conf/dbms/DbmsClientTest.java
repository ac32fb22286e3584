/*
 * Integration tests for the DBMS and registry clients against the shared HTTP stub, whose data and
 * sign key come from StubServices. They cover URI-to-connection-string resolution for MySQL and
 * SQL Server, and the string builders run on hand-made connections. They also cover metadata,
 * password encryption through the service, registry lookups and the error paths.
 */
package com.pridador.bdk.conf.dbms;

import com.pridador.bdk.conf.RegistService;
import com.pridador.bdk.conf.StubServices;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class DbmsClientTest {

    private static String stubUrl;

    @BeforeClass
    public static void startStub() throws Exception {
        // Empty extraData runs the stub on services.properties as is. If another test class in
        // this JVM started it first, that class's data applies.
        stubUrl = StubServices.start("");
    }

    @Test
    public void resolvesUrisToConnectionStrings() {
        DbmsClient client = DbmsClient.getInstance();
        assertEquals("jdbc:mysql://127.0.0.1:3306/orders?autoReconnect=true&characterEncoding=utf8&connectTimeout=3000"
                        + "&password=app-secret&user=app&useSSL=false&useUnicode=true",
                client.getConnectionString("mysql://orders"));
        // Shows that the scheme's case and spaces around the URI do not matter.
        assertEquals("jdbc:sqlserver://127.0.0.1:1433;databaseName=reports;loginTimeout=5;password=report-secret;user=report;",
                client.getConnectionString(" SQLSERVER://reports "));
    }

    @Test
    public void builtStringsLeaveOutMissingValuesAndKeepSeparatorsInValues() {
        DbmsConnection connection = new DbmsConnection();
        connection.setIp("127.0.0.1");
        // Encrypted with SIGN_KEY because getPassword decrypts with DbSignKey, which startStub set
        // to that key.
        connection.setPassword(CipherHelper.encrypt("pa;ss}word", StubServices.SIGN_KEY));
        // SQL Server form: the port falls back to 1433, and the missing user and database are left
        // out. A value containing ';' or '}' is wrapped in braces, with '}' doubled.
        assertEquals("jdbc:sqlserver://127.0.0.1:1433;password={pa;ss}}word};",
                new SqlServerBuilder().buildConnectionString(connection));
        // The _driverType extension becomes the jdbc:mysql:loadbalance: prefix. The MySQL form
        // URL-encodes the password (';' as %3B, '}' as %7D), writes an empty user and omits the
        // port when none is set.
        connection.setExtensions("_driverType=loadbalance");
        assertEquals("jdbc:mysql:loadbalance://127.0.0.1/?autoReconnect=true&characterEncoding=utf8"
                + "&password=pa%3Bss%7Dword&user=&useUnicode=true", new MySqlBuilder().buildConnectionString(connection));
    }

    @Test
    public void resolvesUriToMetadata() {
        // Metadata splits the credentials out: the URL has no user or password, and these come
        // back separately with the password decrypted.
        ConnectionMetadata metadata = DbmsClient.getInstance().getConnectionMetadata("mysql://orders");
        assertEquals("jdbc:mysql://127.0.0.1:3306/orders?autoReconnect=true&characterEncoding=utf8&connectTimeout=3000"
                + "&useSSL=false&useUnicode=true", metadata.getUrl());
        assertEquals("mysql", metadata.getDialect());
        assertEquals("app", metadata.getUser());
        assertEquals("app-secret", metadata.getPassword());
    }

    @Test
    public void encryptsPasswordThroughTheService() {
        // Round trip: the service encrypts, and decrypting locally with SIGN_KEY must restore the
        // input, so both sides use the same key.
        String encrypted = DbmsClient.getInstance().encryptPassword("p@ss word");
        assertNotEquals("p@ss word", encrypted);
        assertEquals("p@ss word", CipherHelper.decrypt(encrypted, StubServices.SIGN_KEY));
    }

    @Test
    public void resolvesRegistryNameToServers() {
        assertEquals("127.0.0.1:8081,127.0.0.1:8082",
                RegistService.toServerString(RegistService.getServerInfo(stubUrl, "pridador://orders-api"), null, ",", true));
        assertEquals("http://127.0.0.1;http://127.0.0.1",
                RegistService.toServerString(RegistService.getServerInfo(stubUrl, "orders-api"), "http://", ";", false));
    }

    @Test
    public void failuresEndInExceptions() {
        DbmsClient client = DbmsClient.getInstance();
        // An unknown name and an unsupported scheme must both raise DbmsException, with a message
        // ending in the URI.
        for (String uri : new String[]{"mysql://unknown", "oracle://x"}) {
            try {
                client.getConnectionString(uri);
                fail(uri);
            } catch (DbmsException expected) {
                assertTrue(expected.getMessage().endsWith(uri));
            }
        }
        // With the wrong key the metadata lookup must end in DbmsException. The right key is
        // restored in finally for the other tests.
        System.setProperty("DbSignKey", "wrong-sign-key");
        try {
            client.getConnectionMetadata("sqlserver://reports");
            fail();
        } catch (DbmsException expected) {
        } finally {
            System.setProperty("DbSignKey", StubServices.SIGN_KEY);
        }
        try {
            // Blank input is expected as IllegalArgumentException, not DbmsException.
            client.getConnectionString("  ");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
