/*
 * Hosts one fragment chosen by the accion extra of the launching intent and places it in the
 * R.id.fragment container. ultimoRcb shows UltReciboFragment and passes the content extra on as
 * datosUltRcb. The other three known values show InfoFragment with accion in its arguments, and
 * ultRcbAlDia also passes codUnidad.
 */
package com.lannedex;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lannedex.pagosrdt.R;
import com.velnora.InfoFragment;
import com.velnora.UltReciboFragment;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setCustomView(R.layout.actionbar_custom);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.amarillo)));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        String accion = getIntent().getStringExtra("accion");
        String datosUltRcb = getIntent().getStringExtra("content");
        String codUnidad = getIntent().getStringExtra("codUnidad");

        Fragment selectedFragment = null;
        Bundle bundle = new Bundle();

        // Matching is exact and case-sensitive. The three InfoFragment cases differ only in the
        // accion value passed and, for ultRcbAlDia, the added codUnidad.
        switch (accion) {
            case "ultimoRcb":
                selectedFragment = new UltReciboFragment();
                bundle.putString("datosUltRcb", datosUltRcb);
                selectedFragment.setArguments(bundle);
                break;
            case "ultRcbAlDia":
                selectedFragment = new InfoFragment();
                bundle.putString("accion", accion);
                bundle.putString("codUnidad", codUnidad);
                selectedFragment.setArguments(bundle);
                break;
            case "estadoUnd":
                selectedFragment = new InfoFragment();
                bundle.putString("accion", accion);
                selectedFragment.setArguments(bundle);
                break;
            case "errorUltimoRcb":
                selectedFragment = new InfoFragment();
                bundle.putString("accion", accion);
                selectedFragment.setArguments(bundle);
                break;
            default:
                break;
        }
        // Realizar la transacción para reemplazar el fragmento
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, selectedFragment)
                .commit();
    }

}
