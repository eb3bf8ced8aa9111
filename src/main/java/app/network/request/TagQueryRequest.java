/*
 * Queries tags for a case id. buildRequest sends params[0] as "caseid" along with the device-info
 * header, and parseResponse parses the body directly as JsonData. It is the only request here that
 * parses its body without TextCipher.transform, and it never uses cache.
 */
package app.network.request;

import android.content.Context;
import android.text.TextUtils;

import cache.CacheRecord;
import codec.Base64Helper;
import http.RequestBuilder;
import http.Response;
import http.StringParser;
import json.JsonData;
import network.BaseRequest;
import network.RequestFactory;
import network.ServerConfig;

public class TagQueryRequest extends BaseRequest<JsonData> {

    public TagQueryRequest(Context context) {
        super(context, "tag/query");
    }

    @Override
    protected Response buildRequest(String api, String executeUrl, String... params) {
        RequestBuilder requestBuilder = RequestFactory.create(mContext, ServerConfig.getHost(), ServerConfig.HostType.BASE_IF);
        requestBuilder.setParser(new StringParser());
        requestBuilder.addHeader(Base64Helper.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfo.buildDeviceInfo(mContext));
        return requestBuilder.url(executeUrl).addParam("caseid", params[0]).get();
    }

    @Override
    protected JsonData parseResponse(Response response, String api, String... params) {
        try {
            if (response != null && response.body() != null) {
                String body = (String) response.body();
                if (!TextUtils.isEmpty(body)) {
                    // There is no transform step, so the body must already be plain JSON;
                    // otherwise the parse fails and null is returned.
                    return new JsonData(body);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected JsonData readCache(CacheRecord storage, String api, String... params) {
        return null;
    }
}
