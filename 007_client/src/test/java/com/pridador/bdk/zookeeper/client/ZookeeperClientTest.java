/*
 * Starts an in-process ZooKeeper server on a free loopback port and a stub registry that maps two
 * names to it. The tests then check that ZookeeperClient finds servers from a list, a registry
 * name or its default, and that ZookeeperNotify writes reach a subscriber.
 */
package com.pridador.bdk.zookeeper.client;

import com.pridador.bdk.conf.StubServices;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.serialize.SerializableSerializer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ZookeeperClientTest {

    private static ServerCnxnFactory factory;
    private static String servers;

    @BeforeClass
    public static void startServers() throws Exception {
        File dir = Files.createTempDirectory("zookeeper").toFile();
        // Port 0 lets the OS choose; 100 is the limit on client connections.
        factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 100);
        // The same temp directory holds snapshots and logs; 2000 is the tick time in ms.
        factory.startup(new ZooKeeperServer(dir, dir, 2000));
        servers = "127.0.0.1:" + factory.getLocalPort();
        // Two registry names point at this server: one is the default that the no-server
        // constructor resolves, the other is "zk-test".
        StubServices.start("registry.zookeeper.benlaishiji.cn=" + servers + "\nregistry.zk-test=" + servers);
    }

    @AfterClass
    public static void stopServer() {
        factory.shutdown();
    }

    /**
     * Turns ZooKeeper callbacks into strings on a queue, so the test thread can wait for them.
     */
    static class Recorder extends ZkDefaultDataChange {
        final BlockingQueue<String> changes = new LinkedBlockingQueue<>();

        Recorder(ZkClient zkClient) {
            super(zkClient);
        }

        @Override
        public void handleDataChange(String dataPath, Object data) {
            changes.add(dataPath + "=" + data);
        }

        @Override
        public void handleDataDeleted(String dataPath) {
            changes.add(dataPath + " deleted");
        }
    }

    /**
     * Skips the events before the expected one: creating the node reports its first data too.
     */
    private static void await(Recorder recorder, String expected) throws InterruptedException {
        // Waits up to 10 s for each event; a null from poll ends the loop and fails the test.
        for (String change; (change = recorder.changes.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (change.equals(expected)) {
                return;
            }
        }
        fail("not told: " + expected);
    }

    @Test
    public void connectsByServerListOrRegistryName() {
        ZookeeperClient byList = new ZookeeperClient(servers);
        assertTrue(byList.getZkClient().exists("/"));
        byList.getZkClient().close();

        ZookeeperClient byName = new ZookeeperClient("pridador://zk-test");
        assertEquals(servers, byName.getZkServers());
        assertTrue(byName.getZkClient().exists("/"));
        byName.getZkClient().close();

        ZookeeperClient byDefault = new ZookeeperClient(new SerializableSerializer(), 6000, 6000);
        assertEquals(servers, byDefault.getZkServers());
        byDefault.getZkClient().close();

        try {
            new ZookeeperClient("pridador://no-such-cluster");
            fail();
        } catch (IllegalStateException expected) {
            // The stub's 404 code and message reach the caller inside an IllegalStateException.
            assertEquals("(404)no servers registered under no-such-cluster", expected.getMessage());
        }
    }

    @Test
    public void notifyWritesAndSubscribersAreTold() throws Exception {
        ZkClient watcher = new ZookeeperClient(servers).getZkClient();
        Recorder recorder = new Recorder(watcher);
        watcher.subscribeDataChanges("/bdk-config", recorder);
        // Records the live connection count, so the notify calls can be measured against it.
        int connections = factory.getNumAliveConnections();

        ZookeeperNotify.notify(servers, "/bdk-config", "v1");
        await(recorder, "/bdk-config=v1");
        assertEquals("v1", watcher.readData("/bdk-config"));
        // Notifying without data writes null, which the watcher sees as "=null".
        ZookeeperNotify.notify(servers, "/bdk-config");
        await(recorder, "/bdk-config=null");
        // Two notify calls to the same servers leave exactly one extra live connection, not two.
        assertEquals(connections + 1, factory.getNumAliveConnections());

        watcher.delete("/bdk-config");
        await(recorder, "/bdk-config deleted");
        watcher.close();
    }
}
