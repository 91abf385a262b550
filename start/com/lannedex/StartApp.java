package com.lannedex;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannedex.pagosrdt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiStub;

/**
 * The app's start: starts the web-API stand-in, points ClsGlobalData.URLBASE at it and starts
 * SplashActivity in Robolectric as on a phone, then prints the activity and fragment it reached
 * and the texts that screen shows. Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiStub stub = Harness.startStub();
        System.out.println("api.php stand-in at " + stub.url());
        Activity screen = Harness.launch("equipo-nuevo");
        long settle = System.currentTimeMillis() + 2000;
        Harness.waitFor(() -> System.currentTimeMillis() > settle);
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment);
        System.out.println("Activity: " + screen.getClass().getSimpleName());
        System.out.println("Fragment: " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
        System.out.print(Harness.texts(screen.getWindow().getDecorView()));
        stub.stop();
    }
}
