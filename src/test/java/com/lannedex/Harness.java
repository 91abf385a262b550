package com.lannedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.alteria.Usuario;
import com.dalnerel.ClsGlobalData;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiStub;

/** Shared steps of the tests and the app's start: a fresh stand-in for each, and the screens run as on a phone. */
public abstract class Harness {
    public static ApiStub stub;

    @Before
    public void setUpStub() throws IOException {
        startStub();
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Starts a stand-in with the seed's state and points the app at it, with no session yet. */
    public static ApiStub startStub() throws IOException {
        stub = ApiStub.start(0, "stubs/seed.txt");
        ClsGlobalData.URLBASE = stub.url();
        ClsGlobalData.IDUSER = "";
        ClsGlobalData.TIPUSER = "";
        return stub;
    }

    /** Runs the main looper, letting time pass, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the screen never got there");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that the app starts, and opens it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws ClassNotFoundException {
        Intent[] intent = {null};
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Class<T> type = (Class<T>) Class.forName(intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Starts the app from its launcher on a phone with this device id, and opens the screen it goes to. */
    public static <T extends Activity> T launch(String device) throws ClassNotFoundException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next();
    }

    /** Launches the app on the phone of a seed user whose registration LoginActivity saved earlier. */
    public static <T extends Activity> T launchAs(String name) throws ClassNotFoundException {
        return launch(saveUser(name));
    }

    /** Saves a seed user as the phone's local user, as LoginActivity does, and gives its device id. */
    public static String saveUser(String name) {
        Map<String, String> row = stub.tables.get("usuario").stream().filter(r -> r.get("Usuario").equals(name)).findFirst().get();
        Usuario local = new Usuario(RuntimeEnvironment.getApplication());
        local.IdUsuario = row.get("CodUsuario");
        local.Usuario = name;
        local.Password = row.get("Contrasenia");
        local.TipUsuario = row.get("CodTipUsuario");
        local.AccesoApp = row.get("Estado");
        local.Grabar();
        return row.get("Dispositivo");
    }
}
