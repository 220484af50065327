package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;

import backend.StubBackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Retrofit;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub backend on a free port, points the app at it and starts MainActivity as the
 * launcher does. The app's singletons outlive a test in Robolectric's sandbox, so they are reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubBackend backend;
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        backend = new StubBackend(0, StubBackend.DEFAULT_SEED);
        System.setProperty("mensajeros.api.url", backend.url());
        System.setProperty("mensajeros.api.v2.url", backend.url());
        System.setProperty("mensajeros.web.url", backend.url());
        reset("co.zalnonia.mensajerosapp.util.DataRepository", "mDataRepository");
        reset("co.zalnonia.mensajerosapp.util.FragmentsHolder", "mFragmentsHolder");
        reset("co.zalnonia.mensajerosapp.util.PermissionsManager", "mPermissionsManager");
        reset("co.zalnonia.mensajerosapp.services.client.RestServiceClient", "mRestServiceClient");
        reset("co.zalnonia.mensajerosapp.gps.LocationUtil", "locationUtil");
        reset("co.zalnonia.mensajerosapp.gps.LocationHelper", "mLocationHelper");
        reset("com.google.firebase.messaging.FirebaseMessaging", "instance");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Lets the app's calls still under way answer while their screen is there, so that no answer
     * lands in the next test.
     */
    @After
    public void stopBackend() throws Exception {
        Field field = RestServiceClient.class.getDeclaredField("retrofitClient");
        field.setAccessible(true);
        Retrofit retrofit = (Retrofit) field.get(RestServiceClient.getInstance());
        Dispatcher calls = retrofit.client().getDispatcher();
        waitFor(() -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The server no longer knows the session's token, so the app's next calls get 401. Returns that token. */
    protected String expireToken() {
        String token = RestServiceClient.getInstance().getToken();
        RestServiceClient.getInstance().setToken("vencido");
        return token;
    }

    protected void savePhone(String phone) {
        app.getSharedPreferences("Mensajero", Context.MODE_PRIVATE).edit().putString("ID", phone).commit();
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Starts the app and logs in through the PIN screen, ending on the first list. */
    protected MainActivity login(String phone, String pin) {
        start();
        type(R.id.txtPhoneNumber, phone);
        type(R.id.txtPin, pin);
        click(R.id.btnLogin);
        waitFor(() -> activity.findViewById(R.id.menu).getVisibility() == View.VISIBLE);
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper, where Retrofit answers, until the condition holds. The clock moves on
     * a little each round, for the libraries that wait on it.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected ListView list() {
        return view(R.id.listServices);
    }

    /** The row the list's adapter builds for a position. */
    protected View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    protected int position(String servicioId) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (((Servicio) list().getAdapter().getItem(i)).getId().equals(servicioId)) return i;
        }
        throw new AssertionError("no row for service " + servicioId);
    }

    /** Taps a service's row in the list shown. */
    protected void tap(String servicioId) {
        int position = position(servicioId);
        list().performItemClick(row(position), position, position);
        idle();
    }

    /** A service as the stub backend holds it. */
    protected JsonObject servicio(String id) {
        for (JsonElement e : backend.state().getAsJsonArray("servicios")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError("no service " + id);
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last. */
    protected void press(int which) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** Logs in as the type 1 courier and opens one of the services in the list shown. */
    protected void openService(String servicioId) {
        login("3001234567", "1234");
        if (!servicio(servicioId).get("estado_servicio_id").toString().equals("1")) {
            tap(servicioId);
        } else {
            click(R.id.btnServiciosPendientes);
            waitFor(() -> list().getAdapter() != null);
            tap(servicioId);
        }
    }

    protected boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.mainContent);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Taps a view as a user does, so only one that is shown. */
    protected void click(int id) {
        assertTrue("hidden " + app.getResources().getResourceEntryName(id), view(id).isShown());
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Texts of the snackbars shown so far. */
    protected List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
