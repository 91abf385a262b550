/*
 * Checks where SplashActivity sends the app after its session check against the stub server. The
 * outcome depends on the phone's saved local user, that user's state in the seed and the state of
 * the unit's receipts. Login opens for no user, a non-active state or a password the server
 * rejects. MainActivity opens with the receipt screen or an info message otherwise. The last test
 * stops the server partway through the start to reach the error path.
 */
package com.lannedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannedex.pagosrdt.R;
import com.velnora.InfoFragment;
import com.velnora.UltReciboFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends Harness {
    @Test
    public void firstStartWithNoSavedUserOpensLogin() throws Exception {
        // With no local user the login screen gets an empty state and this phone's device id as
        // "imei".
        LoginActivity login = launch("equipo-nuevo");
        assertEquals("", login.getIntent().getStringExtra("estadoUsu"));
        assertEquals("equipo-nuevo", login.getIntent().getStringExtra("imei"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnlogin2).getVisibility());
    }

    @Test
    public void sessionCheckOpensLoginForEachStateThatIsNotActive() throws Exception {
        // Each pair is a seed user name and the text the login screen must show for its state.
        String[][] cases = {{"pendiente", "Pendiente aprobacion"}, {"rechazado", "Solicitud Rechazada, intente nuevamente"},
                {"inactivo", "Usuario Inactivo, intente nuevamente"}};
        for (String[] c : cases) {
            // launchAs saves another local user, so the previous one is cleared before each case.
            new com.alteria.Usuario(RuntimeEnvironment.getApplication()).TruncarDatos();
            LoginActivity login = launchAs(c[0]);
            assertEquals(c[1], ((TextView) login.findViewById(R.id.txtinfo)).getText().toString());
            // Only a pending request hides the register button; rejected and inactive users may
            // try again.
            assertEquals(c[0].equals("pendiente") ? View.GONE : View.VISIBLE, login.findViewById(R.id.btnlogin2).getVisibility());
        }
        // a password that the server no longer takes: a plain login screen
        new com.alteria.Usuario(RuntimeEnvironment.getApplication()).TruncarDatos();
        String device = saveUser("jperez");
        // Changing every password on the server side makes the saved one fail the session check.
        stub.tables.get("usuario").forEach(u -> u.put("Contrasenia", "cambiada"));
        LoginActivity login = launch(device);
        assertEquals("", login.getIntent().getStringExtra("estadoUsu"));
        assertEquals("", ((TextView) login.findViewById(R.id.txtinfo)).getText().toString());
    }

    @Test
    public void suspendedUnitOpensItsMessage() throws Exception {
        assertEquals("Su usuario se encuentra suspendido por falta de pago", message(launchAs("cruiz")));
    }

    @Test
    public void lastPendingReceiptOpensTheReceiptScreen() throws Exception {
        MainActivity main = launchAs("jperez");
        assertEquals("ultimoRcb", main.getIntent().getStringExtra("accion"));
        assertTrue(fragment(main) instanceof UltReciboFragment);
    }

    @Test
    public void noPendingReceiptOrAnErrorOpensInfo() throws Exception {
        MainActivity main = launchAs("mlopez");
        assertEquals("El recibo de esta semana esta al dia", message(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnMultiRecibos2).getVisibility());

        // Without unit 2 on the server, the receipt lookup for device equipo-3 fails and the info
        // screen shows the error.
        stub.tables.get("unidad").removeIf(u -> u.get("CodUnidad").equals("2"));
        assertEquals("No se pudo obtener los datos del recibo de la semana actual", message(launch("equipo-3")));
    }

    @Test
    public void serverGoneAtTheSessionCheckOrAfterItOpensInfo() throws Exception {
        String device = saveUser("jperez");
        // With the server stopped the session check itself fails, and the app still opens the info
        // screen with the receipt error.
        stub.stop();
        assertEquals("No se pudo obtener los datos del recibo de la semana actual", message(launch(device)));

        startStub();
        synchronized (stub) { // the stand-in answers the session check once the screen is up
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Idling runs the splash's start, so its session check is sent, while holding the stub
            // keeps the answer back until the block ends.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Polls at most 2000 times 5 ms until the main looper has work again, which means the
        // session answer has been posted.
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5);
        // Stopping the stub now makes the request that follows the session check fail.
        stub.stop();
        assertEquals("No se pudo obtener los datos del recibo de la semana actual", message(next()));
    }

    static Fragment fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Fails the test unless the info fragment is shown, then gives its message text.
     */
    static String message(MainActivity main) {
        assertTrue(fragment(main) instanceof InfoFragment);
        return ((TextView) main.findViewById(R.id.txtMsg)).getText().toString();
    }
}
