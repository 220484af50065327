/*
 * Runs once to boot the whole app against a stub backend and dump the visible text of its first
 * screen to standard output. The order matters: backend up, URLs set, permissions granted,
 * activity started, looper drained, tree printed, backend stopped.
 */
package co.zalnonia.mensajerosapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): Robolectric is the phone. It starts the stub backend, points the
 * app at it, grants location as a user would, launches MainActivity as the launcher does and
 * prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the backend pick a free port; url() then reports where it listens, and
        // DEFAULT_SEED is the same data the tests load.
        StubBackend backend = new StubBackend(0, StubBackend.DEFAULT_SEED);
        // Set before the activity is built, so the app's clients see the stub's address.
        System.setProperty("mensajeros.api.url", backend.url());
        System.setProperty("mensajeros.api.v2.url", backend.url());
        System.setProperty("mensajeros.web.url", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued main-looper work so that first-screen setup finishes before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Stub backend at " + backend.url() + "; the screen shows:");
        print(activity.getWindow().getDecorView());
        backend.stop();
    }

    private static void print(View view) {
        // Stops at any view not VISIBLE, skipping its whole subtree; an empty TextView prints its
        // hint in brackets, so a field with hint PIN shows as [PIN].
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
