/*
 * Loads a remote configuration blob. buildRequest turns its params into query pairs for
 * RequestFactory.createWithParams and adds the device-info header. parseResponse checks that the
 * transformed body parses as JSON, wraps the text in RemoteData and caches it for a year.
 * readCache returns that cached RemoteData.
 */
package app.network.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import cache.CacheManager;
import cache.CacheRecord;
import codec.Base64Helper;
import codec.TextCipher;
import http.RequestBuilder;
import http.Response;
import http.StringParser;
import json.JsonData;
import model.RemoteData;
import network.BaseRequest;
import network.RequestFactory;

public class ParamsRequest extends BaseRequest<RemoteData> {
    public static final String API_PATH = Base64Helper.decode("Y29uZmlnL2dpcHM=", "utf8");

    public ParamsRequest(Context context) {
        super(context, API_PATH);
    }

    @Override
    protected Response buildRequest(String api, String executeUrl, String... params) {
        // params are passed as key/value pairs
        Map<String, String> requestParams = new HashMap<>();
        // Pairs are read in order; an odd trailing value is dropped and a repeated key keeps its
        // last value, so ("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < params.length; i += 2) {
            requestParams.put(params[i], params[i + 1]);
        }
        RequestBuilder requestBuilder = RequestFactory.createWithParams(mContext, requestParams);
        requestBuilder.setParser(new StringParser());
        requestBuilder.addHeader(Base64Helper.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfo.buildDeviceInfo(mContext));
        return requestBuilder.url(executeUrl).get();
    }

    @Override
    protected RemoteData readCache(CacheRecord storage, String api, String... params) {
        return storage.getObject(RemoteData.class);
    }

    @Override
    protected RemoteData parseResponse(Response response, String api, String... params) {
        try {
            if (response != null && response.body() != null) {
                String body = (String) response.body();
                if (!TextUtils.isEmpty(body)) {
                    String decodeBody = TextCipher.transform(body, -15);
                    // throws if the body is not valid JSON
                    new JsonData(decodeBody);
                    RemoteData result = new RemoteData();
                    // The decoded text itself is stored, not the parsed JsonData.
                    result.setContent(decodeBody);

                    // The entry is cached under the api with an empty second key, so every
                    // parameter set shares one cache entry.
                    CacheManager.save("temp", 365L * 24 * 3600 * 1000, result, api, "");
                    return result;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }
}
