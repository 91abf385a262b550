/*
 * Shows the device registration screen. The status passed in the launching intent decides whether
 * the document form is offered. The button sends the entered document together with the device's
 * brand, model and imei. The registration request, and a follow-up lookup by the same document
 * when the registration reports one row, run in sequence through one MultipartUtility2. Its
 * callbacks run on the main thread, so they update views directly. A successful lookup stores the
 * returned user in ClsGlobalData and through Usuario, then locks the form.
 */
package com.lannedex;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnerel.ClsGlobalData;
import com.belreria.MultipartUtility2;
import com.lannedex.pagosrdt.R;
import com.alteria.Usuario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    MultipartUtility2 multipartUtility2;
    String eqimei = "";
    String eqmarca = "";
    String eqmodelo = "";
    boolean usuNuevo = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setCustomView(R.layout.actionbar_custom);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.amarillo)));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        EditText edtdoc = findViewById(R.id.edtdoc);
        TextView txtinfo = findViewById(R.id.txtinfo);
        Button btnlogin = findViewById(R.id.btnlogin2);
        TextView txtlogindoc = findViewById(R.id.txtlogindoc);
        LinearLayout lytdoc = findViewById(R.id.lytdoc);
        eqimei = getIntent().getStringExtra("imei");
        String estadoUsu = getIntent().getStringExtra("estadoUsu");
        multipartUtility2 = new MultipartUtility2();

        eqmarca = Build.BRAND;
        eqmodelo = Build.MODEL;

        // Status 2 hides the prompt, the field and the button, so no request can be sent. Statuses
        // 3 and 4 keep the form usable and only change the message. Any other value leaves the
        // layout unchanged.
        if(estadoUsu.equals("2")) {
            txtlogindoc.setVisibility(View.GONE);
            lytdoc.setVisibility(View.GONE);
            btnlogin.setVisibility(View.GONE);
            txtinfo.setText("Pendiente aprobacion");
        }else if(estadoUsu.equals("3")){
            usuNuevo = false;
            txtinfo.setText("Solicitud Rechazada, intente nuevamente");
        }
        else if(estadoUsu.equals("4")){
            usuNuevo = false;
            txtinfo.setText("Usuario Inactivo, intente nuevamente");
        }

        btnlogin.setOnClickListener(v -> {
            String dni = edtdoc.getText().toString();

            // No other check is made on the document before sending.
            if(dni.equals(""))
            {
                Toast.makeText(this, "No ha ingresado su documento", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Fields go out as method=usuarios.regusuario2 and val1 to val4 = document, brand,
                // model and imei, in that order.
                multipartUtility2.enviarSolicitud(ClsGlobalData.CONSULTAS, "usuarios.regusuario2", new String[]{dni, eqmarca, eqmodelo, eqimei}, null, "UTF-8", new MultipartUtility2.NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws JSONException {
                        String status="";

                        // getString throws if status is missing; MultipartUtility2 then only
                        // prints the JSONException, so the screen shows nothing.
                        status = jsonObject.getString("status");
                        if(status.equals("error")) {
                            Toast.makeText(LoginActivity.this, "error al enviar la solicitud de registro", Toast.LENGTH_LONG).show();
                        }
                        else {
                            String rows = jsonObject.getString("rows");
                            // rows is compared as text: only exactly 1 continues to the lookup,
                            // and any other value, such as 0, shows the not-associated message.
                            if(rows.equals("1")) {
                                // Queued on the same single-thread executor, so it runs after the
                                // registration task has finished.
                                multipartUtility2.enviarSolicitud(ClsGlobalData.CONSULTAS, "usuarios.lstusuxcond", new String[]{dni}, null, "UTF-8", new MultipartUtility2.NetworkCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) throws JSONException {
                                        String status = "";
                                        status = jsonObject.getString("status");
                                        if (status.equals("error")) {
                                            Log.d("CHECK", "WS obtener datos usu error: "+ jsonObject.getString("code"));
                                        } else {
                                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                                            if (jsonArray.length()>0) {
                                                // Only the first matching item is used.
                                                JSONObject jsonObj = jsonArray.getJSONObject(0);
                                                ClsGlobalData.IDUSER = jsonObj.getString("CodUsuario");
                                                ClsGlobalData.TIPUSER = jsonObj.getString("Usuario");
                                                Usuario usuloca = new Usuario(LoginActivity.this);
                                                usuloca.IdUsuario = jsonObj.getString("CodUsuario");
                                                usuloca.Usuario = jsonObj.getString("Usuario");
                                                usuloca.Password = jsonObj.getString("Contrasenia");
                                                usuloca.TipUsuario = jsonObj.getString("CodTipUsuario");
                                                usuloca.AccesoApp = jsonObj.getString("Estado");
                                                // Grabar is called after all five fields have been
                                                // copied from the item.
                                                usuloca.Grabar();
                                                // Disabling the field and the button stops a second
                                                // submission and leaves the same message as the
                                                // status 2 screen.
                                                edtdoc.setEnabled(false);
                                                btnlogin.setEnabled(false);
                                                txtinfo.setText("Pendiente aprobacion");
                                            } else {
                                                txtinfo.setText("No existe conductor asociado al DNI ingresado");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        // Lookup failures are only logged; the screen shows no
                                        // message.
                                        Log.d("CHECK", "WS obtener datos usu no se pudo conectar o retornar resultado: "+ errorMessage);
                                    }
                                });
                            }
                            else{
                                txtinfo.setText("Este documento no esta asociado a un conductor o ya se encuentra registrado en otro dispositivo");
                            }
                        }
                    }
                    @Override
                    public void onError(String errorMessage) {
                        // Connection, status and parse failures of the registration end here and
                        // show the same toast as a status of error.
                        Log.d("CHECK", "WS solicitar registro no se pudo conectar o retornar resultado: "+ errorMessage);
                        Toast.makeText(LoginActivity.this, "error al enviar la solicitud de registro", Toast.LENGTH_LONG).show();
                    }
                });
            }

        });
    }
}
