package com.zaltatro.dalvatec.http;

import com.dalvatec.app_framework.BaseApplication;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.SmartCallFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.smartcache.CachingSystem;

/**
 * The HTTP clients and the Retrofit instances of the app server. The server's base URL is a
 * setting: the system property "dalvatec.server", or setBaseUrl before the first request; it
 * defaults to this machine. The partner service is reached under the same server (partnerUrl).
 */
public final class DalvaTecHttpManager {

    public static final String SERVER_PROPERTY = "dalvatec.server";

    private static String baseUrl = withSlash(System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080/"));
    private static DalvaTecHttpManager manager;

    private final OkHttpClient normalHttpClient;
    private final OkHttpClient appClient;
    private final OkHttpClient noneTimeOutClient;
    private final CachingSystem cachingSystem = new CachingSystem();
    private final Map<ModelHandler, WeakReference<Retrofit>> appRetrofits = new WeakHashMap<>();
    private final Map<ModelHandler, WeakReference<Retrofit>> noneTimeOutRetrofits = new WeakHashMap<>();

    private DalvaTecHttpManager() {
        normalHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new PartnerInterceptor())
                .build();
        appClient = normalHttpClient.newBuilder().addInterceptor(new SessionInterceptor()).build();
        noneTimeOutClient = appClient.newBuilder().readTimeout(0, TimeUnit.SECONDS).writeTimeout(0, TimeUnit.SECONDS).build();
    }

    public static synchronized DalvaTecHttpManager getManager() {
        if (manager == null) {
            manager = new DalvaTecHttpManager();
        }
        return manager;
    }

    /**
     * Points the app at another server; the clients and Retrofit instances are built anew.
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = withSlash(url);
        manager = null;
    }

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The address of a partner service URL on the app's server: "http://name.host/path?query"
     * becomes base URL + "partner/name/path?query".
     */
    public static String partnerUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return url;
        }
        String host = httpUrl.host();
        int dot = host.indexOf('.');
        String service = dot > 0 ? host.substring(0, dot) : host;
        String query = httpUrl.encodedQuery();
        return getBaseUrl() + "partner/" + service + httpUrl.encodedPath() + (query == null ? "" : "?" + query);
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The client for other hosts (images, files, the partner service).
     */
    public OkHttpClient getNormalHttpClient() {
        return normalHttpClient;
    }

    /**
     * The client of the app server: it sends the session of the logged-in user.
     */
    public OkHttpClient getAppClient() {
        return appClient;
    }

    /**
     * The app server's Retrofit whose callbacks are posted through handler.
     */
    public synchronized Retrofit getAppRetrofit(ModelHandler handler) {
        WeakReference<Retrofit> ref = appRetrofits.get(handler);
        Retrofit retrofit = ref == null ? null : ref.get();
        if (retrofit == null) {
            retrofit = buildRetrofit(appClient, handler);
            appRetrofits.put(handler, new WeakReference<>(retrofit));
        }
        return retrofit;
    }

    public Retrofit getAppRetrofit() {
        return getAppRetrofit(BaseApplication.getAppContext().getModelHandler());
    }

    /**
     * As getAppRetrofit, with no read or write timeout, for uploads.
     */
    public synchronized Retrofit getNoneTimeOutAppRetrofit(ModelHandler handler) {
        WeakReference<Retrofit> ref = noneTimeOutRetrofits.get(handler);
        Retrofit retrofit = ref == null ? null : ref.get();
        if (retrofit == null) {
            retrofit = buildRetrofit(noneTimeOutClient, handler);
            noneTimeOutRetrofits.put(handler, new WeakReference<>(retrofit));
        }
        return retrofit;
    }

    private Retrofit buildRetrofit(OkHttpClient client, ModelHandler handler) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(new SmartCallFactory<>(cachingSystem, handler))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Sends a partner service call (a partnerUrl address, fixed when APIService loaded) to the
     * server the app is pointed at now.
     */
    private static class PartnerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl base = HttpUrl.parse(getBaseUrl());
            HttpUrl url = request.url();
            if (base != null && url.encodedPath().startsWith("/partner/")
                    && (!url.host().equals(base.host()) || url.port() != base.port())) {
                request = request.newBuilder().url(url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * Adds the stored session as X-Session-ID where the call does not set it itself.
     */
    private static class SessionInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // the session is stored through the application, so there is none before it starts
            if (request.header("X-Session-ID") == null && BaseApplication.getAppContext() != null) {
                String sessionId = PreferenceStore.getString("sessionId", null);
                if (sessionId != null) {
                    request = request.newBuilder().header("X-Session-ID", sessionId).build();
                }
            }
            return chain.proceed(request);
        }
    }
}
