package com.zenmerix.jiepai.utils.my;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous OkHttp calls; the callbacks run on OkHttp's threads. When the system property
 * "jiepai.server" is set (for example http://localhost:8080), its scheme, host and port take the
 * place of every url's, so that runs and tests reach the server stand-in on this machine.
 */
public class NetUtils {
    private static NetUtils mInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    public interface MyNetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    public static synchronized NetUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NetUtils();
        }
        return mInstance;
    }

    /**
     * GET; the params are appended to the url, which ends in "?".
     */
    public void getDataAsynFromNet(String url, Map<String, String> params, MyNetCall call) {
        enqueue(new Request.Builder().url(route(url, params)), call);
    }

    /**
     * GET with the token in the "token" header; params may be null.
     */
    public void getDataAsynFromNetToken(String url, String token, Map<String, String> params, MyNetCall call) {
        enqueue(new Request.Builder().url(route(url, params)).header("token", token), call);
    }

    /**
     * Form POST with the token in the "token" header.
     */
    public void postDataAsynToNet(String url, String token, Map<String, String> params, MyNetCall call) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(route(url, null)).header("token", token).post(body.build()), call);
    }

    private void enqueue(Request.Builder request, MyNetCall call) {
        mClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                call.failed(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                call.success(c, response);
            }
        });
    }

    /**
     * The url with the params appended, on the "jiepai.server" host when that is set.
     */
    private static String route(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                char last = builder.charAt(builder.length() - 1);
                if (last != '?' && last != '&') {
                    builder.append(builder.indexOf("?") < 0 ? '?' : '&');
                }
                builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
            }
        }
        String server = System.getProperty("jiepai.server");
        if (server == null || server.isEmpty()) {
            return builder.toString();
        }
        HttpUrl base = HttpUrl.get(server);
        return HttpUrl.get(builder.toString()).newBuilder()
                .scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
