/*
 * Checks paying several receipts at once in MutiRecibosFragment and its RecyclerRecibosAdapter.
 * Most tests open the list from a seed driver's receipt screen through the stub server. They tick
 * rows, which sets the amount field from what each receipt still owes, then confirm the payment
 * and read the abono the server stored. Other tests bind the adapter directly, load unreadable
 * receipt data or leave the screen before a reply comes in. The main field holds the activity that
 * the helpers read from.
 */
package com.velnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alteria.Usuario;
import com.fenvara.RecyclerRecibosAdapter;
import com.lannedex.Harness;
import com.lannedex.MainActivity;
import com.lannedex.pagosrdt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MutiRecibosFragmentTest extends Harness {
    MainActivity main;

    /** Opens the driver's last receipt, then the list of pending receipts from its button. */
    RecyclerView openListFromReceiptScreen() throws Exception {
        // This seed user has a pending receipt, so the app opens on the receipt screen.
        main = launchAs("jperez");
        // The period text fills in only after the receipt is loaded, and the button works from
        // then on.
        waitFor(() -> ((TextView) main.findViewById(R.id.txtperiodo)).length() > 0);
        main.findViewById(R.id.btnMultiRecibos).performClick();
        // The list is ready once both pending receipts are laid out as child rows; before that,
        // tick would find no row.
        waitFor(() -> main.findViewById(R.id.rcyRecibos) != null
                && ((RecyclerView) main.findViewById(R.id.rcyRecibos)).getChildCount() == 2);
        return main.findViewById(R.id.rcyRecibos);
    }

    /**
     * row is the index of a visible child view, which matches the data position only while the
     * list is unscrolled.
     */
    void tick(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.chkRecibo).performClick();
    }

    String amount() {
        return ((EditText) main.findViewById(R.id.edtImporte2)).getText().toString();
    }

    @Test
    public void paysSeveralReceiptsStartedFromTheReceiptScreen() throws Exception {
        RecyclerView list = openListFromReceiptScreen();
        assertEquals("2026-12-07", ((TextView) list.getChildAt(0).findViewById(R.id.txtPeriodo2)).getText().toString());
        tick(list, 0);
        tick(list, 1);
        // Both rows ticked: 100 owed on the first plus 150 on the second give 250, shown as
        // "250.0".
        assertEquals("250.0", amount());
        ((EditText) main.findViewById(R.id.edtCodYape2)).setText("Y-200");
        main.findViewById(R.id.btnGuardarPago2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.txtMsg) != null);

        assertEquals("Abono realizado con \u00e9xito", ((TextView) main.findViewById(R.id.txtMsg)).getText().toString());
        assertEquals("1", stub.tables.get("abono").get(0).get("CodUnidad"));
        assertEquals("2,3", stub.tables.get("abono").get(0).get("Recibos"));
        // The server gets the receipt codes joined by commas and the amount with two decimals,
        // while the field shows "250.0".
        assertEquals("250.00", stub.tables.get("abono").get(0).get("Monto"));
        // Every receipt is paid in full except those of unit 3, which this payment does not touch.
        assertTrue(stub.tables.get("recibo").stream().allMatch(r -> r.get("MontoPagado").equals(r.get("Importe"))
                || r.get("CodUnidad").equals("3")));
    }

    @Test
    public void tickingSetsTheAmountAndSavingNeedsReceiptAndYapeCode() throws Exception {
        RecyclerView list = openListFromReceiptScreen();
        Spinner choice = main.findViewById(R.id.spnMonto2);
        main.findViewById(R.id.btnGuardarPago2).performClick();
        assertEquals("No ha seleccionado ningun recibo", ShadowToast.getTextOfLatestToast());

        tick(list, 1);
        tick(list, 0);
        tick(list, 1);
        // Ticking row 1, row 0 and row 1 again leaves only the first receipt, so the amount is its
        // 100.
        assertEquals("100.0", amount());
        // The first spinner choice keeps the amount locked to the ticked sum.
        assertFalse(main.findViewById(R.id.edtImporte2).isEnabled());
        choice.setSelection(1);
        waitFor(() -> main.findViewById(R.id.edtImporte2).isEnabled());
        ((EditText) main.findViewById(R.id.edtImporte2)).setText("30");
        choice.setSelection(0);
        // Going back to the first choice drops the typed 30 and restores the sum.
        waitFor(() -> amount().equals("100.0"));

        main.findViewById(R.id.btnGuardarPago2).performClick();
        assertEquals("Debe insertar el codigo de yape", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.edtCodYape2)).setText("Y-202");
        // Stopping the stub makes the confirmed save fail with the error toast.
        stub.stop();
        main.findViewById(R.id.btnGuardarPago2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "No se pudo registrar el abono".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recycledRowShowsItsOwnReceiptAndCentsAddUp() {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        // The first receipt owes 100.30 minus 50.10 already paid; the second owes all of its
        // 150.00.
        for (String[] r : new String[][]{{"2", "100.30", "50.10"}, {"3", "150.00", "0.00"}})
            data.add(new HashMap<>(Map.of("CodRecibo", r[0], "Periodo", "2026-12-0" + r[0], "Importe", r[1], "MontoPagado", r[2])));
        EditText amount = new EditText(RuntimeEnvironment.getApplication());
        RecyclerRecibosAdapter adapter = new RecyclerRecibosAdapter(RuntimeEnvironment.getApplication(), data, amount);
        RecyclerRecibosAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        row.chkrecibo.performClick();
        // 100.30 minus 50.10 is shown as "50.2", with the cents added up without rounding noise.
        assertEquals("50.2", amount.getText().toString());

        adapter.onBindViewHolder(row, 1);
        // Binding the same holder to the other row must not carry the tick along; the state
        // belongs to the row, not to the view.
        assertFalse(row.chkrecibo.isChecked());
        adapter.onBindViewHolder(row, 0);
        assertTrue(row.chkrecibo.isChecked());
        row.chkrecibo.performClick();
        // Unticking the only ticked row brings the amount back to "0.0".
        assertEquals("0.0", amount.getText().toString());
    }

    @Test
    public void receiptsThatCannotBeReadShowAMessage() {
        Intent host = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("accion", "estadoUnd");
        main = Robolectric.buildActivity(MainActivity.class, host).setup().get();
        Bundle args = new Bundle();
        // These receipts lack Importe and MontoPagado, so the fragment must show the read error
        // instead of a list.
        args.putString("content", "[{\"CodRecibo\":\"2\",\"Periodo\":\"2026-12-07\"}]");
        args.putString("codUnidad", "1");
        MutiRecibosFragment list = new MutiRecibosFragment();
        list.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, list).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No se pudo obtener los recibos pendientes", ((TextView) main.findViewById(R.id.txtMultiRcbInfo)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.lytMultiRcb).getVisibility());
    }

    /** Sends a request and leaves its screen before the stand-in answers, then lets the answer arrive. */
    void leaveBeforeTheReply(Runnable send, Runnable leave) {
        synchronized (stub) {
            send.run();
            leave.run();
        }
        // A time-only condition makes waitFor run the main looper for half a second, so the late
        // answer reaches the screen that is gone.
        long settle = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settle);
    }

    @Test
    public void answersThatArriveAfterLeavingAreDropped() throws Exception {
        // This user has nothing pending, so the app opens on the info screen with its
        // multi-receipts button.
        main = launchAs("mlopez");
        leaveBeforeTheReply(() -> main.findViewById(R.id.btnMultiRecibos2).performClick(), () -> main.getSupportFragmentManager()
                .beginTransaction().remove(main.getSupportFragmentManager().findFragmentById(R.id.fragment)).commitNow());
        // openListFromReceiptScreen saves another local user, so the present one is cleared first.
        new Usuario(RuntimeEnvironment.getApplication()).TruncarDatos();
        // Ticking row 0 alone sets the amount to the first receipt's 100.
        tick(openListFromReceiptScreen(), 0);
        ((EditText) main.findViewById(R.id.edtCodYape2)).setText("Y-201");
        main.findViewById(R.id.btnGuardarPago2).performClick();
        leaveBeforeTheReply(() -> ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(),
                () -> main.getSupportFragmentManager().popBackStackImmediate());
        // The payment still reached the server after the screen was left, and dropping its answer
        // did not stop the test.
        assertEquals("100.00", stub.tables.get("abono").get(0).get("Monto"));
    }

    @Test
    public void listStartedFromInfoWithNothingPending() throws Exception {
        main = launchAs("mlopez");
        main.findViewById(R.id.btnMultiRecibos2).performClick();
        waitFor(() -> main.findViewById(R.id.txtMultiRcbInfo) != null);
        assertEquals("No tiene recibos pendientes", ((TextView) main.findViewById(R.id.txtMultiRcbInfo)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.lytMultiRcb).getVisibility());
    }
}
