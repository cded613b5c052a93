/*
 * Measures upload throughput by running four UploadWorker tasks on a fixed thread pool against one
 * URL and counting the kilobytes they post in the shared static totalKb. run resets the counter
 * and start time, waits for every worker to end, then stores the final rate. Another thread can
 * poll getCurrentSpeed meanwhile.
 */
package com.pridanor.internetmeter.helpers.speedtest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeedTester extends Thread {
    /**
     * Static and shared by all instances, so each run resets the count seen by any other
     * SpeedTester.
     */
    static volatile int totalKb;
    private String url = "";
    private long startTime;
    private double durationSeconds = 0;
    private volatile boolean finished = false;
    private double elapsedSeconds = 0;
    private double finalSpeed = 0;

    public SpeedTester(String url) {
        this.url = url;
    }

    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd;
        try {
            // BigDecimal rejects NaN and infinity, which a zero elapsed time produces, so those
            // values round to 0.
            bd = new BigDecimal(value);
        } catch (Exception ex) {
            return 0;
        }
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public boolean isFinished() {
        return this.finished;
    }

    public double getCurrentSpeed() {
        if (SpeedTester.totalKb >= 0) {
            this.elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000.0;
            // Kilobytes over 1000, times 8, per second: 3000 kB after 10 s gives 2.4.
            return round(SpeedTester.totalKb / 1000.0 * 8 / this.elapsedSeconds, 2);
        }
        return 0;
    }

    public double getFinalSpeed() {
        return round(this.finalSpeed, 2);
    }

    @Override
    public void run() {
        try {
            URL url = new URL(this.url);

            SpeedTester.totalKb = 0;
            this.startTime = System.currentTimeMillis();

            int nThreads = 4;

            ExecutorService executorService = Executors.newFixedThreadPool(nThreads);

            for (int i = 0; i < nThreads; i++) {
                executorService.execute(new UploadWorker(url));
            }

            executorService.shutdown();

            // Polls every 100 ms until all workers have ended; interrupts are ignored, so the wait
            // continues.
            while (!executorService.isTerminated()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // Ignore
                }
            }

            this.durationSeconds = (System.currentTimeMillis() - this.startTime) / 1000.0;
            this.finalSpeed = SpeedTester.totalKb / 1000.0 * 8 / this.durationSeconds;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.finished = true;
    }
}
