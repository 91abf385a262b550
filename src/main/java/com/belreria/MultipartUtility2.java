/*
 * Sends form fields and files to a server endpoint as a multipart POST on a background thread and
 * returns the parsed JSON reply on the main thread. It also offers a few static JSON and text
 * helpers. enviarSolicitud opens the connection and wraps its output stream in the shared writer.
 * It then calls addFormField and addFilePart, which write into that same writer and stream, so
 * they have a target only while a request is in progress. The single-thread executor runs queued
 * requests one after another, so the shared connection, stream and writer fields belong to one
 * request at a time.
 */
package com.belreria;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import com.dalnerel.ClsGlobalData;
import com.dalnerel.SearchItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartUtility2 {
    private String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    /**
     * Bound to the main looper, so both callback methods run on the UI thread and may update views
     * directly.
     */
    Handler  handler = new Handler(Looper.getMainLooper());
    /**
     * Parsed reply of the latest request; it is reset to null before each response is read.
     */
    JSONObject jsonobjet = null;

    /**
     * One worker thread: a second enviarSolicitud call waits until the previous request, including
     * its finally cleanup, has finished.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Queues one request: EndPoint is appended to ClsGlobalData.URLBASE, accion is sent as field
     * method, datos as val1, val2 and so on, and Imagenes as file1, file2 and so on; for datos {a,
     * b} the body holds method, val1=a and val2=b. Null or empty arrays add no parts.
     */
    public void enviarSolicitud(String EndPoint, String accion, String[] datos, File[] Imagenes, String charset, NetworkCallback callback) {
        executorService.execute(() -> {
            // Cleared for each task so the finally block closes only what this request opened.
            httpConn = null;
            outputStream = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // BufferedReader para almacenar la respuesta
            BufferedReader responseStreamReader = null;
            // addFormField reads this field for each part's Content-Type, so it must be set before
            // any part is written.
            this.charset = charset;
            // The boundary separates the parts and is announced in the Content-Type header below;
            // with a clock value of 12345 it is ===12345===.
            String boundary = "===" + System.currentTimeMillis() + "===";

            try {
                URL url = new URL(ClsGlobalData.URLBASE + EndPoint);
                Log.e("URL", "URL : " + EndPoint);

                // Configurar la conexión
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setUseCaches(false);
                httpConn.setDoOutput(true);
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);

                // Headers de la solicitud
                httpConn.setRequestProperty("Connection", "Keep-Alive");
                httpConn.setRequestProperty("ENCTYPE", "multipart/form-data");
                httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                httpConn.setRequestProperty("User-Agent", "CodeJava Agent");
                httpConn.setRequestProperty("Test", "Bonjour");

                // Enviar datos
                outputStream = httpConn.getOutputStream();
                // Autoflushing writer that encodes text parts in the requested charset. File bytes
                // bypass it and go straight to outputStream, which is why every text write is
                // flushed first.
                writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
                int i;
                // Agregar parámetro "accion"
                addFormField("method", accion,boundary);
                if (datos != null && datos.length > 0) {
                    for (i = 0; i < datos.length; i++){
                        addFormField("val"+(i+1), datos[i],boundary);
                        Log.d("CHECK", datos[i]);
                    }
                }

                if (Imagenes != null && Imagenes.length > 0) {
                    for (i = 0; i < Imagenes.length; i++){
                        addFilePart("file"+(i+1), Imagenes[i], boundary);
                    }
                }
                StringBuffer response = new StringBuffer("");
                jsonobjet = null;
                // Finalizar la solicitud
                writer.append("--" + boundary + "--");
                writer.close();

                int responseCode = httpConn.getResponseCode();

                // Only status 200 counts as success; any other code, including other 2xx codes,
                // becomes an IOException handled by the outer catch.
                if (responseCode == HttpURLConnection.HTTP_OK) { // success
                    // obtener respuesta del servidor
                    responseStreamReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

                    String line;
                    // readLine drops line endings, so lines are joined with \n before the whole
                    // text is parsed as one JSON object.
                    while ((line = responseStreamReader.readLine()) != null) {
                        response.append(line).append("\n");
                    }

                    Log.d("CHECK", "response.toString "+ response.toString());

                    // obtenemos el JSON del servidor

                    try
                    {
                        jsonobjet = new JSONObject(response.toString());
                    }

                    catch (JSONException e)
                    {
                        Log.e("log_tag", "Error parsing data " + e.toString());
                        // Rethrown as IOException so that a reply which is not a JSON object
                        // reaches onError with the message Error parsing data.
                        throw new IOException("Error parsing data", e);
                    }
                } else {
                    throw new IOException("Server returned non-OK status: " + responseCode);
                }
                // La respuesta de esta solicitud, que la siguiente no puede cambiar antes del callback
                final JSONObject respuesta = jsonobjet;
                handler.post(() -> {

                    if (callback != null) {
                        try {
                            // A JSONException thrown by the caller's handler is only printed; it
                            // does not reach onError.
                            callback.onSuccess(respuesta);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                handler.post(() -> {
                    // Any failure in the task, such as a bad URL, a connection error or a non-200
                    // status, arrives here with the exception's message, which may be null.
                    if (callback != null) callback.onError(ex.getMessage());
                    Log.d("CHECK", "Error uploading image io", ex);
                });
            } finally {
                // Runs after the result has been posted; close errors are ignored, so cleanup
                // never changes the result that was delivered.
                try {
                    // Cerrar los streams
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (responseStreamReader != null) {
                        responseStreamReader.close();
                    }
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Adds a form field to the request
     *
     * @param name  field name
     * @param value field value
     */
    public void addFormField(String name, String value,String boundary) {
        // Each part is written as: a boundary line, Content-Disposition with the field name, a
        // text Content-Type carrying the charset, a blank line, then the value followed by CRLF.
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
                .append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=" + charset).append(
                LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        // Flushed so that the text reaches outputStream before any raw file bytes that addFilePart
        // writes next.
        writer.flush();
    }

    /**
     * Writes one file part: headers through the writer, then the file's raw bytes straight to
     * outputStream, then CRLF. The Content-Type is guessed from the file name's extension.
     */
    public void addFilePart(String fieldName, File uploadFile, String boundary)
            throws IOException {
        String fileName = uploadFile.getName();

        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Without this flush, buffered headers could land after the file content.
        writer.flush();

        int bytesAvailable;
        int bufferSize;
        int bytesRead;

        FileInputStream fileInputStream = new FileInputStream(uploadFile);
        try {
            bytesAvailable = fileInputStream.available();

            // The chunk size is what available() reports, capped at maxBufferSize; the buffer is
            // allocated once at this first size.
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // Read file
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // For a 2.5 MiB file the reads return 1 MiB, 1 MiB and 0.5 MiB; then available() is 0,
            // read is asked for 0 bytes and returns 0, which ends the loop. An empty file gives a
            // zero-length buffer and no body bytes.
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);

                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                Log.d("CHECK", "buffer: " + buffer.length + " bytesAvailable: " + bytesAvailable + " bufferSize: " + bufferSize + " bytesRead: " + bytesRead + " bytesRead: " + bytesRead);
            }

            outputStream.flush();
        } finally {
            // Closed even if a write fails; the IOException still propagates to the catch in
            // enviarSolicitud.
            fileInputStream.close();
        }
        // CRLF ending the file data so that the next boundary starts on its own line.
        writer.append(LINE_FEED);
        writer.flush();

    }

    /**
     * Adds a header field to the request.
     *
     * @param name  - name of the header field
     * @param value - value of the header field
     */
    public void addHeaderField(String name, String value) {
        // Goes through writer, so the line lands in the request body at the current position, not
        // in the HTTP headers, and needs a writer opened by a request in progress.
        writer.append(name + ": " + value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Builds one string per element by joining, with spaces, the values of the listed fields the
     * element has. Absent fields are skipped: fields {A, B} on {A: x} give x, and an element with
     * neither gives an empty string. Throws if an element is not an object.
     */
    public static List<String> jsonArrayToList(JSONArray jsonArray, String[] fieldNames) throws JSONException {
        List<String> stringList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            StringBuilder concatenatedData = new StringBuilder();

            // Recorrer los campos de datos que queremos mostrar
            for (String field : fieldNames) {
                if (jsonObject.has(field)) {
                    concatenatedData.append(jsonObject.getString(field)).append(" ");
                }
            }

            stringList.add(concatenatedData.toString().trim()); // Quitar espacios extra
        }
        return stringList;
    }

    /**
     * Uses fieldNames[0] as the code and fieldNames[1] as the description, and the SearchItem
     * constructor takes the description first. Both keys must exist in every element or getString
     * throws, and fieldNames needs at least two entries.
     */
    public static List<SearchItem> jsonArrayToList2(JSONArray jsonArray, String[] fieldNames) throws JSONException {
        List<SearchItem> stringList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String CodUnidad="", DesUnidad="";

            CodUnidad = jsonObject.getString(fieldNames[0]);
            DesUnidad = jsonObject.getString(fieldNames[1]);
            stringList.add(new SearchItem(DesUnidad, CodUnidad));
        }
        return stringList;
    }

    /**
     * Each map becomes one JSON object of string values, in list order; an empty list gives [].
     */
    public static String convertArrayListToJson(ArrayList<HashMap<String, String>> list) {
        JSONArray jsonArray = new JSONArray();

        for (HashMap<String, String> map : list) {
            JSONObject jsonObject = new JSONObject(map);
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    public static String convertUTF8ToString(String s) {
        String out = null;
        try {
            // Turns each char into one ISO-8859-1 byte and decodes those bytes as UTF-8, which
            // undoes UTF-8 text that was read as Latin-1: Ã± becomes ñ.
            out = new String(s.getBytes("ISO-8859-1"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }

    /**
     * Multipart headers and part ends use CRLF.
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * Upper bound for one file read chunk: 1048576 bytes.
     */
    int maxBufferSize = 1024 * 1024;

    /**
     * Both methods are invoked on the main thread through the handler.
     */
    public interface NetworkCallback {
        void onSuccess(JSONObject jsonObject) throws JSONException;// Se pasa la respuesta del servidor
        void onError(String errorMessage);
    }
}
