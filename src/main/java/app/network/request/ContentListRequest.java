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
        RequestBuilder requestFactory = RequestFactory.create(mContext, host, ServerConfig.HostType.BASE_IF);
        requestFactory.setParser(new StringParser());
        requestFactory.addHeader(Base64Helper.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfo.buildDeviceInfo(mContext));
        return requestFactory.url(executeUrl).get();
    }

    @Override
    protected JsonData parseResponse(Response task, String api, String... params) {
        try {
            if (task != null && task.body() != null) {
                String body = (String) task.body();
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
