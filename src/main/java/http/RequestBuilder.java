/*
 * Collects a path, parameters and headers, then makes one HttpURLConnection call with 10 s connect
 * and read timeouts. get() puts the parameters in the URL query, and post() puts them in a
 * JsonData body, passed through the BodyEncoder when one is set. The response, read from the error
 * stream for codes 400 and up, goes through the StringParser and is wrapped with its status code.
 * An I/O failure returns null instead of throwing.
 */
package http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import json.JsonData;
import network.BodyEncoder;

/**
 * One HTTP call to host + "/" + url: get() sends the parameters in the query, post() as a JSON
 * body (encoded when an encoder is set).
 */
public class RequestBuilder {
    private final String host;
    /**
     * Empty by default, so a call made without url() goes to host + "/".
     */
    private String path = "";
    /**
     * The LinkedHashMap keeps parameters in the order they were added, which is the order of the
     * query string or JSON fields; adding a key again replaces its value but keeps its first
     * place.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private StringParser parser = new StringParser();
    private BodyEncoder encoder;

    public RequestBuilder(String host) {
        this.host = host;
    }

    public void setParser(StringParser parser) {
        this.parser = parser;
    }

    public void setEncoder(BodyEncoder encoder) {
        this.encoder = encoder;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public RequestBuilder url(String path) {
        this.path = path;
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, int value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder jsonParam(String key, JsonData value) {
        params.put(key, value);
        return this;
    }

    public Response get() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Example: a=1 and b="x y" give "?a=1&b=x+y", because URLEncoder form-encodes a
                // space as '+'; JsonData values are sent as their String.valueOf text.
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            // The UTF-8 charset is always present, so this branch only satisfies the checked
            // exception.
            return null;
        }
        return send("GET", query.toString(), null);
    }

    public Response post() {
        JsonData body = new JsonData();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.put(entry.getKey(), entry.getValue());
        }
        String text = body.toString();
        // With no encoder the body is plain JSON; with one, its output is sent and the
        // Content-Type set in send becomes text/plain.
        return send("POST", "", encoder == null ? text : encoder.encode(text));
    }

    private Response send(String method, String query, String body) {
        HttpURLConnection connection = null;
        try {
            // Host and path are joined with one '/', so a host that ends in '/' produces '//'.
            connection = (HttpURLConnection) new URL(host + "/" + path + query).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", encoder == null ? "application/json" : "text/plain");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // For codes of 400 and up getInputStream throws, so the error stream is read; it can
            // be null, which leaves parsed null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            Object parsed = null;
            if (in != null) {
                try (InputStream stream = in) {
                    parsed = parser.parse(stream);
                }
            }
            return new Response(code, parsed);
        } catch (IOException e) {
            // Connection, write and read failures, timeouts included, return null, so callers must
            // check for null before reading the code.
            return null;
        } finally {
            // disconnect runs in finally, so the connection is released on success and on failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
