/*
 * Lets the user pick pending receipts of a unit and register one payment for them. The "content"
 * argument, a receipt JSON array as text or an empty string, fills a RecyclerView through
 * RecyclerRecibosAdapter. That adapter also gets the amount field and exposes the total and the
 * selected receipt ids. A spinner switches the amount between that total and a typed value. The
 * save button checks the selection and the payment code, asks for confirmation, and sends
 * "abonos.regabonos2". On status "0" it clears the fragment back stack and shows InfoFragment with
 * "abonoRealizado".
 */
package com.velnora;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvara.RecyclerRecibosAdapter;
import com.dalnerel.ClsGlobalData;
import com.belreria.MultipartUtility2;
import com.lannedex.pagosrdt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutiRecibosFragment extends Fragment {

    /**
     * edtImporte holds the amount sent as montoPag, and edtCodYape2 holds the required payment
     * code.
     */
    EditText edtImporte, edtCodYape2;
    RecyclerView rcyRecibos;

    /**
     * lytMultiRcbInfo shows a message in place of lytMultiRcb, the receipt list and payment form,
     * whenever there is nothing to pay or the data can't be read.
     */
    LinearLayout lytMultiRcbInfo, lytMultiRcb;
    TextView txtMultiRcbInfo;

    /**
     * Created only in mostrarDatosRcb, when at least one receipt parses. The spinner and the save
     * button read the total and the id list from it.
     */
    RecyclerRecibosAdapter recyclerAdapter;
    MultipartUtility2 multipartUtility2;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_muti_recibos, container, false);

        final String codUnidad = getArguments().getString("codUnidad");
        final String content = getArguments().getString("content");

        rcyRecibos = view.findViewById(R.id.rcyRecibos);
        edtImporte = view.findViewById(R.id.edtImporte2);

        edtCodYape2 = view.findViewById(R.id.edtCodYape2);

        Button btnGuardarPago2 = view.findViewById(R.id.btnGuardarPago2);
        Spinner spnMonto2 = view.findViewById(R.id.spnMonto2);

        txtMultiRcbInfo = view.findViewById(R.id.txtMultiRcbInfo);
        lytMultiRcbInfo = view.findViewById(R.id.lytMultiRcbInfo);
        lytMultiRcb = view.findViewById(R.id.lytMultiRcb);

        // Disabled at the start, so the amount follows the "Total" option until "Otro monto" is
        // chosen.
        edtImporte.setEnabled(false);
        multipartUtility2 = new MultipartUtility2();

        // Position 0 is "Total" and position 1 is "Otro monto"; the listener below relies on this
        // order.
        String[] items = new String[]{"Total", "Otro monto"};
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spnMonto2.setAdapter(adapter);

        // "" is what InfoFragment sends when the server returned no items.
        if (content.equals("")) {
            txtMultiRcbInfo.setText("No tiene recibos pendientes");

            lytMultiRcbInfo.setVisibility(View.VISIBLE);
            lytMultiRcb.setVisibility(View.GONE);
        } else {
            mostrarDatosRcb(content);
        }

        spnMonto2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                // Choosing "Otro monto" only unlocks the field and keeps its current text. Any
                // other choice overwrites the field with the adapter's total and locks it again.
                if (i == 1) {
                    edtImporte.setEnabled(true);
                } else {
                    Log.d("CHECK", "recyclerAdapter.total " + recyclerAdapter.total);
                    edtImporte.setText(String.valueOf(recyclerAdapter.total));
                    edtImporte.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnGuardarPago2.setOnClickListener(e -> {

            // Selected ids are joined with commas, so ids 12 and 15 become "12,15". No selection
            // gives "", which the check below rejects.
            String codRecibos = TextUtils.join(",", recyclerAdapter.getarridlist());
            // The payment date is today in yyyy-MM-dd form, computed when the button is pressed.
            String fpago = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

            if (codRecibos.equals(""))
                Toast.makeText(getContext(), "No ha seleccionado ningun recibo", Toast.LENGTH_LONG).show();
            else if (edtCodYape2.getText().toString().equals(""))
                Toast.makeText(getContext(), "Debe insertar el codigo de yape", Toast.LENGTH_LONG).show();
            else {
                // The amount and the code are read again in the yes handler, so edits made while
                // the dialog is shown are sent. codRecibos and fpago stay as they were at click
                // time.
                new AlertDialog.Builder(getContext())
                        .setTitle("Registrar Abono")
                        .setMessage("\u00bfDesea registrar este abono?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            Log.d("CHECK", "enviando multi pago");
                            guardarPago(codUnidad, codRecibos, edtImporte.getText().toString(), fpago, edtCodYape2.getText().toString());
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        return view;
    }

    /**
     * Parses the JSON text into one map per receipt, with CodRecibo, Periodo, Importe and
     * MontoPagado, and binds the maps to the list. A missing key or malformed text raises
     * JSONException and shows the read-error message. An empty array shows the no-receipts
     * message. In both cases the message replaces the form.
     */
    public void mostrarDatosRcb(String resRecibos) {
        ArrayList<HashMap<String, String>> datoslst = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(resRecibos);
            if (jsonarray.length() > 0) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    map.put("CodRecibo", jsonobject.getString("CodRecibo"));
                    map.put("Periodo", jsonobject.getString("Periodo"));
                    map.put("Importe", jsonobject.getString("Importe"));
                    map.put("MontoPagado", jsonobject.getString("MontoPagado"));
                    datoslst.add(map);
                }

                rcyRecibos.setLayoutManager(new LinearLayoutManager(requireContext()));
                recyclerAdapter = new RecyclerRecibosAdapter(requireContext(), datoslst, edtImporte);
                rcyRecibos.setAdapter(recyclerAdapter);
                rcyRecibos.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
            } else {
                txtMultiRcbInfo.setText("No tiene recibos pendientes");

                lytMultiRcbInfo.setVisibility(View.VISIBLE);
                lytMultiRcb.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            txtMultiRcbInfo.setText("No se pudo obtener los recibos pendientes");

            lytMultiRcbInfo.setVisibility(View.VISIBLE);
            lytMultiRcb.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the unit, the comma-joined receipt ids, the amount text, the date and the code as
     * request parameters, in that order.
     */
    public void guardarPago(final String codUnidad, final String codRecibos, final String montoPag, final String fpago, final String codYape) {
        Log.d("CHECK", "unidad " + codUnidad + " recibos " + codRecibos + " importe " + montoPag + " fpago " + fpago + " codyape " + codYape);
        multipartUtility2.enviarSolicitud(ClsGlobalData.CONSULTAS, "abonos.regabonos2", new String[]{codUnidad, codRecibos, montoPag, fpago, codYape}, null, "UTF-8", new MultipartUtility2.NetworkCallback()        {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (getActivity() == null) return; // la pantalla ya se cerro
                if (!response.getString("status").equals("error")) {
                    // Only status "0" counts as saved. Any other non-error status leaves the form
                    // as it is, with no message.
                    if (response.getString("status").equals("0")) {
                        // IR A INFO FRAGMENT
                        final FragmentManager fragmentManager =  getActivity().getSupportFragmentManager();
                        // Popping with null and POP_BACK_STACK_INCLUSIVE removes every entry,
                        // including the one InfoFragment added for this screen, so Back after a
                        // payment does not reopen the form.
                        if (fragmentManager.getBackStackEntryCount() > 0) fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        final InfoFragment infoFragment = new InfoFragment();
                        final Bundle bundle = new Bundle();
                        bundle.putString("accion", "abonoRealizado");
                        bundle.putString("codUnidad", codUnidad);
                        infoFragment.setArguments(bundle);

                        final FragmentTransaction trans = fragmentManager.beginTransaction();
                        trans.replace(R.id.fragment, infoFragment);
                        // Not added to the back stack, so InfoFragment becomes the base screen
                        // again.
                        trans.commit();
                    }
                } else {
                    // Like InfoFragment, an error status is only logged and the user gets no
                    // message.
                    Log.d("CHECK", "WS registrar abono error: " + response.getString("code"));
                }
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null) Toast.makeText(getActivity(), "No se pudo registrar el abono", Toast.LENGTH_LONG).show();
            }
        });
    }

}
