/*
 * Checks that RecyclerAdapter shows each row's name and, on a tap, hands that row's code and name
 * to the listener given to it. Two holders are created and bound to different rows, so a tap on
 * the first must still report the first row.
 */
package com.fenvara;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {
    @Test
    public void tapHandsCodeAndNameOfItsRow() {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        // Each row holds its code under "cod" and its name under "nombre", the keys the adapter
        // reads.
        for (String[] r : new String[][]{{"1", "ABC-123"}, {"2", "DEF-456"}}) data.add(new HashMap<>(Map.of("cod", r[0], "nombre", r[1])));
        String[] picked = new String[2];
        RecyclerAdapter adapter = new RecyclerAdapter(RuntimeEnvironment.getApplication(), data, (cod, nombre) -> {
            picked[0] = cod;
            picked[1] = nombre;
        });
        // Each holder gets a FrameLayout as parent and view type 0.
        RecyclerAdapter.ViewHolder first = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        RecyclerAdapter.ViewHolder second = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);

        assertEquals(2, adapter.getItemCount());
        assertEquals("ABC-123", first.txtnom.getText().toString());
        // The second holder was bound after the first, so this tap checks that the first one kept
        // its own row and did not take the last bound one.
        first.txtnom.performClick();
        assertEquals("1 ABC-123", picked[0] + " " + picked[1]);
    }
}
