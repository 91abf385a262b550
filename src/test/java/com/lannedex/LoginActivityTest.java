/*
 * Checks LoginActivity's registration of a phone by DNI against the stub server. Each test
 * launches the app with a device id through Harness and types a document number. A successful
 * request disables the form and saves a pending local user; a refused request, or one from a phone
 * with no device id, shows a message and saves nothing.
 */
package com.lannedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.alteria.Usuario;
import com.lannedex.pagosrdt.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Harness {
    @Test
    public void driverRegistersThisPhoneByDni() throws Exception {
        // This device id belongs to no seed user, so the app opens the login screen.
        LoginActivity login = launch("equipo-nuevo");
        ((EditText) login.findViewById(R.id.edtdoc)).setText("40456789");
        login.findViewById(R.id.btnlogin2).performClick();
        TextView info = login.findViewById(R.id.txtinfo);
        // The info text stays empty until the server's answer is handled, so its first text marks
        // the reply.
        waitFor(() -> info.getText().length() > 0);

        assertEquals("Pendiente aprobacion", info.getText().toString());
        assertFalse(login.findViewById(R.id.edtdoc).isEnabled());
        assertFalse(login.findViewById(R.id.btnlogin2).isEnabled());
        // The new local user keeps the DNI as its name, with AccesoApp "2", the pending state
        // shown above.
        HashMap<String, String> saved = new Usuario(RuntimeEnvironment.getApplication()).Listar().get(0);
        assertEquals("40456789", saved.get("Usuario"));
        assertEquals("2", saved.get("AccesoApp"));
        // The registration is expected as row index 7, the eighth, of the stub's usuario table,
        // carrying this phone's device id.
        assertEquals("equipo-nuevo", stub.tables.get("usuario").get(7).get("Dispositivo"));
    }

    @Test
    public void registrationThatTheServerRefuses() throws Exception {
        LoginActivity login = launch("equipo-nuevo");
        EditText dni = login.findViewById(R.id.edtdoc);
        TextView info = login.findViewById(R.id.txtinfo);
        login.findViewById(R.id.btnlogin2).performClick();
        // No wait is needed here: an empty document is refused before any request is sent.
        assertEquals("No ha ingresado su documento", ShadowToast.getTextOfLatestToast());

        // a driver already registered on another phone
        dni.setText("40123456");
        login.findViewById(R.id.btnlogin2).performClick();
        waitFor(() -> info.getText().length() > 0);
        assertEquals("Este documento no esta asociado a un conductor o ya se encuentra registrado en otro dispositivo", info.getText().toString());

        // a phone that gives no device id
        LoginActivity noDevice = launch("");
        ((EditText) noDevice.findViewById(R.id.edtdoc)).setText("40456789");
        // With an empty device id the request fails and only the error toast appears.
        noDevice.findViewById(R.id.btnlogin2).performClick();
        waitFor(() -> "error al enviar la solicitud de registro".equals(ShadowToast.getTextOfLatestToast()));
        // A failed registration must leave no local user behind.
        assertEquals(0, new Usuario(RuntimeEnvironment.getApplication()).Listar().size());
    }
}
