/*
 * Sends a purchase to be verified by the server. buildPurchaseData packs the first three params
 * into a JSON object, and buildRequest posts it with an app id to the host and path taken from
 * ConfigKeys. parseResponse returns the transformed body as JsonData. Unlike most requests here it
 * adds no device-info header, and it never reads from cache.
 */
package app.network.request;

import android.content.Context;
import android.text.TextUtils;

import app.services.ConfigKeys;

import cache.CacheRecord;
import codec.TextCipher;
import http.RequestBuilder;
import http.Response;
import http.StringParser;
import json.JsonData;
import json.JsonDataException;
import network.BaseRequest;
import network.RequestFactory;
import network.ServerConfig;

public class PurchaseVerifyRequest extends BaseRequest<JsonData> {

    public static final String endpoint = ConfigKeys.verifyApi;

    public PurchaseVerifyRequest(Context context) {
        super(context, endpoint);
    }

    /**
     * Expects params in the order product type, product ID, purchase token. Fewer than three
     * throws ArrayIndexOutOfBoundsException, which is not caught here, while a JSON put failure is
     * only printed and leaves a partly filled object.
     */
    private JsonData buildPurchaseData(String... params) {
        JsonData data = new JsonData();
        try {
            data.put("productType", params[0]);
            data.put("productId", params[1]);
            data.put("productToken", params[2]);
        } catch (JsonDataException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected Response buildRequest(String api, String executeUrl, String... params) {

        String host = ConfigKeys.verifyHost;
        RequestBuilder requestBuilder = RequestFactory.create(mContext, host, ServerConfig.HostType.BASE_IF);
        requestBuilder.setParser(new StringParser());
        // The request is a POST with the purchase object under the "data" key.
        return requestBuilder.url(executeUrl).addParam("appId", "YOUR_APP_ID").jsonParam("data", buildPurchaseData(params)).post();
    }

    @Override
    protected JsonData parseResponse(Response response, String api, String... params) {
        try {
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
