/*
 * Builds and caches the Retrofit service for the SDK's HTTP API, using a Gson converter, OkHttp
 * timeouts taken from the preference store, and three interceptors. AuthHeaderInterceptor adds app
 * and device headers to each request first. SignatureInterceptor then hashes the method, URL, body
 * and a timestamp into a signature header and retries failed sends, before the logging interceptor
 * runs. Callbacks are delivered on the main thread. The service is built lazily under the instance
 * lock, and reconfigure discards it and rebuilds it with new timeouts.
 */
package com.callebex.sdk.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.callebex.sdk.api.dto.KeyAccess;
import com.callebex.sdk.api.dto.Vehicle2;
import com.callebex.sdk.api.serializer.ApiDeviceListDeserializer;
import com.callebex.sdk.api.serializer.ApiItemListDeserializer;
import com.callebex.sdk.api.serializer.DateTimeSerializer;
import com.callebex.sdk.api.serializer.OtaApiTypeAdapterFactory;
import com.callebex.sdk.core.tool.HashingTool;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.prefs.PrefStore;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.joda.time.DateTime;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class AbstractApi {
    /**
     * Class logging identifier
     */
    private static final String TAG            = "AbstractApi";
    /**
     * Milliseconds added to the device clock when building the signed timestamp; it is static, so
     * one value is shared by every instance.
     */
    public static        long   timeOffset     = 0;
    public Url serverUrl;
    /**
     * Reads the package name, app label, version code and version name once, so the interceptors
     * can reuse them; field initializers such as gson run before this body. The timeout defaults
     * are in seconds and are passed through the preference store before use.
     */
    public AbstractApi(final Context ctx, final Url serverUrl) {
        this.serverUrl = serverUrl;
        this.context = ctx;
        packageName = this.context.getPackageName();
        appName = AbstractApi.getAppName(ctx);
        buildNumber = AbstractApi.getVersionCode(ctx);
        versionName = AbstractApi.getVersionName(ctx);
        readTimeout = 20L;
        connectTimeout = 10L;
    }

    /**
     * Serializes only fields marked with Expose, and registers custom adapters for Joda DateTime
     * and for the KeyAccess and Vehicle2 list types.
     */
    public Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .registerTypeAdapter(DateTime.class, new DateTimeSerializer())
            .registerTypeAdapter(new TypeToken<List<KeyAccess>>() {}.getType(), new ApiItemListDeserializer())
            .registerTypeAdapter(new TypeToken<List<Vehicle2>>() {}.getType(), new ApiDeviceListDeserializer())
            .registerTypeAdapterFactory(new OtaApiTypeAdapterFactory())
            .create();

    public final Context    context;
    public final String     packageName;
    public final String     appName;
    public final String     buildNumber;
    public final String     versionName;
    public       ApiServices apiServices;
    public       PrefStore   config;
    public       long       connectTimeout;
    public       long       readTimeout;

    public HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public final void log(String message) {
        }
    });

    /**
     * Replaces every character outside printable ASCII with '?', so the value can be sent in a header.
     */
    public static String escapeString(final String s) {
        // Returns the input unchanged when every code point lies in 32..126. At the first code
        // point outside that range, it copies the prefix into a Buffer and rewrites the rest. For
        // example, "Café" keeps "Caf", then code point 233 becomes '?', giving "Caf?". A surrogate
        // pair advances two chars but yields a single '?'.
        final int length = s.length();
        for (int i = 0; i < length; ) {
            final int codePoint = s.codePointAt(i);
            if (codePoint > 31 && codePoint < 127) {
                i += Character.charCount(codePoint);
                continue;
            }
            final Buffer buffer = new Buffer();
            buffer.writeUtf8(s, 0, i);
            while (i < length) {
                final int codePoint2 = s.codePointAt(i);
                int writeUtf8CodePoint = codePoint2;
                if (codePoint2 <= 31 || codePoint2 >= 127) {
                    writeUtf8CodePoint = '?';
                }
                buffer.writeUtf8CodePoint(writeUtf8CodePoint);
                i += Character.charCount(codePoint2);
            }
            return buffer.readUtf8();
        }
        return s;
    }

    public static String getAppName(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // A missing package gives the label "Unknown" instead of throwing.
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        }
        catch (PackageManager.NameNotFoundException ex) {
            applicationInfo = null;
        }
        String applicationLabel;
        if (applicationInfo != null) {
            applicationLabel = (String)packageManager.getApplicationLabel(applicationInfo);
        } else {
            applicationLabel = "Unknown";
        }
        return applicationLabel;
    }

    public static String getVersionCode(final Context context) {
        try {
            // If the package cannot be found, the version code falls back to "0" and the version
            // name to "0.0".
            return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException ex) {
            return "0";
        }
    }

    public static String getVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return "0.0";
        }
    }

    /**
     * These static accessors return the values cached at construction, and AuthHeaderInterceptor
     * reads them for every request.
     */
    public static String getAppName(final AbstractApi abstractApi) {
        return abstractApi.appName;
    }

    public static String getBuildNumber(final AbstractApi abstractApi) {
        return abstractApi.buildNumber;
    }

    public static String getPackageName(final AbstractApi abstractApi) {
        return abstractApi.packageName;
    }

    public static String getVersionName(final AbstractApi abstractApi) {
        return abstractApi.versionName;
    }

    public final synchronized ApiServices getApiServices() {
        // Because the method is synchronized, concurrent callers share one instance. Interceptors
        // run in the order they are added, so the auth headers exist before signing and the
        // logging interceptor sees the final request.
        if (this.apiServices == null) {
            OtaLogger.log(Log.DEBUG, TAG, "init OTA keys Private API on URL: " + this.serverUrl.getUrl());
            // The connect and read timeouts are the result of passing connectTimeout and
            // readTimeout through getCounter and getExpiresAt on the config, interpreted in
            // seconds.
            this.apiServices =
                    new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(this.gson)).baseUrl(this.serverUrl.getUrl()).client(
                            new OkHttpClient.Builder().connectTimeout(getConfig().getCounter(this.connectTimeout), TimeUnit.SECONDS).readTimeout(
                                    getConfig().getExpiresAt(this.readTimeout), TimeUnit.SECONDS).addInterceptor(new AuthHeaderInterceptor())
                                    .addInterceptor(new SignatureInterceptor()).addInterceptor(this.loggingInterceptor).build()).callbackExecutor(
                            new MainThreadExecutor()).build().create(ApiServices.class);
        }
        return this.apiServices;
    }

    public final PrefStore getConfig() {
        // Not synchronized; it creates the PrefStore on first use, whether called from
        // getApiServices or from an interceptor.
        if (this.config == null) {
            this.config = new PrefStore();
        }
        return this.config;
    }

    public synchronized void reconfigure(final int connectTimeout, final int readTimeout) {
        // Clearing the cached service forces getApiServices to rebuild it with the new timeouts;
        // the lock is reentrant, so the nested synchronized call proceeds.
        this.apiServices = null;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        getApiServices();
    }

    public final class AuthHeaderInterceptor implements Interceptor {
        @Override
        public final Response intercept(final Chain chain) throws IOException {
            // Manufacturer and model are cut to 30 chars, so a 35-char model sends only its first
            // 30. The User-Agent has the form appName/versionName/buildNumber, and only the app
            // name is escaped.
            return chain.proceed(chain.request().newBuilder().addHeader("auth-appId", getConfig().getToken())
                    .addHeader("sdk-version", "3.9.0").addHeader("mobile-os", "Android " + Build.VERSION.SDK_INT).
                            addHeader("mobile-manufacturer", Build.MANUFACTURER.substring(0, Math.min(30, Build.MANUFACTURER.length())))
                    .addHeader("mobile-model", Build.MODEL.substring(0, Math.min(30, Build.MODEL.length())))
                    .addHeader("app-identifier", getPackageName(AbstractApi.this)).addHeader("User-Agent",
                            String.format("%s/%s/%s", escapeString(getAppName(AbstractApi.this)), getVersionName(AbstractApi.this),
                                          getBuildNumber(AbstractApi.this))).build());
        }
    }

    public final class MainThreadExecutor implements Executor {
        /**
         * Retrofit posts every callback through this executor, so ApiCallback methods run on the
         * main looper thread.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public final void execute(final Runnable runnable) {
            this.handler.post(runnable);
        }
    }

    public final class SignatureInterceptor implements Interceptor {

        @Override
        public final Response intercept(final Chain chain) throws IOException {
            final Request request = chain.request();
            String string = "";
            // A request without a body signs an empty string in the body slot.
            if (request.body() != null) {
                final Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                // Reads the serialized body as UTF-8 text for inclusion in the signature.
                string = buffer.buffer().readUtf8();
                buffer.close();
            }
            // For example, a device clock of 1,000,000 ms with timeOffset -500 gives n = 999,500,
            // which is used both in the hash and in the auth-timestamp header.
            final long n = Calendar.getInstance().getTimeInMillis() + AbstractApi.timeOffset;
            // The hashed string is identifier, key, method, URL, body and timestamp joined by '+'.
            // The key is the secret when the URL contains "authenticate" and the label otherwise.
            final Request build = request.newBuilder().addHeader("auth-signature", HashingTool.toSha512(
                    new StringBuilder().append(getConfig().getIdentifier()).append("+").append(
                            request.url().toString().contains("authenticate") ? getConfig().getSecret() : getConfig().getLabel()).append("+")
                            .append(request.method()).append("+").append(request.url().toString()).append("+").append(string).append("+")
                            .append(n).toString())).addHeader("auth-timestamp", Long.toString(n)).build();
            Response response = null;
            IOException ex;
            int retryCount = 0;
            // Up to three attempts in total before the last failure is thrown
            do {
                ex = null;
                try {
                    response = chain.proceed(build);
                }
                catch (IOException ex2) {
                    // Keeps the most recent exception so it can be rethrown after the final
                    // attempt.
                    final IOException ex3 = ex = ex2;
                    OtaLogger.log(Log.ERROR, TAG,
                                  new StringBuilder().append("Exception : ").append(ex3.getMessage()).append(" (retry=").append(
                                          retryCount).append(")").toString());
                    ++retryCount;
                }
            } while (response == null && retryCount < 3);
            // The response is still null only when every attempt threw, and then ex holds the last
            // exception.
            if (response == null) {
                throw ex;
            }
            return response;
        }
    }
}
