package au.com.melmeren.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Checks that the stand-in server builds and answers each kind of request the SDK makes. */
public class PointServerTest {

    private static final String PROJECT = "0b5f5a4e-6a3c-4f0e-9d2b-1c2d3e4f5a6b";

    private final PointServer server;

    public PointServerTest() throws IOException {
        server = new PointServer().start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void servesEachKindOfRequest() throws Exception {
        server.addProject(PROJECT, "{\"tempo\":true}", "{\"rules\":[{\"name\":\"r\",\"destination\":"
                + "{\"name\":\"d\",\"destinationId\":\"D1\",\"location\":{\"latitude\":0.0,\"longitude\":0.01}}}]}");

        assertEquals(404, call("GET", server.globalConfigUrl() + "unknown.json", null).status());
        String global = call("GET", server.globalConfigUrl() + PROJECT + ".json", null).body();
        assertTrue(global, global.contains("\"sdkConfigUrl\":\"" + server.baseUrl() + "config/\""));
        assertEquals("{\"tempo\":true}",
                call("GET", server.baseUrl() + "config/remoteconfig?os=android&projectid=" + PROJECT, null).body());

        String rules = call("POST", server.baseUrl() + "point/", "{\"requestType\":\"rules\",\"version\":\"16.1.0\","
                + "\"credentials\":{\"apiKey\":\"" + PROJECT + "\"}}").body();
        assertTrue(rules, rules.startsWith("{\"rulesSet\":{\"rules\"") && rules.endsWith(",\"version\":\"16.1.0\"}"));
        call("POST", server.baseUrl() + "point/", "{\"requestType\":\"dataLog\"}");
        assertEquals("{\"requestType\":\"dataLog\"}", server.take(PointServer.DATA_LOGS, 1, TimeUnit.SECONDS));

        server.failNext("/", 500, 1);
        assertEquals(500, call("POST", server.baseUrl(), "{}").status());
        assertEquals(200, call("POST", server.baseUrl(), "{\"n\":1}").status());
        assertEquals("{\"n\":1}", server.take(PointServer.NOTIFICATIONS, 1, TimeUnit.SECONDS));

        // 1112 m at 10 m/s
        String update = call("POST", server.baseUrl() + "v2/tempo/", "{\"projectId\":\"" + PROJECT + "\","
                + "\"triggerChainId\":\"c\",\"triggerEvents\":[{\"eventType\":\"tempoUpdate\",\"destinationId\":\"D1\","
                + "\"locations\":[{\"latitude\":0.0,\"longitude\":0.0,\"speed\":10.0}]}]}").body();
        assertTrue(update, update.startsWith("{\"triggerChainId\":\"c\",\"eta\":111,"));
    }

    private record Reply(int status, String body) {
    }

    private static Reply call(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new Reply(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
