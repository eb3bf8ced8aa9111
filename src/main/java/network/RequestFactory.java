/*
 * Builds RequestBuilders aimed at a host and posts JSON payloads to the game server that
 * ServerConfig names.
 */
package network;

import android.content.Context;

import java.util.Map;

import http.RequestBuilder;
import http.Response;
import json.JsonData;

public class RequestFactory {
    public static RequestBuilder create(Context context, String host, ServerConfig.HostType type) {
        return new RequestBuilder(host);
    }

    public static RequestBuilder createDefault(Context context, String host) {
        return new RequestBuilder(host);
    }

    /**
     * Each map entry becomes a parameter on a builder pointed at the ServerConfig host. An empty
     * map gives a builder with no parameters.
     */
    public static RequestBuilder createWithParams(Context context, Map<String, String> params) {
        RequestBuilder builder = new RequestBuilder(ServerConfig.getHost());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParam(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /** Posts data, encoded, to path on the game server; null when it fails. */
    public static Response post(Context context, String path, JsonData data) {
        RequestBuilder builder = createDefault(context, ServerConfig.getHost());
        builder.setEncoder(new BodyEncoder());
        // The whole payload goes out as a single "data" parameter, and BodyEncoder is set as the
        // builder's encoder before the post.
        return builder.url(path).jsonParam("data", data).post();
    }
}
