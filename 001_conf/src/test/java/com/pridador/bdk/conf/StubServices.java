/*
 * The url field doubles as the started flag, so later calls return the cached address and ignore
 * their extraData. The stub runs in a child JVM from its single source file. The method is
 * synchronized so concurrent callers in one JVM cannot launch two stubs.
 */
package com.pridador.bdk.conf;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts stubs/ServiceStub.java once per test JVM on a free loopback port and points
 * DbmsDomain, RegistryServiceDomain and DbSignKey at it.
 */
public final class StubServices {

    public static final String SIGN_KEY = "bdk-dev-sign-key";
    private static String url;

    /**
     * @param extraData lines added to stubs/services.properties (used by the first call only)
     */
    public static synchronized String start(String extraData) throws Exception {
        if (url != null) {
            return url;
        }
        // Resolved against the working directory, so tests must run from a module directory that
        // sits beside stubs.
        Path stubs = Paths.get("..", "stubs").toAbsolutePath().normalize();
        Path data = Files.createTempFile("services", ".properties");
        String text = new String(Files.readAllBytes(stubs.resolve("services.properties")), StandardCharsets.UTF_8);
        // The stub reads a temporary copy, so extra lines never change the shared
        // services.properties.
        Files.write(data, (text + "\n" + extraData + "\n").getBytes(StandardCharsets.UTF_8));
        int port;
        // Binding port 0 lets the OS pick a free port. The socket is closed here so the stub can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, stubs.resolve("ServiceStub.java").toString(),
                String.valueOf(port), data.toString()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 300 times at 100 ms each, about 30 seconds, and stops early if the child
        // process exits.
        for (int i = 0; i < 300 && process.isAlive(); i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                url = "http://127.0.0.1:" + port;
                // Set only once the stub accepts connections. ConfigManager then finds these
                // values as system properties, which take precedence over bdk.properties.
                System.setProperty("DbmsDomain", url);
                System.setProperty("RegistryServiceDomain", url);
                System.setProperty("DbSignKey", SIGN_KEY);
                return url;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the service stub did not start");
    }
}
