/*
 * A template for one server API. Subclasses build the call, parse its reply and decode cached
 * records, while request() and fetch() fix the order in which these steps run.
 */
package network;

import android.content.Context;

import cache.CacheManager;
import cache.CacheRecord;
import http.Response;

/**
 * One server API: request() asks the server, fetch() reads what was cached under the same api and
 * parameters.
 */
public abstract class BaseRequest<T> {
    protected Context mContext;
    private final String mApi;

    public BaseRequest(Context context, String api) {
        mContext = context;
        mApi = api;
    }

    protected abstract Response buildRequest(String api, String executeUrl, String... params);

    protected abstract T parseResponse(Response response, String api, String... params);

    protected abstract T readCache(CacheRecord storage, String api, String... params);

    /** Null on any failure. */
    public T request(String... params) {
        try {
            // The api name is passed as both the api and the execute URL. Any exception thrown
            // while building or parsing becomes null.
            return parseResponse(buildRequest(mApi, mApi, params), mApi, params);
        } catch (Exception e) {
            return null;
        }
    }

    public T fetch(String... params) {
        // The cache key is the api followed by the params. For example, api "tag" with params
        // ("c1") looks up the key ["tag", "c1"], and a missing record gives null.
        String[] key = new String[params.length + 1];
        key[0] = mApi;
        System.arraycopy(params, 0, key, 1, params.length);
        CacheRecord record = CacheManager.find(key);
        return record == null ? null : readCache(record, mApi, params);
    }
}
