/*
 * Starts a fresh StubBackend from the default seed before each test and checks its login and sync
 * replies through real HTTP requests, parsing each reply as a JSON object. call() sends a body
 * only when one is given and reads the error stream on failing statuses, so refused requests can
 * be asserted like accepted ones.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.StubBackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The backend replacement's login and sync rules, over HTTP. */
public class StubBackendTest {

    private StubBackend backend;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port; url() reports the port that was actually bound.
        backend = new StubBackend(0, StubBackend.DEFAULT_SEED);
    }

    @After
    public void stop() {
        // A new server is built per test, so state changed by one test, such as issued tokens,
        // never reaches the next one.
        backend.stop();
    }

    private JsonObject call(String path, String token, String body) throws IOException {
        // url() ends in a slash, so the paths passed here have no leading one.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        // The token is sent bare, with no scheme prefix, since the backend compares the header to
        // the stored token exactly.
        if (token != null) connection.setRequestProperty("Authorization", token);
        if (body != null) {
            // Asking for output makes HttpURLConnection send a POST; calls without a body stay
            // GET.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for statuses of 400 and above, such as the 401 for a bad token, so
        // the error stream is read in that case.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * The ids are kept in reply order, so the assertions check order as well as membership.
     */
    private static List<String> ids(JsonObject sync, String list) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : sync.getAsJsonArray(list)) ids.add(e.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    @Test
    public void loginChecksPhoneAndPin() throws IOException {
        JsonObject wrong = call("api/v1/mensajeros/login", null, "{\"phone\":\"3001234567\",\"pin\":\"0000\"}");
        assertTrue(wrong.get("error").getAsBoolean());
        JsonObject right = call("api/v1/mensajeros/login", null, "{\"phone\":\"3001234567\",\"pin\":\"1234\"}");
        assertEquals(1, right.getAsJsonObject("response").get("id").getAsInt());
        assertTrue(right.getAsJsonObject("response").has("token"));
        // The reply copies the courier record, but the PIN is removed from it.
        assertFalse(right.getAsJsonObject("response").has("pin"));
    }

    @Test
    public void syncNeedsTheTokenAndSplitsServicesByStateAndCourier() throws IOException {
        assertTrue(call("api/v1/mensajeros/sync/1", "forged", null).get("error").getAsBoolean());
        String token = call("api/v1/mensajeros/login", null, "{\"phone\":\"3001234567\",\"pin\":\"1234\"}")
                .getAsJsonObject("response").get("token").getAsString();
        // A valid token for courier 1 cannot sync courier 2.
        assertTrue(call("api/v1/mensajeros/sync/2", token, null).get("error").getAsBoolean());
        JsonObject sync = call("api/v1/mensajeros/sync/1", token, null).getAsJsonObject("response");
        // Pending holds every state-1 service regardless of courier; active and history hold only
        // this courier's services, with states 5 and 13 going to history.
        assertEquals(Arrays.asList("101", "108", "202", "203"), ids(sync, "pendientes"));
        assertEquals(Arrays.asList("102", "103", "104", "105", "109"), ids(sync, "activos"));
        assertEquals(Arrays.asList("106", "107"), ids(sync, "historial"));
        JsonObject first = sync.getAsJsonArray("activos").get(0).getAsJsonObject();
        assertEquals("Recogido", first.getAsJsonObject("estadoServicio").get("nombre").getAsString());
        assertEquals("Recaudo", first.getAsJsonObject("tipoServicio").get("nombre").getAsString());
    }
}
