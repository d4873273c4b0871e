/*
 * Runs each request on a shared cached thread pool, sends the params URL-encoded as UTF-8, and
 * reads the whole body as UTF-8 text. A failed connection, a timeout or a status other than 200
 * becomes the network error. A body that is not a JSON object becomes the parse error. Both go to
 * callback.onFailed on the main thread. A parsed object goes to the subclass's parseResponse,
 * which gets only the JSON; reporting success is left to the subclass, through the protected
 * callback field.
 */
package com.nortavo.platform.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one request off the main thread and hands the JSON answer to parseResponse on the main
 * thread, where the callbacks may touch views. get sends the params as a query string; every other
 * verb sends them as a form POST.
 */
public abstract class BaseRequest {
    /**
     * A cached pool starts a new thread when none is idle, so concurrent requests run side by side
     * instead of queueing.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Every result and failure is posted through this handler, which is how they reach the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Overwritten by each execute and read only when a failure is delivered, so an instance should
     * carry one request at a time; otherwise a late failure goes to the newer callback.
     */
    protected WMHttpCallback callback;

    protected abstract void parseResponse(JSONObject jsonObject);

    public void get(String url, Map<String, String> params, WMHttpCallback cb) {
        execute(url, params, false, cb);
    }

    public void post(String url, Map<String, String> params, WMHttpCallback cb) {
        execute(url, params, true, cb);
    }

    /**
     * send, request, sendRequest and sendSessionRequest all just call post; none of them adds
     * headers, a session or any other state.
     */
    public void send(String url, Map<String, String> params, WMHttpCallback cb) {
        post(url, params, cb);
    }

    /** The flag is the callers' own; this transport sends the same POST either way. */
    public void send(String url, Map<String, String> params, boolean flag, WMHttpCallback cb) {
        post(url, params, cb);
    }

    public void request(String url, Map<String, String> params, WMHttpCallback cb) {
        post(url, params, cb);
    }

    /** The flag is the callers' own; this transport sends the same POST either way. */
    public void request(String url, Map<String, String> params, boolean flag, WMHttpCallback cb) {
        post(url, params, cb);
    }

    public void sendRequest(String url, Map<String, String> params, WMHttpCallback cb) {
        post(url, params, cb);
    }

    public void sendSessionRequest(String url, Map<String, String> params, WMHttpCallback cb) {
        post(url, params, cb);
    }

    private void execute(final String url, final Map<String, String> params, final boolean isPost, WMHttpCallback cb) {
        // Stored before the task is queued, so a failure posted from the worker always finds it.
        callback = cb;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // Every exception from fetch, whether connect error, timeout or non-200
                    // status, maps to the same network error, so the listener can't tell them
                    // apart.
                    body = fetch(url, encode(params), isPost);
                } catch (Exception e) {
                    WMLog.error("request " + url + " failed: " + e);
                    deliverFailure(WMError.getNetworkError());
                    return;
                }
                final JSONObject json;
                try {
                    // JSONObject needs a top-level object, so an array, plain text or an empty
                    // body ends in the catch below.
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    WMLog.error("request " + url + " answered no JSON: " + body);
                    deliverFailure(WMError.getRequestParseError());
                    return;
                }
                // Parsing happens on the worker thread; only parseResponse runs on the main
                // thread.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        parseResponse(json);
                    }
                });
            }
        });
    }

    private void deliverFailure(final WMError error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // With no callback set, the failure is only logged and then dropped.
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Joins the entries as k=v pairs with '&' in the map's iteration order; a null map gives ""
     * and a null value gives an empty value, e.g. {a=1, b=null} becomes "a=1&b=".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Keys and values are encoded separately, so an '=' or '&' inside one is escaped
                // and can't split a pair.
                query.append(Uri.encode(entry.getKey())).append('=');
                if (entry.getValue() != null) {
                    query.append(Uri.encode(entry.getValue()));
                }
            }
        }
        return query.toString();
    }

    private static String fetch(String url, String query, boolean isPost) throws Exception {
        // For GET the query is appended with '?' or, when the URL already has a query, with '&',
        // e.g. "path?x=1" plus "a=1" gives "path?x=1&a=1". A GET with no params is sent as is.
        if (!isPost && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 15 s per read wait; these are not a limit on the whole exchange.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (isPost) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                // The body is the same query string, as UTF-8 bytes, matching the charset named in
                // the header.
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Only 200 passes; any other status, other 2xx codes included, is thrown as an
            // IOException and reported as the network error.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and after every exception, so each connection is closed.
            connection.disconnect();
        }
    }
}
