package au.com.melmeren.stubserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the SDK's server, which cannot be had: the global-config host, the remote-config
 * host, the point API (rule download and data logs) and the notification host, all on one
 * loopback port. Written from the SDK's callers (point/api, RuleDownloadWorker, CrashReporter,
 * TempoManager and the JSON adapters of the bodies they send and read), for tests.
 *
 * <pre>
 * GET  /global/{projectId}.json                     {pointApiUrl, notificationUrl, sdkConfigUrl}
 * GET  /config/remoteconfig?os=android&amp;projectid=  the project's remote config
 * POST /point/   a RulesRequest gets {rulesSet, version}; a DataLogRequest is recorded
 * POST /         lifecycle and trigger notifications, recorded
 * POST /v2/tempo/ tempo events, recorded; an update gets a TempoTrackingUpdate when it can, and
 *                 404 when its destination is not in the project's rules
 * </pre>
 * An unknown project id gets 404.
 */
public final class PointServer {

    public static final String NOTIFICATIONS = "/";
    public static final String TEMPO = "/v2/tempo/";
    /** Keys of the bodies posted to the point API, filed by their requestType. */
    public static final String RULES_REQUESTS = "/point/rules";
    public static final String DATA_LOGS = "/point/dataLog";

    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    private final HttpServer server;
    private final Map<String, String[]> projects = new ConcurrentHashMap<>();
    private final Map<String, BlockingQueue<String>> bodies = new ConcurrentHashMap<>();
    private final Map<String, Deque<Integer>> forced = new ConcurrentHashMap<>();

    public PointServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public PointServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The globalConfigUrl to hand to ServiceManager.initialize. */
    public String globalConfigUrl() {
        return baseUrl() + "global/";
    }

    /** Registers a project: the remote config and the rule set (a RuleSet's JSON) it serves. */
    public void addProject(String projectId, String remoteConfigJson, String ruleSetJson) {
        projects.put(projectId.toLowerCase(Locale.ROOT), new String[]{remoteConfigJson, ruleSetJson});
    }

    /** The next {@code times} requests to {@code path} (no query) are answered with {@code status}. */
    public void failNext(String path, int status, int times) {
        Deque<Integer> queue = forced.computeIfAbsent(path, p -> new ArrayDeque<>());
        synchronized (queue) {
            for (int i = 0; i < times; i++) queue.add(status);
        }
    }

    /** Waits up to the timeout for the next body recorded under the key, or gives null. */
    public String take(String key, long timeout, TimeUnit unit) throws InterruptedException {
        return queue(key).poll(timeout, unit);
    }

    private BlockingQueue<String> queue(String key) {
        return bodies.computeIfAbsent(key, k -> new LinkedBlockingQueue<>());
    }

    private String[] project(Object id) {
        return id == null ? null : projects.get(id.toString().toLowerCase(Locale.ROOT));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Deque<Integer> queue = forced.get(path);
            Integer status = null;
            if (queue != null) {
                synchronized (queue) {
                    status = queue.poll();
                }
            }
            if (status != null) {
                respond(exchange, status, null);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean get = "GET".equals(exchange.getRequestMethod());
            if (get && path.startsWith("/global/") && path.endsWith(".json")) {
                globalConfig(exchange, path.substring(8, path.length() - 5));
            } else if (get && path.equals("/config/remoteconfig")) {
                String[] project = project(query(exchange).get("projectid"));
                respond(exchange, project == null ? 404 : 200, project == null ? null : project[0]);
            } else if (!get && path.equals("/point/")) {
                point(exchange, body);
            } else if (!get && path.equals(NOTIFICATIONS)) {
                queue(NOTIFICATIONS).add(body);
                respond(exchange, 200, null);
            } else if (!get && path.equals(TEMPO)) {
                queue(TEMPO).add(body);
                Map<String, Object> notification = parse(body);
                respond(exchange, knownDestinations(notification) ? 200 : 404, tempoUpdate(notification));
            } else {
                respond(exchange, 404, null);
            }
        }
    }

    private void globalConfig(HttpExchange exchange, String projectId) throws IOException {
        if (project(projectId) == null) {
            respond(exchange, 404, null);
            return;
        }
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("pointApiUrl", baseUrl() + "point/");
        urls.put("notificationUrl", baseUrl());
        urls.put("sdkConfigUrl", baseUrl() + "config/");
        respond(exchange, 200, JSON.toJson(urls));
    }

    /** The point API takes RulesRequest and DataLogRequest bodies; credentials.apiKey names the project. */
    private void point(HttpExchange exchange, String body) throws IOException {
        Map<String, Object> request = parse(body);
        if ("dataLog".equals(request.get("requestType"))) {
            queue(DATA_LOGS).add(body);
            respond(exchange, 200, null);
            return;
        }
        queue(RULES_REQUESTS).add(body);
        Map<String, Object> credentials = asMap(request.get("credentials"));
        String[] project = project(credentials.get("apiKey"));
        if (project == null) {
            respond(exchange, 404, null);
            return;
        }
        // The answer carries the version that the request names.
        respond(exchange, 200, "{\"rulesSet\":" + project[1] + ",\"version\":"
                + JSON.toJson(request.get("version")) + "}");
    }

    /**
     * For a tempo update whose last location has a positive speed, and whose destination is in the
     * project's rules, the ETA in seconds is the great-circle distance over that speed. Else null.
     */
    private String tempoUpdate(Map<String, Object> notification) {
        String[] project = project(notification.get("projectId"));
        Object events = notification.get("triggerEvents");
        if (project == null || !(events instanceof List)) return null;
        for (Object item : (List<?>) events) {
            Map<String, Object> event = asMap(item);
            Object locations = event.get("locations");
            if (!"tempoUpdate".equals(event.get("eventType")) || !(locations instanceof List)
                    || ((List<?>) locations).isEmpty()) continue;
            Map<String, Object> location = asMap(((List<?>) locations).get(((List<?>) locations).size() - 1));
            Map<String, Object> destination = destination(project[1], event.get("destinationId"));
            Object speed = location.get("speed");
            if (destination == null || !(speed instanceof Number) || ((Number) speed).doubleValue() <= 0) continue;
            Map<String, Object> point = asMap(destination.get("location"));
            double metres = distance(number(location, "latitude"), number(location, "longitude"),
                    number(point, "latitude"), number(point, "longitude"));
            if (Double.isNaN(metres)) continue;
            Map<String, Object> update = new LinkedHashMap<>();
            update.put("triggerChainId", notification.get("triggerChainId"));
            update.put("eta", (int) Math.round(metres / ((Number) speed).doubleValue()));
            update.put("destination", destination);
            return JSON.toJson(update);
        }
        return null;
    }

    /** False when a tempo update of a known project names a destination that its rules lack. */
    private boolean knownDestinations(Map<String, Object> notification) {
        String[] project = project(notification.get("projectId"));
        Object events = notification.get("triggerEvents");
        if (project == null || !(events instanceof List)) return true;
        for (Object item : (List<?>) events) {
            Map<String, Object> event = asMap(item);
            if ("tempoUpdate".equals(event.get("eventType"))
                    && destination(project[1], event.get("destinationId")) == null) return false;
        }
        return true;
    }

    private static Map<String, Object> destination(String ruleSetJson, Object destinationId) {
        Object rules = parse(ruleSetJson).get("rules");
        if (!(rules instanceof List)) return null;
        for (Object rule : (List<?>) rules) {
            Map<String, Object> destination = asMap(asMap(rule).get("destination"));
            if (destinationId != null && destinationId.equals(destination.get("destinationId"))) {
                return destination;
            }
        }
        return null;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static double number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }

    /** A JSON object's members; anything else, unreadable JSON included, gives none. */
    private static Map<String, Object> parse(String json) {
        try {
            return asMap(JSON.fromJson(json));
        } catch (IOException | RuntimeException e) {
            return Map.of();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Map.of();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
