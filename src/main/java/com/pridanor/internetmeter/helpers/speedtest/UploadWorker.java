/*
 * Uploads a 150 KiB zero-filled buffer by HTTP POST to one URL over and over, opening a new
 * connection for each request, and adds each answered upload to SpeedTester.totalKb. The
 * ten-second limit is checked only after an attempt ends, so the last request may run past it.
 */
package com.pridanor.internetmeter.helpers.speedtest;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class UploadWorker extends Thread {
    private URL url;

    UploadWorker(URL url) {
        this.url = url;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[150 * 1024]; // 150Kb

        long startTime = System.currentTimeMillis();

        while (true) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) this.url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");

                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                dos.write(buffer, 0, buffer.length);
                dos.flush();

                // Waits for the server's reply, so an upload is counted only after the server has
                // answered it.
                urlConnection.getResponseCode();

                // Adds 150 per upload (153600 / 1024), under a lock, as workers can finish together.
                synchronized (SpeedTester.class) {
                    SpeedTester.totalKb += (buffer.length / 1024.0);
                }

                dos.close();
                urlConnection.disconnect();

                // Measured from the start of run, so the limit covers all requests together, not
                // each one.
                long endTime = System.currentTimeMillis();
                if ((endTime - startTime) / 1000.0 >= 10) { // 10 seconds
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (urlConnection != null)
                    urlConnection.disconnect();
                // Stop after the time limit even when every upload fails
                if ((System.currentTimeMillis() - startTime) / 1000.0 >= 10) {
                    break;
                }
            }
        }
    }
}
