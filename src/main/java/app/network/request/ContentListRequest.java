/*
 * Fetches content from the "cont/ulct" path with a plain GET that carries only the device-info
 * header and no query parameters. The body is passed through TextCipher.transform with -15 and
 * returned as JsonData. Responses are never read back from cache.
 */
package app.network.request;

import android.content.Context;
import android.text.TextUtils;

import cache.CacheRecord;
import codec.Base64Helper;
import codec.TextCipher;
import http.RequestBuilder;
import http.Response;
import http.StringParser;
import json.JsonData;
import network.BaseRequest;
import network.RequestFactory;
import network.ServerConfig;

public class ContentListRequest extends BaseRequest<JsonData> {

    public ContentListRequest(Context context) {
        super(context, "cont/ulct");
    }

    @Override
    protected Response buildRequest(String api, String executeUrl, String... params) {
        String host = ServerConfig.getHost();
        RequestBuilder requestBuilder = RequestFactory.create(mContext, host, ServerConfig.HostType.BASE_IF);
        requestBuilder.setParser(new StringParser());
        requestBuilder.addHeader(Base64Helper.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfo.buildDeviceInfo(mContext));
        // Params are ignored; the URL comes from executeUrl alone.
        return requestBuilder.url(executeUrl).get();
    }

    @Override
    protected JsonData parseResponse(Response response, String api, String... params) {
        try {
            // Any failure, from a missing body to JSON that does not parse, is swallowed and
            // reported as null.
            if (response != null && response.body() != null) {
                String body = (String) response.body();
                if (!TextUtils.isEmpty(body)) {
                    String decodeBody = TextCipher.transform(body, -15);
                    return new JsonData(decodeBody);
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
