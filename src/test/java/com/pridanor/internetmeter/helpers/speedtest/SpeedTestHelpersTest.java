/*
 * Runs the speed-test helpers as threads against real endpoints. SpeedTester uploads to a local
 * HTTP server that counts every body byte it reads, and Pinger pings loopback and a host that
 * never resolves. waitFor joins each thread for at most 30 seconds and fails the test if it is
 * still alive.
 */
package com.pridanor.internetmeter.helpers.speedtest;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.*;

public class SpeedTestHelpersTest {

    private static void waitFor(Thread helper) throws InterruptedException {
        helper.join(30_000);
        assertFalse(helper.isAlive());
    }

    @Test
    public void theUploadSpeedAgreesWithTheBytesTheServerReceived() throws Exception {
        AtomicLong received = new AtomicLong();
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/upload", exchange -> {
            byte[] buffer = new byte[8192];
            try (InputStream body = exchange.getRequestBody()) {
                for (int n; (n = body.read(buffer)) > 0; )
                    received.addAndGet(n);
            }
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            SpeedTester tester = new SpeedTester("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
            long start = System.currentTimeMillis();
            tester.start();
            Thread.sleep(3000);
            // Three seconds in, the tester must report a speed but not yet be finished; the whole
            // run must take at least 10 seconds.
            assertTrue(tester.getCurrentSpeed() > 0);
            assertFalse(tester.isFinished());
            waitFor(tester);
            double seconds = (System.currentTimeMillis() - start) / 1000.0;
            assertTrue(tester.isFinished());
            assertTrue(seconds >= 10);

            // Kilobytes (of 1024 bytes) / 1000 * 8 per second, as the tester counts them.
            double expected = received.get() / 1024.0 / 1000 * 8 / seconds;
            // For example, 12,800,000 bytes in 10 s: divided by 1024 gives 12,500, divided by 1000
            // and multiplied by 8 gives 100, and divided by 10 s gives 10, within 5%.
            assertEquals(expected, tester.getFinalSpeed(), expected * 0.05);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPingGivesTheAverageAndAnUnknownHostStillFinishes() throws Exception {
        Pinger loopback = new Pinger("127.0.0.1", 2);
        loopback.start();
        waitFor(loopback);
        assertTrue(loopback.isFinished());
        assertTrue(loopback.getAvgLatency() > 0);
        assertTrue(loopback.getLastLatency() > 0);

        // The .invalid domain is reserved and never resolves, yet the pinger must still finish and
        // report an average of 0.
        Pinger unknown = new Pinger("host.invalid", 2);
        unknown.start();
        waitFor(unknown);
        assertTrue(unknown.isFinished());
        assertEquals(0, unknown.getAvgLatency(), 0);
    }
}
