package com.lannedex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannedex.pagosrdt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: starts the web-API stand-in, points ClsGlobalData.URLBASE at it and starts
 * SplashActivity in Robolectric as on a phone, then prints the activity and fragment it reached
 * and the texts that screen shows. Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Harness {
    @Test
    public void start() throws Exception {
        System.out.println("api.php stand-in at " + stub.url());
        Activity screen = launch("equipo-nuevo");
        long settle = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settle);
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment);
        System.out.println("Activity: " + screen.getClass().getSimpleName());
        System.out.println("Fragment: " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
        System.out.print(texts(screen.getWindow().getDecorView()));
    }

    /** The texts of the shown views, a box's hint in brackets where it is empty. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return text.getText().length() > 0 ? text.getText() + "\n" : text.getHint() != null ? "[" + text.getHint() + "]\n" : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
