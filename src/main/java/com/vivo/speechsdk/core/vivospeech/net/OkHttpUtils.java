/*
 * Holds one lazily created OkHttpClient for plain HTTP calls. It is built with 30 s connect and
 * write timeouts, a 60 s read timeout, a 30 s ping interval and the caching OkHttpDns, which
 * limits each lookup to 5000 ms. The nested holder class creates the instance on the first
 * getInstance call, and JVM class initialization ensures this happens once.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class OkHttpUtils {

    public static final long DEFAULT_CONNECT_TIME = 30;
    public static final long DEFAULT_READ_TIME = 60;
    public static final long DEFAULT_WRITE_TIME = 30;
    public static final long DEFAULT_PINGINTERVAL_TIME = 30;
    /**
     * Applied in milliseconds by OkHttpDns, unlike the other constants here, which are applied in
     * seconds.
     */
    public static final long DEFAULT_DNS_TIME = 5000;

    public OkHttpClient client;

    public static OkHttpUtils getInstance() {
        return OkHttpHolder.instance;
    }

    public OkHttpUtils() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        client = builder
                .connectTimeout(DEFAULT_CONNECT_TIME, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIME, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIME, TimeUnit.SECONDS)
                .pingInterval(DEFAULT_PINGINTERVAL_TIME, TimeUnit.SECONDS)
                .dns(new OkHttpDns(DEFAULT_DNS_TIME))
                .build();
    }

    public final OkHttpClient getOkHttpClient() {
        return client;
    }

    /*********************************************************************/
    /*****************************  Builder Method   ***********************/
    /*********************************************************************/

    public final OkHttpUtils setOkHttpClient(OkHttpClient client) {
        // Replaces the client for every user of the singleton; later getOkHttpClient calls return
        // the new one.
        this.client = client;
        return this;
    }

    public static class OkHttpHolder {
        public static final OkHttpUtils instance = new OkHttpUtils();
    }
}
