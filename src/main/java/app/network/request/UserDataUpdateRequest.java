/*
 * Uploads a user's data. buildRequest wraps the JSON text in params[1] under "data" and posts it
 * with the user id from params[0] and type 1, encoding the body with BodyEncoder. parseResponse
 * reports success as an HTTP 200 status. No cache is consulted.
 */
package app.network.request;

import android.content.Context;

import cache.CacheRecord;
import http.RequestBuilder;
import http.Response;
import http.StringParser;
import json.JsonData;
import json.JsonDataException;
import network.BaseRequest;
import network.BodyEncoder;
import network.RequestFactory;
import network.ServerConfig;

public class UserDataUpdateRequest extends BaseRequest<Boolean> {

    public UserDataUpdateRequest(Context context) {
        super(context, "con/udu");
    }

    @Override
    protected Response buildRequest(String api, String executeUrl, String... params) {
        JsonData data = null;
        try {
            data = new JsonData();

            // params[1] must be valid JSON text; a parse failure is printed and rethrown, so no
            // request is built.
            data.put("data", new JsonData(params[1]));
        } catch (JsonDataException e) {
            e.printStackTrace();
            throw e;
        }

        String host = ServerConfig.getHost();
        RequestBuilder requestBuilder = RequestFactory.create(mContext, host, ServerConfig.HostType.BASE_IF);
        requestBuilder.setParser(new StringParser());
        requestBuilder.setEncoder(new BodyEncoder());

        return requestBuilder.url(executeUrl).addParam("type", 1).addParam("userid", params[0]).jsonParam("data", data).post();
    }

    @Override
    protected Boolean readCache(CacheRecord storage, String api, String... params) {
        // Returns false rather than null, so a cache read never counts as success.
        return false;
    }

    @Override
    protected Boolean parseResponse(Response response, String api, String... params) {
        return response.code() == 200;
    }
}
