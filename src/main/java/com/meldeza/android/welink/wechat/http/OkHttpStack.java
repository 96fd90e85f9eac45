package com.meldeza.android.welink.wechat.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.ellaza.android.net.ServerSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Carries Volley's requests over OkHttp, whose cookie jar keeps the session. Every URL passes
 * through ServerSettings before the call.
 */
public class OkHttpStack implements HttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        OkHttpClient call = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(ServerSettings.url(request.getUrl()));
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : additionalHeaders.entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }
        byte[] body = request.getBody();
        RequestBody requestBody = body == null ? null
                : RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (requestBody != null) {
                    builder.post(requestBody);
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            case Request.Method.PUT:
                builder.put(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.PATCH:
                builder.patch(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
        Response response = call.newCall(builder.build()).execute();
        BasicHttpResponse result = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), response.code(), response.message()));
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody responseBody = response.body();
        byte[] bytes = responseBody == null ? new byte[0] : responseBody.bytes();
        entity.setContent(new ByteArrayInputStream(bytes));
        entity.setContentLength(bytes.length);
        if (responseBody != null && responseBody.contentType() != null) {
            entity.setContentType(responseBody.contentType().toString());
        }
        result.setEntity(entity);
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            result.addHeader(headers.name(i), headers.value(i));
        }
        return result;
    }
}
