/*
 * Downloads a user's stored data. buildRequest sends the user id from params[0] with type 1 as a
 * GET, the same type and userid parameters that UserDataUpdateRequest posts. parseResponse
 * transforms the body and returns only its "data" member as a string. The cache is never read.
 */
package app.network.request;

import android.content.Context;
import android.text.TextUtils;

import cache.CacheRecord;
import codec.TextCipher;
import http.RequestBuilder;
import http.Response;
import http.StringParser;
import json.JsonData;
import network.BaseRequest;
import network.RequestFactory;
import network.ServerConfig;

public class UserInfoRequest extends BaseRequest<String> {

    public UserInfoRequest(Context context) {
        super(context, "con/udd");
    }

    @Override
    protected Response buildRequest(String api, String executeUrl, String... params) {
        String host = ServerConfig.getHost();
        RequestBuilder requestBuilder = RequestFactory.create(mContext, host, ServerConfig.HostType.BASE_IF);
        requestBuilder.setParser(new StringParser());
        return requestBuilder.url(executeUrl).addParam("type", 1).addParam("userid", params[0]).get();
    }

    @Override
    protected String parseResponse(Response response, String api, String... params) {
        try {
            if (response != null && response.body() != null) {
                String body = (String) response.body();
                if (!TextUtils.isEmpty(body)) {
                    String decodeBody = TextCipher.transform(body, -15);

                    // Only the "data" member is returned, as the text from its toString; any
                    // failure along the way is printed and yields null.
                    return new JsonData(decodeBody).get("data").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String readCache(CacheRecord storage, String api, String... params) {
        return null;
    }
}
