/*
 * Shows a status message chosen by the "accion" argument. Its button fetches the unit's pending
 * receipts with the "recibos.rcbpend" query and swaps in MutiRecibosFragment with them. It expects
 * the arguments "accion" and "codUnidad". The "content" it hands on is either the items array as
 * JSON text or an empty string when there are no items.
 */
package com.velnora;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalnerel.ClsGlobalData;
import com.belreria.MultipartUtility2;
import com.lannedex.pagosrdt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment {

    TextView txtMsg;
    MultipartUtility2 multipartUtility2;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        txtMsg = view.findViewById(R.id.txtMsg);
        Button btnMultiRecibos2 = view.findViewById(R.id.btnMultiRecibos2);

        multipartUtility2 = new MultipartUtility2();

        // Kept final for the click listener, so the receipts request uses the unit this screen was
        // opened for.
        final String codUnidad = getArguments().getString("codUnidad");
        String accion = getArguments().getString("accion");

        // "errorUltimoRcb" and "estadoUnd" also hide the receipts button, so only the up-to-date
        // and payment-done messages let the user list receipts. An unlisted value keeps the
        // layout's own text.
        switch (accion) {
            case "ultRcbAlDia":
                txtMsg.setText("El recibo de esta semana esta al dia");
                break;
            case "errorUltimoRcb":
                txtMsg.setText("No se pudo obtener los datos del recibo de la semana actual");
                btnMultiRecibos2.setVisibility(View.GONE);
                break;
            case "estadoUnd":
                txtMsg.setText("Su usuario se encuentra suspendido por falta de pago");
                btnMultiRecibos2.setVisibility(View.GONE);
                break;
            case "abonoRealizado":
                txtMsg.setText("Abono realizado con \u00e9xito");
                break;
        }

        btnMultiRecibos2.setOnClickListener(v-> {
            // LLAMAR A LA API LISTAR RECIBOS
            listarRecibos(codUnidad);
        });

        return view;
    }

    public void listarRecibos(final String codUnidad) {

        multipartUtility2.enviarSolicitud(ClsGlobalData.CONSULTAS, "recibos.rcbpend", new String[]{codUnidad}, null, "UTF-8", new MultipartUtility2.NetworkCallback()        {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (getActivity() == null) return; // la pantalla ya se cerro
                if (!response.getString("status").equals("error")) {
                    String mRcbInfo = "";
                    // An empty array leaves mRcbInfo as "", which MutiRecibosFragment reads as
                    // having no pending receipts.
                    if (response.getJSONArray("items").length() > 0)
                        mRcbInfo = response.getJSONArray("items").toString();

                    final MutiRecibosFragment mutiRecibosFragment = new MutiRecibosFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putString("content", mRcbInfo);
                    bundle.putString("codUnidad", codUnidad);
                    mutiRecibosFragment.setArguments(bundle);

                    FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                    trans.replace(R.id.fragment,mutiRecibosFragment);
                    // Added to the back stack so Back returns to this message screen; guardarPago
                    // later clears this entry.
                    trans.addToBackStack(null);
                    trans.commit();

                } else {
                    // An error status is only logged and the user sees nothing, unlike a
                    // connection failure, which shows a toast.
                    Log.d("CHECK", "WS obtener datos recibos error: " + response.getString("code"));
                }
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null) Toast.makeText(getActivity(), "No se pudo obtener los recibos pendientes", Toast.LENGTH_LONG).show();
            }
        });
    }

}
