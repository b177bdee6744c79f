/*
 * Every reply is sent with HTTP 200, and the outcome is carried in the JSON status and succeeded
 * fields. Sign-in hands out a random UUID token, and each device call then needs that bearer token
 * plus a device id.
 */
package com.allenia.lync.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the company's API server (a sign-in service, not rebuilt): a small HTTP server on
 * 127.0.0.1 that answers ApiService's four calls with ApiResult JSON. It holds its accounts, the
 * tokens it issued and each user's registered device ids in memory.
 */
public class ApiServerStub {
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // user name -> password, full name
    private final Map<String, String> tokens = new ConcurrentHashMap<>();     // token -> user name
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>(); // user name -> device ids
    private final HttpServer server;

    public ApiServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL that ApiClient is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addAccount(String userName, String password, String fullName) {
        accounts.put(userName, new String[]{password, fullName});
    }

    public void addDevice(String userName, String deviceId) {
        devices.computeIfAbsent(userName, k -> ConcurrentHashMap.newKeySet()).add(deviceId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String user = authorization != null && authorization.startsWith("Bearer ")
                ? tokens.get(authorization.substring(7)) : null;
        // RegisterDeviceRequest's keys are capitalized, DeviceRequest's are not.
        String deviceId = body.has("DeviceId") ? text(body, "DeviceId") : text(body, "deviceId");

        JsonObject result;
        if (path.equals("/account/login")) {
            String userName = text(body, "userName");
            String[] account = userName == null ? null : accounts.get(userName);
            if (account == null || !account[0].equals(text(body, "password"))) {
                result = refused(401, "Invalid username or password.");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, userName);
                JsonObject model = new JsonObject();
                model.addProperty("token", token);
                model.addProperty("userName", userName);
                model.addProperty("fullName", account[1]);
                result = succeeded(model);
            }
        } else if (user == null) {
            result = refused(401, "Unauthorized.");
        } else if (deviceId == null) {
            result = refused(400, "Device id is required.");
        } else if (path.equals("/user/registerDevice")) {
            addDevice(user, deviceId);
            result = succeeded(null);
        } else if (path.equals("/user/validateDevice") || path.equals("/user/validate")) {
            result = devices.getOrDefault(user, Set.of()).contains(deviceId)
                    ? succeeded(null) : refused(404, "Device is not registered.");
        } else {
            result = refused(404, "Not found.");
        }

        byte[] out = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject succeeded(JsonElement model) {
        JsonObject result = new JsonObject();
        result.addProperty("status", 200);
        result.addProperty("succeeded", true);
        result.add("errors", new JsonArray());
        result.add("model", model);
        return result;
    }

    private static JsonObject refused(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("succeeded", false);
        result.add("errors", errors);
        return result;
    }
}
