/*
 * Gathers static JSON helpers that share no state. They fetch a JSON object over HTTP, turn a
 * JSONArray into display strings or SearchItem objects, serialise query rows to a JSON array
 * string, and re-decode text that was read with the wrong charset.
 */
package com.belreria;

import android.util.Log;

import com.dalnerel.SearchItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctions {

    /**
     * Sends a POST with no body and parses the whole response as one JSON object. On a network
     * error the text stays empty and parsing fails, so null is returned; a response that is not a
     * JSON object also yields null.
     */
    public static JSONObject getJSONfromURL(String url) {
        InputStream is = null;
        String result = "";
        JSONObject jObject = null;

        try {
            URL conUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) conUrl.openConnection();

            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.setRequestProperty("Accept-Language", "UTF-8");
            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String line = "";

            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so a newline is put back after each line; JSON
                // parsing ignores it.
                sb.append(line + "\n");
            }
            conn.disconnect();
            result = sb.toString();
        }

        catch (IOException e) {
            e.printStackTrace();
            Log.d("CHECK","aaa"+e);
        }

        try{
            jObject = new JSONObject(result);
        }
        catch (JSONException e) {
            Log.d("CHECK","bbb"+e);
        }

        return jObject;
    }

    public static List<String> jsonArrayToList(JSONArray jsonArray, String[] fieldNames) throws JSONException {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            StringBuilder concatenatedValues = new StringBuilder();
            for (String key : fieldNames) {
                if (jsonObject.has(key)) {
                    concatenatedValues.append(jsonObject.getString(key)).append(" ");
                }
            }
            // Keys that are present are joined with spaces, and missing ones are skipped: fields
            // cod and nombre on {"cod":"7","nombre":"Ana"} give "7 Ana", and an object with
            // neither key gives "".
            list.add(concatenatedValues.toString().trim());
        }

        return list;
    }

    public static List<SearchItem> jsonArrayToList2(JSONArray jsonArray, String[] fieldNames) throws JSONException {
        List<SearchItem> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Both field names are required; getString throws JSONException when one is missing,
            // which stops the whole conversion.
            String valor1 = jsonObject.getString( fieldNames[0] );
            String valor2 = jsonObject.getString( fieldNames[1] );
            // The second field's value goes first to SearchItem, and the first field's value goes
            // second.
            list.add(new SearchItem(valor2,valor1));
        }

        return list;
    }

    public static String convertArrayListToJson(ArrayList<HashMap<String, String>> data) {
        JSONArray jsonArray = new JSONArray();

        // Iterar sobre cada elemento en la lista
        for (Map<String, String> map : data) {
            // Crear un nuevo JSONObject para cada mapa
            JSONObject jsonObject = new JSONObject(map);

            // Agregar el JSONObject al JSONArray
            jsonArray.put(jsonObject);
        }

        // Convertir el JSONArray a una cadena JSON
        return jsonArray.toString() ;
    }

    public static String convertUTF8ToString(String s) {
        String out = null;
        try {
            // Undoes UTF-8 text that was read as ISO-8859-1: each char maps back to one byte, and
            // those bytes are decoded as UTF-8, so "Ã±" becomes "ñ".
            out = new String(s.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }
    
}
