/*
 * Makes one GET to the base URL with /Version appended and returns the body as one string;
 * readLine drops line breaks, so the lines are joined without separators.
 */
package com.jalnedor.simobile_pedidos.serviciosrest;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the web service for its version: the text of "<base>/Version".
 */
public class Version {

    public String getVersion(String baseURL) throws IOException {
        URL url = new URL(String.format("%s/Version", baseURL));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");

        int responseCode = conn.getResponseCode();
        // On a non-200 status the error stream is read instead of getInputStream, which throws for
        // error codes; the server's message is then logged and returned like a normal result.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                responseCode == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream(), "UTF-8"));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        if (responseCode != HttpURLConnection.HTTP_OK) {
            Log.e("Version", result.toString());
        }
        return result.toString();
    }
}
