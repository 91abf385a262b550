/*
 * Checks RegisterActivity: fill opens a fresh screen, types user, password and confirmation, and
 * presses register. A new user is added to the stub's usuario table and the screen closes. A
 * mismatched confirmation, a taken name or a stopped server each end in their own toast.
 */
package com.lannedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lannedex.pagosrdt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends Harness {
    static RegisterActivity fill(String user, String pass, String pass2) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtuser)).setText(user);
        ((EditText) screen.findViewById(R.id.txtpaswd)).setText(pass);
        ((EditText) screen.findViewById(R.id.txtpaswd2)).setText(pass2);
        screen.findViewById(R.id.btnregistrar).performClick();
        return screen;
    }

    @Test
    public void registersNewUserAndCloses() {
        RegisterActivity screen = fill("rtorres", "secreta", "secreta");
        // The screen finishes once the server's answer is handled, so this waits for the reply as
        // well.
        waitFor(screen::isFinishing);
        assertEquals("Usuario Registrado", ShadowToast.getTextOfLatestToast());
        assertTrue(stub.tables.get("usuario").stream()
                .anyMatch(u -> u.get("Usuario").equals("rtorres") && u.get("Contrasenia").equals("secreta")));
    }

    @Test
    public void registrationRefused() {
        fill("rtorres", "secreta", "otra");
        // The mismatch is caught before any request, so the toast is already there right after the
        // click.
        assertEquals("Las contrase\u00f1as no coinciden", ShadowToast.getTextOfLatestToast());

        RegisterActivity taken = fill("jperez", "x", "x");
        // A taken name also closes the screen; only the toast tells it apart from a success.
        waitFor(taken::isFinishing);
        assertEquals("Estu usuario ya esta registrado", ShadowToast.getTextOfLatestToast());

        // With the stub stopped the request cannot connect, so only the failure toast can end the
        // wait.
        stub.stop();
        fill("rtorres", "secreta", "secreta");
        waitFor(() -> "No se pudo registrar".equals(ShadowToast.getTextOfLatestToast()));
    }
}
