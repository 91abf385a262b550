/*
 * Sends a multipart/form-data POST over HttpURLConnection and reads the reply as JSON. The
 * constructor opens the connection and its output stream at once. addFormField then writes one
 * text part per call, and finish writes the closing boundary, requires HTTP 200 and parses the
 * body. Calls must go constructor, any number of fields, then finish once, because finish closes
 * the writer.
 */
package com.belreria;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// Envio sincrono de un formulario multipart; se llama desde un hilo de fondo
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    /**
     * The same boundary goes in the Content-Type header and before every part, so it is fixed once
     * per instance, built from the clock.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final String charset;
    private final HttpURLConnection httpConn;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Connection", "Keep-Alive");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream here starts the request, so every request property has to be
        // set on the lines above it.
        writer = new PrintWriter(new OutputStreamWriter(httpConn.getOutputStream(), charset), true);
    }

    public void addFormField(String name, String value) {
        // Each part is a boundary line, its headers, a blank line and the value; for example name
        // "a" and value "1" give "--===…===", the disposition and type lines, an empty line and
        // "1", each ended by CRLF.
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        // The PrintWriter's autoflush only acts on println, printf and format, not on append, so
        // each part is flushed here by hand.
        writer.flush();
    }

    // Cierra el formulario y devuelve el JSON del servidor, o null si la respuesta no es JSON
    public JSONObject finish() throws IOException {
        // The boundary with a trailing "--" ends the body; closing the writer also closes the
        // connection's output stream.
        writer.append("--" + boundary + "--").append(LINE_FEED);
        writer.close();

        // Reading the status sends the request and waits for the server's answer.
        int responseCode = httpConn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned non-OK status: " + responseCode);
        }
        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so each line gets a "\n" back; JSON parsing does not
                // depend on which line end is used.
                response.append(line).append("\n");
            }
        } finally {
            httpConn.disconnect();
        }
        try {
            return new JSONObject(response.toString());
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
            return null;
        }
    }
}
