/*
 * Starts the stub server as a separate Java process from its source file, logging to
 * target/stub-server/server.log, and returns once local port 443 accepts connections; the process
 * is killed at JVM exit.
 */
package com.DormeDex;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the server stand-in (stubs/server) once for the test JVM, unless it is already listening on 443. */
public final class ServerStandIn {
    private static Process server;

    public static synchronized void start() throws Exception {
        if (listening()) return;
        String java = System.getProperty("java.home") + "/bin/java";
        new File("target/stub-server").mkdirs();
        server = new ProcessBuilder(java, "stubs/server/StubServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 600 times at 100 ms, about one minute, each check with a 200 ms connect
        // timeout.
        for (int i = 0; i < 600 && !listening(); i++) Thread.sleep(100);
        if (!listening()) throw new IllegalStateException("stub server did not start: see target/stub-server/server.log");
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            // Any connection counts as started, whatever is listening.
            s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
