// Stand-in for ByteDance's retrofit2 HTTP interface library (not served by any registry): the client that implements
// an annotated interface over HttpURLConnection, JSON by Gson.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import g.base.HeaderPair;
import g.base.RetrofitCallback;
import g.base.RetrofitResponse;
import g.channel.account.TokenSyncManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements an HTTP interface for one base URL: each method's annotations give the request (GET/POST path resolved
 * against the base URL, {@code @Url}, {@code @Query}/{@code @QueryMap}, form {@code @Field}/{@code @FieldMap},
 * {@code @HeaderList}, {@code @AddCommonParam}); a {@link Call} return type is served here, any other one by the
 * {@link CallAdapter} the owner gives. Every request carries the token headers of {@link TokenSyncManager} (the
 * passport session), under the request's own headers.
 */
public final class RetrofitClient {

    /** Turns a call into a method's declared return type other than {@link Call} (e.g. LiveData). */
    public interface CallAdapter {
        /** The type of the body for this return type. */
        Type responseType(Type returnType);

        Object adapt(Call<?> call);
    }

    /** The parameters every request with {@code @AddCommonParam true} carries in its query. */
    public interface CommonParams {
        Map<String, String> get();
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    private final String baseUrl;
    private final CallAdapter adapter;
    private final CommonParams commonParams;

    public RetrofitClient(String baseUrl, CallAdapter adapter, CommonParams commonParams) {
        this.baseUrl = baseUrl;
        this.adapter = adapter;
        this.commonParams = commonParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Type returnType = method.getGenericReturnType();
            boolean isCall = returnType instanceof ParameterizedType
                    && ((ParameterizedType) returnType).getRawType() == Call.class;
            Type bodyType = isCall ? ((ParameterizedType) returnType).getActualTypeArguments()[0]
                    : adapter.responseType(returnType);
            HttpCall<Object> call = request(method, args == null ? new Object[0] : args, bodyType);
            return isCall ? call : adapter.adapt(call);
        });
    }

    @SuppressWarnings("unchecked")
    private HttpCall<Object> request(Method method, Object[] args, Type bodyType) throws IOException {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        HttpCall<Object> call = new HttpCall<>(get != null ? "GET" : "POST", bodyType);
        String url = new URL(new URL(baseUrl), get != null ? get.value() : post.value()).toString();
        StringBuilder query = new StringBuilder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Url) {
                    url = (String) args[i];
                } else if (a instanceof AddCommonParam && Boolean.TRUE.equals(args[i])) {
                    append(query, commonParams.get());
                } else if (a instanceof Query) {
                    append(query, Collections.singletonMap(((Query) a).value(), args[i]));
                } else if (a instanceof QueryMap) {
                    append(query, (Map<?, ?>) args[i]);
                } else if (a instanceof Field) {
                    append(call.form, Collections.singletonMap(((Field) a).value(), args[i]));
                } else if (a instanceof FieldMap) {
                    append(call.form, (Map<?, ?>) args[i]);
                } else if (a instanceof HeaderList && args[i] != null) {
                    call.headers.addAll((List<HeaderPair>) args[i]);
                }
            }
        }
        call.url = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        if (method.getAnnotation(FormUrlEncoded.class) == null) {
            call.form.setLength(0);
        }
        return call;
    }

    private static void append(StringBuilder out, Map<?, ?> params) throws IOException {
        if (params == null) {
            return;
        }
        for (Map.Entry<?, ?> e : params.entrySet()) {
            if (e.getValue() != null) {
                out.append(out.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
    }

    /** One request, sent on {@link #execute()} or in the background on {@link #enqueue}. */
    private static final class HttpCall<T> implements Call<T> {
        final String method;
        final Type bodyType;
        final StringBuilder form = new StringBuilder();
        final List<HeaderPair> headers = new ArrayList<>();
        String url;

        HttpCall(String method, Type bodyType) {
            this.method = method;
            this.bodyType = bodyType;
        }

        @Override
        @SuppressWarnings("unchecked")
        public RetrofitResponse<T> execute() throws IOException {
            HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
            c.setRequestMethod(method);
            TokenSyncManager.addRequestHeader(url).forEach(c::setRequestProperty);
            for (HeaderPair h : headers) {
                c.setRequestProperty(h.getName(), h.getValue());
            }
            try {
                if ("POST".equals(method)) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = c.getResponseCode();
                String text = read(code >= 400 ? c.getErrorStream() : c.getInputStream());
                List<HeaderPair> responseHeaders = new ArrayList<>();
                for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
                    for (String v : e.getKey() == null ? Collections.<String>emptyList() : e.getValue()) {
                        responseHeaders.add(new HeaderPair(e.getKey(), v));
                    }
                }
                T body;
                try {
                    body = bodyType == String.class ? (T) text : (T) GSON.fromJson(text, bodyType);
                } catch (JsonParseException e) {
                    if (code < 300) {
                        throw new IOException("unreadable body from " + url, e);
                    }
                    body = null;
                }
                return new RetrofitResponse<>(new RetrofitResponse.Raw(code, c.getResponseMessage()), responseHeaders, body);
            } finally {
                c.disconnect();
            }
        }

        @Override
        public void enqueue(RetrofitCallback<T> callback) {
            EXECUTOR.execute(() -> {
                try {
                    RetrofitResponse<T> response = execute();
                    MAIN.post(() -> callback.onResponse(this, response));
                } catch (Exception e) {
                    MAIN.post(() -> callback.onFailure(this, e));
                }
            });
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            try (InputStream input = in) {
                return new String(input.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }
}
