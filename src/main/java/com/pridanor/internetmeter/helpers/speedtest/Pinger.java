/*
 * Runs the system ping command on its own thread and reads its output line by line, keeping the
 * time of the latest reply and, from the closing summary line, the average round-trip time.
 * Callers start the thread and poll isFinished, which turns true once run returns, even after a
 * failure. They then read the two latency getters, which stay 0 if no matching line was parsed.
 */
package com.pridanor.internetmeter.helpers.speedtest;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Pinger extends Thread {
    private String host = "";
    private int pingCount;
    private double lastLatency = 0;
    private double avgLatency = 0;
    private volatile boolean finished = false;
    boolean stopped = false;

    public Pinger(String url, int limit) {
        this.host = url;
        this.pingCount = limit;
    }

    public double getAvgLatency() {
        return this.avgLatency;
    }

    public double getLastLatency() {
        return this.lastLatency;
    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public void run() {
        Process process = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("ping", "-c " + this.pingCount, this.host);
            // Sends error output into the same stream, so the loop below reads it too.
            processBuilder.redirectErrorStream(true);
            process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("icmp_seq") && line.contains("time=")) {
                    // On a reply line, the second-to-last space-separated token holds "time="
                    // followed by the milliseconds. Error lines (unreachable, timeout) have none.
                    this.lastLatency = Double.parseDouble(line.split(" ")[(line.split(" ").length) - 2].replace("time=", ""));
                }
                if (line.startsWith("rtt ")) {
                    // The summary reads like "rtt min/avg/max/mdev = 1.0/2.5/4.0/0.6 ms";
                    // splitting on "/" puts the average, 2.5, at index 4.
                    this.avgLatency = Double.parseDouble(line.split("/")[4]);
                    break;
                }
            }
            process.waitFor();
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Ends ping and closes its output, also when reading or parsing failed.
            if (process != null)
                process.destroy();
        }

        this.finished = true;
    }
}
