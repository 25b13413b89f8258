/*
 * OkHttp interceptor that puts the User-Agent given at construction on each outgoing request, then
 * passes the request on down the chain.
 */
package net.lanrelor.zldd_student.base;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the app's User-Agent on every request.
 */
public class CommonInterceptor implements Interceptor {

    private final String userAgent;

    public CommonInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already set instead of adding a second one.
        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(request);
    }
}
