package com.lannedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannedex.pagosrdt.R;
import com.velnora.InfoFragment;
import com.velnora.UltReciboFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        Harness.startStub();
    }

    @After
    public void tearDown() {
        Harness.stub.stop();
    }

    @Test
    public void firstStartWithNoSavedUserOpensLogin() throws Exception {
        LoginActivity login = Harness.launch("equipo-nuevo");
        assertEquals("", login.getIntent().getStringExtra("estadoUsu"));
        assertEquals("equipo-nuevo", login.getIntent().getStringExtra("imei"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnlogin2).getVisibility());
    }

    @Test
    public void sessionCheckOpensLoginForEachStateThatIsNotActive() throws Exception {
        String[][] cases = {{"pendiente", "Pendiente aprobacion"}, {"rechazado", "Solicitud Rechazada, intente nuevamente"},
                {"inactivo", "Usuario Inactivo, intente nuevamente"}};
        for (String[] c : cases) {
            new com.alteria.Usuario(RuntimeEnvironment.getApplication()).TruncarDatos();
            LoginActivity login = Harness.launchAs(c[0]);
            assertEquals(c[1], ((TextView) login.findViewById(R.id.txtinfo)).getText().toString());
            assertEquals(c[0].equals("pendiente") ? View.GONE : View.VISIBLE, login.findViewById(R.id.btnlogin2).getVisibility());
        }
        // a password that the server no longer takes: a plain login screen
        Harness.stub.tables.get("usuario").forEach(u -> u.put("Contrasenia", "cambiada"));
        LoginActivity login = Harness.launchAs("jperez");
        assertEquals("", login.getIntent().getStringExtra("estadoUsu"));
        assertEquals("", ((TextView) login.findViewById(R.id.txtinfo)).getText().toString());
    }

    @Test
    public void suspendedUnitOpensItsMessage() throws Exception {
        assertEquals("Su usuario se encuentra suspendido por falta de pago", message(Harness.launchAs("cruiz")));
    }

    @Test
    public void lastPendingReceiptOpensTheReceiptScreen() throws Exception {
        MainActivity main = Harness.launchAs("jperez");
        assertEquals("ultimoRcb", main.getIntent().getStringExtra("accion"));
        assertTrue(fragment(main) instanceof UltReciboFragment);
    }

    @Test
    public void noPendingReceiptOrNoAnswerOpensInfo() throws Exception {
        MainActivity main = Harness.launchAs("mlopez");
        assertEquals("El recibo de esta semana esta al dia", message(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnMultiRecibos2).getVisibility());

        Harness.stub.tables.get("unidad").removeIf(u -> u.get("CodUnidad").equals("2"));
        assertEquals("No se pudo obtener los datos del recibo de la semana actual", message(Harness.launch("equipo-3")));
    }

    @Test
    public void serverGoneAfterTheSessionCheckOpensInfo() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, Harness.saveUser("jperez"));
        synchronized (Harness.stub) { // the stand-in answers the session check once the screen is up
            Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5);
        Harness.stub.stop();
        assertEquals("No se pudo obtener los datos del recibo de la semana actual", message(Harness.next()));
    }

    static Fragment fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static String message(MainActivity main) {
        assertTrue(fragment(main) instanceof InfoFragment);
        return ((TextView) main.findViewById(R.id.txtMsg)).getText().toString();
    }
}
