/*
 * With a phone number saved, starting the app shows the PIN login screen with that number filled
 * in. It also starts LocationForegroundService, which the test reads from Robolectric's record of
 * started services.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.zalnonia.mensajerosapp.fragments.FragmentLogin;
import co.zalnonia.mensajerosapp.gps.LocationForegroundService;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void startShowsPinScreenWithSavedPhoneAndStartsLocationService() {
        savePhone("3001234567");
        start();
        assertTrue(screen() instanceof FragmentLogin);
        assertEquals("3001234567", text(R.id.txtPhoneNumber));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationForegroundService.class.getName(), service.getComponent().getClassName());
    }
}
