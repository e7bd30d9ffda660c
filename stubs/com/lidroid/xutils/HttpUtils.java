// Stand-in for com.lidroid.xutils.HttpUtils of xUtils 2 (not served on Maven Central): sends a
// request with HttpURLConnection on a background thread (form body for POST/PUT, query string for
// the others) and reports the body text or the failure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int timeoutMs = 15000;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.timeoutMs = connTimeout;
    }

    public HttpUtils configTimeout(int timeout) {
        this.timeoutMs = timeout;
        return this;
    }

    /**
     * Here configTimeout and configSoTimeout set one shared value, used as both the connect and
     * the read timeout, so the later call wins; xUtils 2 keeps the connection and socket timeouts
     * apart.
     */
    public HttpUtils configSoTimeout(int timeout) {
        this.timeoutMs = timeout;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        if (callBack != null) {
            main.post(callBack::onStart);
        }
        // onLoading is never called here, though xUtils 2 reports progress through it, and the
        // result is always the body as a String, cast unchecked to T.
        EXECUTOR.execute(() -> {
            try {
                String[] r = execute(method, url, params);
                int code = Integer.parseInt(r[0]);
                if (callBack == null) {
                    return;
                }
                if (code >= 200 && code < 300) {
                    ResponseInfo<T> info = new ResponseInfo<>((T) r[1], code);
                    main.post(() -> callBack.onSuccess(info));
                } else {
                    HttpException e = new HttpException(code, r[1]);
                    main.post(() -> callBack.onFailure(e, r[1]));
                }
            } catch (Exception e) {
                if (callBack != null) {
                    HttpException he = new HttpException(e.getMessage(), e);
                    main.post(() -> callBack.onFailure(he, String.valueOf(e.getMessage())));
                }
            }
        });
    }

    private String[] execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
        boolean hasBody = method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT;
        StringBuilder query = new StringBuilder();
        StringBuilder form = new StringBuilder();
        if (params != null) {
            append(query, params.getQueryStringParams());
            append(hasBody ? form : query, params.getBodyParams());
        }
        String target = url;
        if (query.length() > 0) {
            target += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        c.setRequestMethod(method.name());
        if (params != null) {
            for (String[] h : params.getHeaders()) {
                c.setRequestProperty(h[0], h[1]);
            }
        }
        if (hasBody) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        }
        c.disconnect();
        return new String[]{String.valueOf(code), out.toString("UTF-8")};
    }

    private static void append(StringBuilder sb, List<String[]> pairs) throws Exception {
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
        }
    }
}
