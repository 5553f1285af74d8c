/*
 * Stand-in for the app's REST server, for running and testing the app on this machine.
 * Serves the 19 endpoints of com.talsatix.prowheels.APIMethod on 127.0.0.1 with the JDK's
 * com.sun.net.httpserver and Gson. Every answer is HTTP 200 with a JSON body whose statusCode
 * (a string) carries the outcome, as the app reads it.
 *
 * Run:   java -cp <gson jar>:<classes> standin.server.StandInServer [port]   (default 8089; blocks)
 * Tests: StandInServer.start(port)   (once per JVM; returns at once)
 * Catalog: stubs/server/catalog.json relative to the working directory, or -Dstandin.catalog=PATH.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final int DEFAULT_PORT = 8089;

    /** method of each endpoint, by its path under /rest/ (as APIMethod declares them) */
    static final Map<String, String> ENDPOINTS = new LinkedHashMap<>();

    static {
        ENDPOINTS.put("sign_up", "POST");
        ENDPOINTS.put("auth", "POST");
        ENDPOINTS.put("generate_otp", "POST");
        ENDPOINTS.put("booking_otp", "POST");
        ENDPOINTS.put("verify_otp", "POST");
        ENDPOINTS.put("forgot_password_otp", "POST");
        ENDPOINTS.put("update_password", "POST");
        ENDPOINTS.put("cars", "GET");
        ENDPOINTS.put("get_time_slots", "GET");
        ENDPOINTS.put("appointment_details/add", "POST");
        ENDPOINTS.put("appointment_details/update", "POST");
        ENDPOINTS.put("appointment_details/cancel", "POST");
        ENDPOINTS.put("appointment_details", "GET");
        ENDPOINTS.put("appointment_details/history", "GET");
        ENDPOINTS.put("validate_coupon", "GET");
        ENDPOINTS.put("services", "GET");
        ENDPOINTS.put("wallet_history", "GET");
        ENDPOINTS.put("today_deals", "GET");
        ENDPOINTS.put("car_services", "GET");
    }

    /** JVM-wide marker (shared by every class loader) that a start() bound this port. */
    private static final String STARTED_PROPERTY = "standin.server.started.";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static HttpServer server;

    private StandInServer() {
    }

    /**
     * Starts the stand-in on 127.0.0.1:port unless it already runs in this JVM, and returns at
     * once. Its threads are daemon threads, so they never keep a test JVM alive. A port already
     * bound by a start() in another class loader, or by a stand-in started from the command line,
     * counts as started.
     */
    public static synchronized void start(int port) {
        if (server != null || System.getProperty(STARTED_PROPERTY + port) != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 64);
        } catch (BindException e) {
            if (answersAsStandIn(port)) {
                System.setProperty(STARTED_PROPERTY + port, "elsewhere");
                System.err.println("Stand-in REST server: port " + port + " is already served by a stand-in"
                        + " outside this JVM; its state and its SMS lines are that process's.");
                return;
            }
            throw new IllegalStateException("Stand-in server: port " + port + " is taken by something else", e);
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in server: cannot listen on 127.0.0.1:" + port, e);
        }
        Backend backend;
        try {
            backend = new Backend(Catalog.load());
        } catch (RuntimeException e) {
            s.stop(0);
            throw e;
        }
        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server-worker");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(workers);
        s.createContext("/", exchange -> serve(backend, exchange));
        // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(s::start, "standin-server-starter");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        System.setProperty(STARTED_PROPERTY + port, "true");
        System.err.println("Stand-in REST server listening on http://127.0.0.1:" + port
                + "/rest/ (catalog " + Catalog.path() + ")");
    }

    /** Runs the stand-in in the foreground: port from args[0], default 8089. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        if (System.getProperty("standin.verbose") == null) {
            System.setProperty("standin.verbose", "true");
        }
        start(port);
        if (server == null) {
            System.err.println("Stand-in REST server: another stand-in already answers on port " + port + ".");
            return;
        }
        Thread.currentThread().join(); // serve until the process is stopped
    }

    private static void serve(Backend backend, HttpExchange exchange) throws IOException {
        String status;
        try {
            String path = exchange.getRequestURI().getRawPath();
            String endpoint = path.startsWith("/rest/") ? path.substring("/rest/".length()) : null;
            while (endpoint != null && endpoint.endsWith("/")) {
                endpoint = endpoint.substring(0, endpoint.length() - 1);
            }
            String method = ENDPOINTS.get(endpoint);
            if (method == null) {
                status = reply(exchange, 404, error("404", "No such endpoint: " + path));
            } else if (!method.equalsIgnoreCase(exchange.getRequestMethod())) {
                status = reply(exchange, 405, error("405", path + " takes " + method));
            } else {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    // Form fields (the sign-in's and the new password's) count as parameters too.
                    query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                JsonObject body = parseBody(exchange.getRequestBody());
                if (body == null) {
                    Map<String, Object> answer = Backend.emptyAnswer(endpoint);
                    answer.put("statusCode", "400");
                    answer.put("statusMessage", "The request body is not a JSON object.");
                    status = reply(exchange, 200, answer);
                } else {
                    Map<String, Object> answer = backend.handle(endpoint, query, body);
                    status = reply(exchange, 200, answer);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = reply(exchange, 500, error("500", "Stand-in server error: " + e));
        }
        if (Boolean.getBoolean("standin.verbose")) {
            System.err.println("[stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", code);
        m.put("statusMessage", message);
        return m;
    }

    /** Sends the JSON answer; returns its statusCode for the log. */
    private static String reply(HttpExchange exchange, int httpStatus, Map<String, Object> answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
        return String.valueOf(answer.get("statusCode"));
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.put(key, value);
        }
        return q;
    }

    /** The body as a JSON object: empty when there is no body, null when it is not an object. */
    private static JsonObject parseBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = GSON.fromJson(text, JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether a stand-in (from another class loader or process) already answers on the port. */
    private static boolean answersAsStandIn(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/rest/services").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return c.getResponseCode() == 200 && text.contains("\"servicesList\"");
            } finally {
                c.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
