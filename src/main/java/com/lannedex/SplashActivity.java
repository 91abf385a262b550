/*
 * Decides the first screen at app start. It reads the locally stored user and validates that
 * session with the remote "usuarios.valusu" query, sending the device's ANDROID_ID, then opens
 * LoginActivity or MainActivity. When the session is valid and the unit is not in state "2", a
 * second query, "recibos.ultrcbpend", fetches the latest pending receipt, and its result picks the
 * "accion" extra that MainActivity receives. Each handled path ends by starting one activity and
 * calling finish, so the splash does not remain on the back stack.
 */
package com.lannedex;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnerel.ClsGlobalData;
import com.belreria.MultipartUtility2;
import com.lannedex.pagosrdt.R;
import com.alteria.Usuario;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Shared by onCreate and obtenerUltimoRecibo, so both requests go through one
     * MultipartUtility2 instance.
     */
    MultipartUtility2 multipartUtility2;
    /**
     * Holds the device's ANDROID_ID. It is sent with the validation request and passed to
     * LoginActivity as the "imei" extra.
     */
    String eqimei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getSupportActionBar().hide();
        multipartUtility2 = new MultipartUtility2();

        final Usuario usuloca = new Usuario(SplashActivity.this);
        // Only the first stored row is used. An empty list means there is no saved session, and
        // the code goes straight to login.
        ArrayList<HashMap<String, String>> list = usuloca.Listar();
        eqimei = Settings.Secure.getString(SplashActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(list.size()>0){

            // These globals are set before validation, so they hold the stored user even if the
            // server then rejects the session.
            ClsGlobalData.IDUSER = list.get(0).get("IdUsuario");
            ClsGlobalData.TIPUSER = list.get(0).get("TipUsuario");

            // Aqui se valida la sesion del usuario usando el password almacenado en la db local
            multipartUtility2.enviarSolicitud(ClsGlobalData.CONSULTAS, "usuarios.valusu", new String[]{list.get(0).get("Usuario"), list.get(0).get("Password"), eqimei}, null, "UTF-8", new MultipartUtility2.NetworkCallback()        {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    Intent intentMain = null;
                    // Any status other than "error" counts as a reply, and the decision then rests
                    // on the first item's Estado and estadoUnd fields.
                    if(!response.getString("status").equals("error")){
                        JSONArray jsonArray = response.getJSONArray("items");
                        // An empty items array means the stored credentials matched no user, so
                        // login opens with an empty estadoUsu.
                        if(jsonArray.length()>0){

                            JSONObject jsonResponse = jsonArray.getJSONObject(0);
                            String estado =  jsonResponse.getString("Estado");
                            String estadoUnidad =  jsonResponse.getString("estadoUnd");
                            String codigoUnidad =  jsonResponse.getString("CodUnidad");

                            // Unit state "2" takes priority over the user state. MainActivity gets
                            // accion "estadoUnd", which InfoFragment shows as a suspension for
                            // non-payment, and no receipt is fetched.
                            if(estadoUnidad.equals("2")){
                                intentMain = new Intent(SplashActivity.this, MainActivity.class);
                                intentMain.putExtra("accion", "estadoUnd");
                                intentMain.putExtra("content", "");
                                startActivity(intentMain);
                                finish();
                            }else{
                                // User state "1" continues to the receipt lookup, and "2" to "4"
                                // pass the state to LoginActivity. Any other value matches no
                                // case, so no activity is started and the splash stays open.
                                switch (estado) {
                                    case "1":
                                        // obtenerUltimoRecibo starts the next screen and finishes
                                        // this one itself.
                                        obtenerUltimoRecibo(codigoUnidad);
                                        break;
                                    case "2":
                                    case "3":
                                    case "4":
                                        Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                                        loginIntent.putExtra("estadoUsu", estado);
                                        loginIntent.putExtra("imei", eqimei);
                                        startActivity(loginIntent);
                                        finish();
                                        break;
                                }
                            }
                        }else{
                            Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                            loginIntent.putExtra("estadoUsu", "");
                            loginIntent.putExtra("imei", eqimei);
                            startActivity(loginIntent);
                            finish();
                        }
                    }else{
                        // A server error status and a connection failure (onError) both go to
                        // MainActivity with accion "errorUltimoRcb", not to login.
                        Log.d("CHECK","WS validar sesion error: "+response.getString("code"));
                        intentMain = new Intent(SplashActivity.this, MainActivity.class);
                        intentMain.putExtra("accion", "errorUltimoRcb");
                        startActivity(intentMain);
                        finish();
                    }
                }

                @Override
                public void onError(String error) {
                    Log.d("CHECK","WS validar sesion no se pudo conectar o retornar resultado:" + error);
                    final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("accion", "errorUltimoRcb");
                    startActivity(intent);
                    finish();
                }
            });
        }else{
            // With no stored user, the server is not contacted at all.
            Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
            loginIntent.putExtra("estadoUsu", "");
            loginIntent.putExtra("imei", eqimei);
            startActivity(loginIntent);
            finish();
        }

    }

    /**
     * Asks for the unit's latest pending receipt and opens MainActivity with one of three actions.
     * It sends "ultimoRcb" with the items array as JSON text in "content", "ultRcbAlDia" with the
     * unit code when the array is empty, or "errorUltimoRcb" on an error status or a connection
     * failure.
     */
    public void obtenerUltimoRecibo(final String codUnidad) {
        // Si todo esta bien se envia al intent para mostrar en MainActivity el contenido de la ultima cuota
        multipartUtility2.enviarSolicitud(ClsGlobalData.CONSULTAS, "recibos.ultrcbpend", new String[]{codUnidad}, null, "UTF-8", new MultipartUtility2.NetworkCallback()        {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                Intent intent = null;
                if (!response.getString("status").equals("error")) {

                    JSONArray jsonArray = response.getJSONArray("items");
                    if (jsonArray.length() > 0) {
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.putExtra("accion", "ultimoRcb");
                        // The array is turned back into a string because the extra carries it as
                        // text, so the receiving side has to parse it again.
                        intent.putExtra("content", response.getJSONArray("items").toString());
                    } else {
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.putExtra("accion", "ultRcbAlDia");
                        intent.putExtra("codUnidad",codUnidad);
                    }
                } else {
                    Log.d("CHECK", "WS obtener datos unidad error: " + response.getString("code"));
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("accion", "errorUltimoRcb");
                }
                // Shared by all three branches, since each of them assigns intent.
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String error) {
                Log.d("CHECK", "WS obtener datos unidad no se pudo conectar o retornar resultado:" + error);
                final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("accion", "errorUltimoRcb");
                startActivity(intent);
                finish();
            }
        });
    }

}
