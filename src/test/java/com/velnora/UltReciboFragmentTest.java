/*
 * Robolectric tests drive MainActivity's receipt-payment screen through its views, signed in as
 * the driver user "jperez" or the office user "oficina", and check both the screen fields and the
 * rows left in stub.tables. Each test launches with launchAs and polls with waitFor rather than
 * asserting at once, since the fields fill in later. payAndConfirm is the shared path to a
 * payment: save, confirm the newest AlertDialog, then wait for the success message. row reads a
 * table row by its position in stub.tables, so index 0 of "abono" is the first payment stored.
 */
package com.velnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedex.Harness;
import com.lannedex.MainActivity;
import com.lannedex.pagosrdt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UltReciboFragmentTest extends Harness {
    MainActivity main;

    <T extends View> T view(int id) {
        // The generic return lets callers assign straight to a View subtype; a wrong type only
        // fails with a ClassCastException at that assignment.
        return main.findViewById(id);
    }

    String text(int id) {
        // SearchView is not a TextView, so its text comes from getQuery; every other view must be
        // a TextView or the cast throws.
        return view(id) instanceof SearchView ? ((SearchView) view(id)).getQuery().toString() : ((TextView) view(id)).getText().toString();
    }

    /** Taps the save button, confirms the dialog and waits for the payment's message. */
    void payAndConfirm() {
        view(R.id.btnguardarpago).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The null check comes before text because text would throw if txtMsg were not found.
        waitFor(() -> view(R.id.txtMsg) != null && "Abono realizado con \u00e9xito".equals(text(R.id.txtMsg)));
    }

    Map<String, String> row(String table, int index) {
        return stub.tables.get(table).get(index);
    }

    @Test
    public void driverPaysTheLastReceipt() throws Exception {
        main = launchAs("jperez");
        waitFor(() -> text(R.id.txtperiodo).length() > 0);
        assertEquals("Juan P\u00e9rez", text(R.id.txtconductor));
        assertEquals("ABC-123", text(R.id.txtunidad));
        // For the driver the screen fills unit, driver and the period of the last open receipt
        // with no input.
        assertEquals("2026-12-14", text(R.id.txtperiodo));
        assertEquals("0.00", text(R.id.txtmonpagado));
        assertEquals("150.0", text(R.id.txtimporte));
        // With the first spinner option the amount is fixed to the receipt's importe and the box
        // stays disabled.
        assertFalse(view(R.id.txtimporte).isEnabled());

        ((EditText) view(R.id.txtcodyape)).setText("Y-100");
        payAndConfirm();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // CodAbono=1 means no payment row existed before this one, and Fecha is today's date in
        // yyyy-MM-dd in the default locale.
        assertEquals("{CodAbono=1, CodUnidad=1, Recibos=3, Monto=150.00, Fecha=" + today + ", CodYape=Y-100}", row("abono", 0).toString());
        // Index 2 is the receipt just paid: its MontoPagado now equals the importe of 150 shown
        // above.
        assertEquals("150.00", row("recibo", 2).get("MontoPagado"));
    }

    @Test
    public void otherAmountPaysPartAndTheBalanceFollows() throws Exception {
        main = launchAs("jperez");
        waitFor(() -> text(R.id.txtperiodo).length() > 0);
        Spinner amount = view(R.id.spnmonto);
        // Option 1 makes the amount editable, and the box is enabled only after the spinner's
        // listener runs, hence the wait.
        amount.setSelection(1);
        waitFor(() -> view(R.id.txtimporte).isEnabled());
        ((EditText) view(R.id.txtimporte)).setText("16.08");
        ((EditText) view(R.id.txtcodyape)).setText("Y-101");
        payAndConfirm();

        // Relaunching reloads from the tables, so the partial payment shows: paid 16.08 and
        // importe 150 − 16.08 = 133.92.
        main = launchAs("jperez");
        waitFor(() -> text(R.id.txtperiodo).length() > 0);
        assertEquals("16.08", text(R.id.txtmonpagado));
        assertEquals("133.92", text(R.id.txtimporte));
        ((Spinner) view(R.id.spnmonto)).setSelection(1);
        waitFor(() -> view(R.id.txtimporte).isEnabled());
        ((EditText) view(R.id.txtimporte)).setText("5");
        ((Spinner) view(R.id.spnmonto)).setSelection(0);
        // Going back to option 0 disables the box again and replaces the typed 5 with the balance
        // 133.92.
        waitFor(() -> !view(R.id.txtimporte).isEnabled());
        assertEquals("133.92", text(R.id.txtimporte));
    }

    /** Waits until the search list shows just this name, then taps it. */
    static void pick(RecyclerView list, String name) {
        // The query must narrow the list to exactly one child, and that child must be a TextView
        // showing the name.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1
                && ((TextView) list.getChildAt(0)).getText().toString().equals(name));
        list.getChildAt(0).performClick();
    }

    @Test
    public void officeUserPicksUnitDriverAndPeriodThenPays() throws Exception {
        main = launchAs("oficina");
        SearchView unit = view(R.id.txtunidad), driver = view(R.id.txtconductor);
        RecyclerView units = view(R.id.lstunid), drivers = view(R.id.lstconduc);
        // Both adapters must exist before a query is typed, or there is no list to filter.
        waitFor(() -> units.getAdapter() != null && drivers.getAdapter() != null);

        unit.setQuery("def", false);
        pick(units, "DEF-456");
        // Picking a unit fills its driver; picking a driver next fills that driver's unit, ABC-123
        // for Juan Pérez.
        waitFor(() -> text(R.id.txtconductor).length() > 0);
        assertEquals("DEF-456", text(R.id.txtunidad));
        assertEquals("Mar\u00eda L\u00f3pez", text(R.id.txtconductor));

        driver.setQuery("juan", false);
        pick(drivers, "Juan P\u00e9rez");
        waitFor(() -> text(R.id.txtunidad).equals("ABC-123"));

        long now = SystemClock.uptimeMillis();
        // A touch-down event, not a click, is sent to open the DatePickerDialog.
        view(R.id.txtperiodo).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 11 is December and the field reads 2026-12-14.
        picker.updateDate(2026, 11, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.id.txtperiodo).equals("2026-12-14"));

        ((Spinner) view(R.id.spnmonto)).setSelection(1);
        waitFor(() -> view(R.id.txtimporte).isEnabled());
        ((EditText) view(R.id.txtimporte)).setText("120");
        ((EditText) view(R.id.txtcodyape)).setText("Y-102");
        payAndConfirm();
        // Juan Pérez's unit ABC-123 is stored with code 1, as in the driver test.
        assertEquals("1", row("abono", 0).get("CodUnidad"));
        // The 120 is split over open receipts: index 1 is expected to reach its full 150.00 and
        // index 2 to hold the remaining 20.00.
        assertEquals("150.00", row("recibo", 1).get("MontoPagado"));
        assertEquals("20.00", row("recibo", 2).get("MontoPagado"));
    }

    @Test
    public void emptyFieldsAreNamedInScreenOrder() throws Exception {
        main = launchAs("oficina");
        // Each step holds the expected toast, the field's id name and a value to type, in the
        // order the screen checks them.
        String[][] steps = {{"Debe insertar el conductor", "txtconductor", "Juan"}, {"Debe insertar la unidad", "txtunidad", "ABC-123"},
                {"Debe insertar el periodo", "txtperiodo", "2026-12-14"}, {"Debe insertar el importe", "txtimporte", "10"},
                {"Debe insertar el codigo de yape", "txtcodyape", "Y-103"}};
        ((EditText) view(R.id.txtimporte)).setText("");
        // Each click reports only the first empty field, so filling one field per pass moves the
        // message on to the next.
        for (String[] step : steps) {
            view(R.id.btnguardarpago).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            // getIdentifier turns the id name from the step into the numeric R id at run time.
            View box = view(main.getResources().getIdentifier(step[1], "id", main.getPackageName()));
            if (box instanceof SearchView) ((SearchView) box).setQuery(step[2], false);
            else ((EditText) box).setText(step[2]);
        }
        view(R.id.btnguardarpago).performClick();
        // Once all five fields are filled, the click opens the confirmation dialog instead of
        // showing a toast.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
