/*
 * Backend replacement: the app's servers can't be had, so this small HTTP server (JDK httpserver +
 * Gson) serves every path of ZalnoNiaService and ZalnoNiaServiceV2 that the app calls, and the web
 * host's profile photos. Its state lives in memory, loaded from a JSON seed file, and every answer
 * is computed from that state. Run: StubBackend [port (0 = any free port)] [seed file].
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubBackend {

    public static final String DEFAULT_SEED = "stubs/seed.json";

    /** Final states: a service in one of them is history. */
    private static final int FINALIZADO = 5, DEVOLUCION_FINALIZADA = 13;

    /** Service type of the deliveries that couriers create at a point. */
    private static final int TIPO_DOMICILIO = 3;

    private static final Map<String, Integer> ACCIONES = new HashMap<>();

    static {
        ACCIONES.put("PICKING", 3);
        ACCIONES.put("DELIVERED", 4);
        ACCIONES.put("RETURNED", 7);
        ACCIONES.put("RUTA_DEPENDENCIA", 9);
        ACCIONES.put("ESPERA_DEPENDENCIA", 10);
        ACCIONES.put("Entregado Almacen", 11);
        ACCIONES.put("Devolucion Finalizada", DEVOLUCION_FINALIZADA);
    }

    private final Gson gson = new Gson();
    private final JsonObject state;
    private final HttpServer server;

    public StubBackend(int port, String seedFile) throws IOException {
        try (Reader reader = new FileReader(seedFile, StandardCharsets.UTF_8)) {
            state = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = new StubBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("Stub backend on " + backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The whole state, for a look from outside; answers are computed from it. */
    public synchronized JsonObject state() {
        return state;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/backend/web/uploads/mini_")) {
                photo(exchange, path.substring("/backend/web/uploads/mini_".length()));
                return;
            }
            JsonObject answer;
            if (path.equals("/api/v1/mensajeros/login")) {
                answer = login(json(body));
            } else if (path.equals("/doorman/api/v2/mensajeros/location")) {
                answer = location(json(body));
            } else {
                JsonObject mensajero = authorized(exchange);
                if (mensajero == null) {
                    send(exchange, 401, error("Token inválido"));
                    return;
                }
                answer = route(exchange, path, body, mensajero);
            }
            if (answer == null) {
                send(exchange, 404, error("Ruta desconocida " + path));
            } else {
                send(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("Petición inválida: " + e));
        }
    }

    private JsonObject route(HttpExchange exchange, String path, byte[] body, JsonObject mensajero) {
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        if (path.startsWith("/api/v1/mensajeros/sync/")) return sync(mensajero, Integer.parseInt(last));
        if (path.equals("/api/v1/servicios/accion")) return accion(mensajero, json(body));
        if (path.startsWith("/api/v1/servicios/firma/")) return firma(mensajero, last, query(exchange), body, exchange);
        if (path.startsWith("/api/v1/servicios/foto/")) return foto(mensajero, last, body, exchange);
        if (path.startsWith("/api/v1/servicios/puntos/")) return puntos(Integer.parseInt(last));
        if (path.equals("/api/v1/servicios/transferencia")) return transferencia(json(body));
        if (path.equals("/api/v1/servicios/cobrar")) return cobrar(json(body));
        if (path.startsWith("/api/v1/mensajeros/historialcreditos/")) return historialCreditos(last);
        if (path.equals("/api/v1/mensajeros/solicitarcreditos")) return solicitarCreditos(json(body));
        if (path.equals("/api/v1/mensajeros/conectado")) return conectado(mensajero, json(body));
        if (path.equals("/api/v1/mensajeros/turno")) return turno(mensajero, json(body));
        if (path.equals("/api/v1/mensajeros/location")) return location(json(body));
        if (path.equals("/api/v1/servicios/domicilio")) return domicilio(json(body));
        if (path.equals("/api/v1/servicios/agregarservicio")) return agregarServicio(mensajero, json(body));
        return null;
    }

    private JsonObject login(JsonObject request) {
        for (JsonElement e : state.getAsJsonArray("mensajeros")) {
            JsonObject mensajero = e.getAsJsonObject();
            if (text(mensajero, "telefono").equals(text(request, "phone"))
                    && text(mensajero, "pin").equals(text(request, "pin"))) {
                mensajero.addProperty("token", UUID.randomUUID().toString());
                JsonObject response = copy(mensajero);
                response.remove("pin");
                return ok("Bienvenido", response);
            }
        }
        return error("Celular o PIN incorrectos");
    }

    private JsonObject authorized(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        for (JsonElement e : state.getAsJsonArray("mensajeros")) {
            if (token != null && token.equals(text(e.getAsJsonObject(), "token"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject sync(JsonObject mensajero, int id) {
        if (id != mensajero.get("id").getAsInt()) return error("No puede sincronizar otro mensajero");
        JsonArray pendientes = new JsonArray(), activos = new JsonArray(), historial = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("servicios")) {
            JsonObject servicio = e.getAsJsonObject();
            int estado = servicio.get("estado_servicio_id").getAsInt();
            JsonObject wire = copy(servicio);
            wire.add("estadoServicio", byId("estadosServicio", estado));
            wire.add("tipoServicio", byId("tiposServicio", servicio.get("tipo_servicio_id").getAsInt()));
            if (estado == 1) {
                pendientes.add(wire);
            } else if (isOwn(mensajero, servicio)) {
                (estado == FINALIZADO || estado == DEVOLUCION_FINALIZADA ? historial : activos).add(wire);
            }
        }
        JsonObject sync = new JsonObject();
        sync.add("estadosServicio", state.get("estadosServicio"));
        sync.add("tiposServicio", state.get("tiposServicio"));
        sync.add("pendientes", pendientes);
        sync.add("activos", activos);
        sync.add("historial", historial);
        return ok("", sync);
    }

    private JsonObject accion(JsonObject mensajero, JsonObject request) {
        JsonObject servicio = servicio(text(request, "servicio"));
        String accion = text(request, "accion");
        if (servicio == null) return error("El servicio no existe");
        if (accion.equals("ASSIGNED") || accion.equals("ACEPTAR")) {
            if (servicio.get("estado_servicio_id").getAsInt() != 1) return error("El servicio ya fue tomado por otro mensajero");
            servicio.add("mensajero_id", mensajero.get("id"));
            servicio.addProperty("estado_servicio_id", 2);
            return ok("Servicio asignado", null);
        }
        Integer estado = ACCIONES.get(accion);
        if (estado == null) return error("Acción desconocida: " + accion);
        if (!isOwn(mensajero, servicio)) return error("El servicio no está asignado a este mensajero");
        servicio.addProperty("estado_servicio_id", estado);
        if (estado == 7) {
            for (String key : new String[]{"motivo", "causa", "subcausa", "comentario"}) {
                servicio.add("devolucion_" + key, request.get(key));
            }
        }
        return ok("Servicio actualizado", null);
    }

    private JsonObject firma(JsonObject mensajero, String id, Map<String, String> query, byte[] body, HttpExchange exchange) {
        JsonObject servicio = servicio(id);
        if (servicio == null || !isOwn(mensajero, servicio)) return error("El servicio no está asignado a este mensajero");
        servicio.addProperty("recibe", query.get("recibe"));
        servicio.addProperty("cedula_recibe", query.get("cedula"));
        servicio.addProperty("iccid", query.get("iccid"));
        servicio.addProperty("firma_bytes", partSize(body, exchange));
        servicio.addProperty("estado_servicio_id", FINALIZADO);
        return ok("Servicio finalizado", id);
    }

    private JsonObject foto(JsonObject mensajero, String id, byte[] body, HttpExchange exchange) {
        JsonObject servicio = servicio(id);
        if (servicio == null || !isOwn(mensajero, servicio)) return error("El servicio no está asignado a este mensajero");
        servicio.addProperty("foto_bytes", partSize(body, exchange));
        servicio.addProperty("isFoto", true);
        return ok("Foto guardada", id);
    }

    private JsonObject puntos(int userId) {
        JsonArray puntos = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("puntos")) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == userId) puntos.add(e);
        }
        return ok("", puntos);
    }

    private JsonObject transferencia(JsonObject request) {
        JsonObject servicio = servicio(text(request, "servicio"));
        JsonObject punto = byId("puntos", request.get("punto").getAsInt());
        if (servicio == null || punto == null) return error("Servicio o punto inexistente");
        servicio.add("transferido_a", punto.get("id"));
        return ok("Servicio transferido a " + text(punto, "nombre"), text(punto, "nombre"));
    }

    private JsonObject cobrar(JsonObject request) {
        JsonObject servicio = servicio(text(request, "servicio"));
        JsonObject answer = new JsonObject();
        if (servicio == null || text(request, "codigo_pedido_cliente").isEmpty()) {
            answer.addProperty("status", 412);
            answer.addProperty("message", "El servicio no tiene código de pedido");
        } else if (servicio.has("cobrado")) {
            answer.addProperty("status", 409);
            answer.addProperty("message", "El pedido " + text(request, "codigo_pedido_cliente") + " ya fue cobrado");
        } else {
            servicio.addProperty("cobrado", true);
            answer.addProperty("status", 200);
            answer.addProperty("message", "Cobro del pedido " + text(request, "codigo_pedido_cliente") + " realizado");
        }
        return answer;
    }

    private JsonObject creditos(String mensajeroId) {
        JsonObject creditos = state.getAsJsonObject("creditos");
        if (!creditos.has(mensajeroId)) {
            JsonObject nuevo = new JsonObject();
            nuevo.addProperty("creditos", 0);
            nuevo.add("servicios", new JsonArray());
            creditos.add(mensajeroId, nuevo);
        }
        return creditos.getAsJsonObject(mensajeroId);
    }

    private JsonObject historialCreditos(String mensajeroId) {
        JsonObject answer = copy(creditos(mensajeroId));
        answer.addProperty("error", false);
        answer.addProperty("message", "");
        return answer;
    }

    private JsonObject solicitarCreditos(JsonObject request) {
        JsonObject creditos = creditos(text(request, "mensajero"));
        double valor = Double.parseDouble(text(request, "valor"));
        double saldo = creditos.get("creditos").getAsDouble();
        if (valor <= 0 || valor > saldo) return error("No tienes créditos suficientes para solicitar " + text(request, "valor"));
        creditos.addProperty("creditos", saldo - valor);
        JsonObject transaccion = new JsonObject();
        transaccion.addProperty("fecha", now());
        transaccion.addProperty("valor", -valor);
        transaccion.addProperty("reacarga", 0);
        transaccion.addProperty("credito_actual", saldo - valor);
        creditos.getAsJsonArray("servicios").add(transaccion);
        return ok("Solicitud de " + text(request, "valor") + " créditos registrada", null);
    }

    private JsonObject conectado(JsonObject mensajero, JsonObject request) {
        mensajero.add("conectado", request.get("conectado"));
        return ok(request.get("conectado").getAsInt() == 1 ? "Conectado" : "Desconectado", null);
    }

    private JsonObject turno(JsonObject mensajero, JsonObject request) {
        mensajero.add("estado_turno", request.get("accion"));
        mensajero.add("punto_actual", request.get("punto_id"));
        return ok(request.get("accion").getAsInt() == 1 ? "Turno iniciado" : "Turno terminado", null);
    }

    private JsonObject domicilio(JsonObject request) {
        JsonObject punto = byId("puntos", request.get("punto_id").getAsInt());
        if (punto == null) return error("El punto no existe");
        JsonArray servicios = state.getAsJsonArray("servicios");
        JsonObject servicio = new JsonObject();
        servicio.addProperty("id", String.valueOf(nextId(servicios)));
        servicio.addProperty("fecha_recogida", now());
        servicio.add("descripcion", request.get("descripcion"));
        servicio.add("total", request.get("total_recaudo"));
        servicio.addProperty("tipo_servicio_id", TIPO_DOMICILIO);
        servicio.addProperty("estado_servicio_id", 1);
        servicio.add("user_id", punto.get("user_id"));
        servicio.add("punto_id", punto.get("id"));
        servicio.add("cliente", request.get("cliente"));
        JsonArray detalles = new JsonArray();
        detalles.add(detalle("Recogida", text(punto, "nombre")));
        detalles.add(detalle("Entrega", text(request.getAsJsonObject("cliente"), "direccion")));
        servicio.add("detalleServicios", detalles);
        servicios.add(servicio);
        return ok("Domicilio creado", servicio.get("id").getAsString());
    }

    private JsonObject agregarServicio(JsonObject mensajero, JsonObject request) {
        String shippingId = text(request, "shipping_id");
        for (JsonElement e : state.getAsJsonArray("servicios")) {
            JsonObject servicio = e.getAsJsonObject();
            if (shippingId.equals(text(servicio, "codigo_pedido_cliente")) && servicio.get("estado_servicio_id").getAsInt() == 1) {
                servicio.add("mensajero_id", mensajero.get("id"));
                servicio.addProperty("estado_servicio_id", 2);
                return ok("Paquete " + shippingId + " agregado a tu ruta", null);
            }
        }
        return error("El paquete " + shippingId + " no está disponible");
    }

    private JsonObject location(JsonObject request) {
        if (!state.has("ubicaciones")) state.add("ubicaciones", new JsonObject());
        state.getAsJsonObject("ubicaciones").add(text(request, "device_token"), request);
        return ok("Ubicación recibida", null);
    }

    private void photo(HttpExchange exchange, String foto) throws IOException {
        boolean known = false;
        for (JsonElement e : state.getAsJsonArray("mensajeros")) {
            known |= foto.equals(text(e.getAsJsonObject(), "foto"));
        }
        if (!known) {
            send(exchange, 404, error("Foto desconocida"));
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 64, 64);
        graphics.setColor(new Color(0x1565C0));
        graphics.fillOval(8, 8, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private boolean isOwn(JsonObject mensajero, JsonObject servicio) {
        return servicio.has("mensajero_id") && !servicio.get("mensajero_id").isJsonNull()
                && servicio.get("mensajero_id").getAsInt() == mensajero.get("id").getAsInt();
    }

    private JsonObject servicio(String id) {
        for (JsonElement e : state.getAsJsonArray("servicios")) {
            if (text(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject byId(String list, int id) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static int nextId(JsonArray servicios) {
        int max = 0;
        for (JsonElement e : servicios) max = Math.max(max, Integer.parseInt(text(e.getAsJsonObject(), "id")));
        return max + 1;
    }

    private static JsonObject detalle(String tipo, String direccion) {
        JsonObject detalle = new JsonObject();
        detalle.addProperty("tipo", tipo);
        detalle.addProperty("direccion", direccion);
        return detalle;
    }

    private static JsonObject copy(JsonObject object) {
        return new JsonParser().parse(object.toString()).getAsJsonObject();
    }

    /** A property as text, "" when it is absent or null. */
    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject ok(String message, Object response) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", false);
        answer.addProperty("message", message);
        if (response instanceof JsonElement) {
            answer.add("response", (JsonElement) response);
        } else if (response != null) {
            answer.addProperty("response", response.toString());
        }
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", true);
        answer.addProperty("message", message);
        return answer;
    }

    private JsonObject json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** Size of the first part's content in a multipart body. */
    private static int partSize(byte[] body, HttpExchange exchange) {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        return indexOf(body, boundary, start) - start;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        throw new IllegalArgumentException("Malformed multipart body");
    }

    private void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
