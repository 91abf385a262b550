package com.belreria;

import static org.junit.Assert.assertEquals;

import com.dalnerel.SearchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelpersTest {
    static final String UNITS = "[{\"CodUnidad\":\"1\",\"Nombre\":\"ABC-123\",\"Estado\":\"1\"},{\"CodUnidad\":\"2\",\"Nombre\":\"DEF-456\"}]";

    static String items(List<SearchItem> list) {
        StringBuilder all = new StringBuilder();
        for (SearchItem item : list) all.append(item.getValue()).append('=').append(item.getDisplay()).append(';');
        return all.toString();
    }

    @Test
    public void helpersOfBothClassesGiveTheirResultsFromTheInput() throws Exception {
        String[] keys = {"Nombre", "Estado"};
        assertEquals(List.of("ABC-123 1", "DEF-456"), JSONfunctions.jsonArrayToList(new JSONArray(UNITS), keys));
        assertEquals(List.of("ABC-123 1", "DEF-456"), MultipartUtility2.jsonArrayToList(new JSONArray(UNITS), keys));

        String[] codeAndName = {"CodUnidad", "Nombre"};
        assertEquals("1=ABC-123;2=DEF-456;", items(JSONfunctions.jsonArrayToList2(new JSONArray(UNITS), codeAndName)));
        assertEquals("1=ABC-123;2=DEF-456;", items(MultipartUtility2.jsonArrayToList2(new JSONArray(UNITS), codeAndName)));

        ArrayList<HashMap<String, String>> rows = new ArrayList<>(List.of(new HashMap<>(Map.of("CodRecibo", "3"))));
        assertEquals("[{\"CodRecibo\":\"3\"}]", JSONfunctions.convertArrayListToJson(rows));
        assertEquals("[{\"CodRecibo\":\"3\"}]", MultipartUtility2.convertArrayListToJson(rows));

        String utf8ReadAsLatin1 = new String("Juan P\u00e9rez".getBytes("UTF-8"), "ISO-8859-1");
        assertEquals("Juan P\u00e9rez", JSONfunctions.convertUTF8ToString(utf8ReadAsLatin1));
        assertEquals("Juan P\u00e9rez", MultipartUtility2.convertUTF8ToString(utf8ReadAsLatin1));
    }
}
