package network;

import android.content.Context;

import java.util.Map;

import http.RequestBuilder;

public class RequestFactory {
    public static RequestBuilder create(Context context, String host, ServerConfig.HostType type) {
        return new RequestBuilder(host);
    }

    public static RequestBuilder createDefault(Context context, String host) {
        return new RequestBuilder(host);
    }

    public static RequestBuilder createWithParams(Context context, Map<String, String> params) {
        RequestBuilder builder = new RequestBuilder(ServerConfig.getHost());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParam(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
