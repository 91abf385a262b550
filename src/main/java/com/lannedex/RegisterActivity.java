/*
 * Registers a user name and password with the server after checking that the two password fields
 * match. Registrarusu sends method usuarios.regusuario with val1 set to the user and val2 to the
 * password through MultipartUtility on a new background thread. It then reads status and rows from
 * the reply and reports the outcome on the UI thread, closing the screen when the status is 0.
 */
package com.lannedex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnerel.ClsGlobalData;
import com.belreria.MultipartUtility;
import com.lannedex.pagosrdt.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    EditText user;
    EditText pass;
    EditText pass2;
    Button btnreg;
    String dni;
    ClsGlobalData GlobalData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        GlobalData = new ClsGlobalData();
        user = findViewById(R.id.txtuser);
        pass = findViewById(R.id.txtpaswd);
        pass2 = findViewById(R.id.txtpaswd2);
        btnreg = findViewById(R.id.btnregistrar);

        btnreg.setOnClickListener(v -> {
            // Exact text comparison, so two empty fields count as matching and are sent.
            if (pass.getText().toString().equals(pass2.getText().toString()))
            {
                Registrarusu("usuarios.regusuario", user.getText().toString(), pass.getText().toString());
            }
            else
            {
                Toast.makeText(this, "Las contrase\u00f1as no coinciden",Toast.LENGTH_LONG).show();
            }
        });

    }

    public void Registrarusu(String accion, String user, String pass){
        String URL = ClsGlobalData.URLBASE + ClsGlobalData.CONSULTAS;

        // Usamos ExecutorService para hilos de fondo
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The holders let the background lambda set values that the UI lambda reads later. Both
        // start empty, so a failed request or a null reply leads to the No se pudo registrar
        // branch.
        final AtomicReference<String> status = new AtomicReference<>("");
        final AtomicReference<String> rows = new AtomicReference<>("");

        // Ejecutar tarea en segundo plano
        executor.execute(() -> {
            try {
                MultipartUtility multipart = new MultipartUtility(URL, "UTF-8");
                multipart.addFormField("method", accion);
                multipart.addFormField("val1", user);
                multipart.addFormField("val2", pass);
                // A null reply leaves both values empty.
                JSONObject response = multipart.finish();
                if (response != null) {
                    status.set(response.getString("status"));
                    rows.set(response.getString("rows"));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // Actualizar la UI en el hilo principal
            runOnUiThread(() -> {
                Log.d("CHECK", "resultado:"+status.get());

                // Status 0 is the accepted case. Within it, rows 0 shows the already-registered
                // message and any other rows value shows Usuario Registrado.
                if(status.get().equals("0"))
                {
                    if(rows.get().equals("0")) {
                        Toast.makeText(RegisterActivity.this, "Estu usuario ya esta registrado", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(RegisterActivity.this, "Usuario Registrado", Toast.LENGTH_LONG).show();
                    }
                    // The activity closes 300 ms after the toast is shown.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        finish();
                    }, 300);
                }
                else
                {
                    Toast.makeText(RegisterActivity.this, "No se pudo registrar", Toast.LENGTH_LONG).show();
                }
            });
        });
        // shutdown lets the queued task finish and then lets its thread end; each call creates its
        // own executor.
        executor.shutdown();
    }

}
