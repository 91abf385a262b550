/*
 * Checks the JSON helpers, which JSONfunctions and MultipartUtility2 both offer and which must
 * agree on the same input. It also checks UTF-8 decoding of a fetched reply and two back-to-back
 * requests on one MultipartUtility2. The first network test serves a fixed body from a JDK
 * HttpServer; the last runs against the stub server that Harness starts.
 */
package com.belreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnerel.ClsGlobalData;
import com.lannedex.Harness;
import com.sun.net.httpserver.HttpServer;

import com.dalnerel.SearchItem;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelpersTest {
    /**
     * The second unit has no Estado, which checks how a missing key is handled.
     */
    static final String UNITS = "[{\"CodUnidad\":\"1\",\"Nombre\":\"ABC-123\",\"Estado\":\"1\"},{\"CodUnidad\":\"2\",\"Nombre\":\"DEF-456\"}]";

    /**
     * Flattens items to "value=display;" pieces so a whole list compares as one string.
     */
    static String items(List<SearchItem> list) {
        StringBuilder all = new StringBuilder();
        for (SearchItem item : list) all.append(item.getValue()).append('=').append(item.getDisplay()).append(';');
        return all.toString();
    }

    @Test
    public void helpersOfBothClassesGiveTheirResultsFromTheInput() throws Exception {
        String[] keys = {"Nombre", "Estado"};
        // The values of the given keys are joined by a space and a missing key is left out with no
        // trailing space: {"ABC-123", "1"} gives "ABC-123 1", and the second unit gives just
        // "DEF-456".
        assertEquals(List.of("ABC-123 1", "DEF-456"), JSONfunctions.jsonArrayToList(new JSONArray(UNITS), keys));
        assertEquals(List.of("ABC-123 1", "DEF-456"), MultipartUtility2.jsonArrayToList(new JSONArray(UNITS), keys));

        String[] codeAndName = {"CodUnidad", "Nombre"};
        // The first key becomes each item's value and the second its display text, so CodUnidad 1
        // and Nombre ABC-123 give "1=ABC-123".
        assertEquals("1=ABC-123;2=DEF-456;", items(JSONfunctions.jsonArrayToList2(new JSONArray(UNITS), codeAndName)));
        assertEquals("1=ABC-123;2=DEF-456;", items(MultipartUtility2.jsonArrayToList2(new JSONArray(UNITS), codeAndName)));

        ArrayList<HashMap<String, String>> rows = new ArrayList<>(List.of(new HashMap<>(Map.of("CodRecibo", "3"))));
        assertEquals("[{\"CodRecibo\":\"3\"}]", JSONfunctions.convertArrayListToJson(rows));
        assertEquals("[{\"CodRecibo\":\"3\"}]", MultipartUtility2.convertArrayListToJson(rows));

        // Builds the text the helper gets when UTF-8 bytes are read as Latin-1: each accented
        // letter turns into two characters, and convertUTF8ToString must turn them back into one.
        String utf8ReadAsLatin1 = new String("Juan P\u00e9rez".getBytes("UTF-8"), "ISO-8859-1");
        assertEquals("Juan P\u00e9rez", JSONfunctions.convertUTF8ToString(utf8ReadAsLatin1));
        assertEquals("Juan P\u00e9rez", MultipartUtility2.convertUTF8ToString(utf8ReadAsLatin1));
    }

    @Test
    public void listFromUrlKeepsAccentedNamesSentAsUtf8() throws Exception {
        // Port 0 lets the system pick a free port on loopback; the URL below reads it back from
        // the server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"items\":[{\"Nombre\":\"Mar\u00eda L\u00f3pez\"}]}".getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, not its character count, since
            // the accented letters take two bytes each.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            JSONObject json = JSONfunctions.getJSONfromURL("http://127.0.0.1:" + server.getAddress().getPort() + "/api.php?method=condutores.lstcond");
            assertEquals("Mar\u00eda L\u00f3pez", json.getJSONArray("items").getJSONObject(0).getString("Nombre"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void twoRequestsInARowEachGetTheirOwnAnswer() throws Exception {
        // This class does not extend Harness, so it starts the stub itself and stops it once the
        // answers are in.
        Harness.startStub();
        MultipartUtility2 net = new MultipartUtility2();
        JSONObject[] answers = new JSONObject[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            // Both requests go through the same instance; each callback stores its answer under
            // its own index n, so a mixed-up answer shows up as the wrong content in that slot.
            net.enviarSolicitud(ClsGlobalData.CONSULTAS, n == 0 ? "unidades.lstund" : "condutores.lstcond", null, null, "UTF-8", new MultipartUtility2.NetworkCallback() {
                public void onSuccess(JSONObject json) { answers[n] = json; }
                public void onError(String error) { }
            });
        }
        // the second answer is in before the main thread hands on the first
        for (int i = 0; i < 2000 && (net.jsonobjet == null || !net.jsonobjet.toString().contains("CodConductor")); i++) Thread.sleep(5);
        // waitFor runs the main looper, which hands each answer to its callback.
        Harness.waitFor(() -> answers[1] != null);
        Harness.stub.stop();
        assertTrue(answers[0].toString().contains("CodUnidad"));
        assertTrue(answers[1].toString().contains("CodConductor"));
    }
}
