package com.velnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedex.Harness;
import com.lannedex.MainActivity;
import com.lannedex.pagosrdt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MutiRecibosFragmentTest extends Harness {
    MainActivity main;

    /** Opens the driver's last receipt, then the list of pending receipts from its button. */
    RecyclerView openListFromReceiptScreen() throws Exception {
        main = launchAs("jperez");
        waitFor(() -> ((TextView) main.findViewById(R.id.txtperiodo)).length() > 0);
        main.findViewById(R.id.btnMultiRecibos).performClick();
        waitFor(() -> main.findViewById(R.id.rcyRecibos) != null
                && ((RecyclerView) main.findViewById(R.id.rcyRecibos)).getChildCount() == 2);
        return main.findViewById(R.id.rcyRecibos);
    }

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
        assertEquals("250.0", amount());
        ((EditText) main.findViewById(R.id.edtCodYape2)).setText("Y-200");
        main.findViewById(R.id.btnGuardarPago2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.txtMsg) != null);

        assertEquals("Abono realizado con \u00e9xito", ((TextView) main.findViewById(R.id.txtMsg)).getText().toString());
        assertEquals("1", stub.tables.get("abono").get(0).get("CodUnidad"));
        assertEquals("2,3", stub.tables.get("abono").get(0).get("Recibos"));
        assertEquals("250.00", stub.tables.get("abono").get(0).get("Monto"));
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
        assertEquals("100.0", amount());
        assertFalse(main.findViewById(R.id.edtImporte2).isEnabled());
        choice.setSelection(1);
        waitFor(() -> main.findViewById(R.id.edtImporte2).isEnabled());
        ((EditText) main.findViewById(R.id.edtImporte2)).setText("30");
        choice.setSelection(0);
        waitFor(() -> amount().equals("100.0"));

        main.findViewById(R.id.btnGuardarPago2).performClick();
        assertEquals("Debe insertar el codigo de yape", ShadowToast.getTextOfLatestToast());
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
