/*
 * Resolves host names for OkHttp with a time limit and a one-day in-memory cache. lookup first
 * returns an unexpired cached entry. Otherwise it runs InetAddress.getAllByName on the shared
 * thread pool, waits up to timeoutMillis, stores the result with a fresh expiry and returns it.
 * Every failure, including a timeout, surfaces as UnknownHostException carrying the original
 * cause.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

public class OkHttpDns implements Dns {

    /**
     * Maps hostname to DnsInfo and is guarded by synchronizing on the map itself; entries are
     * replaced but never removed, so an expired entry stays until the next successful lookup of
     * that host.
     */
    public final HashMap dnsCache = new HashMap();
    public final long timeoutMillis;

    public OkHttpDns(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        if (hostname == null) throw new UnknownHostException("hostname == null");
        // 先判断缓存
        DnsInfo dnsInfo;
        synchronized (dnsCache) {
            dnsInfo = (DnsInfo) dnsCache.get(hostname);
        }
        long currentTime = System.currentTimeMillis();
        // The lock is released before resolving, so two threads missing the same host both
        // resolve, and the later put wins.
        if (dnsInfo != null && dnsInfo.expireTime > currentTime) {
            return dnsInfo.addresses;
        }

        try {
            FutureTask<List<InetAddress>> futureTask = new FutureTask<>(new Callable<List<InetAddress>>() {
                @Override
                public List<InetAddress> call() throws UnknownHostException {
                    return Arrays.asList(InetAddress.getAllByName(hostname));
                }
            });
            DefaultThreadCachePool.getInstance().execute(futureTask);
            // Blocks the calling thread; a TimeoutException, InterruptedException or
            // ExecutionException from the resolver all land in the catch below.
            List<InetAddress> addresses = futureTask.get(timeoutMillis, TimeUnit.MILLISECONDS);
            DnsInfo newDnsInfo = new DnsInfo();
            newDnsInfo.addresses = addresses;
            newDnsInfo.expireTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;// 缓存一天时间
            synchronized (dnsCache) {
                dnsCache.put(hostname, newDnsInfo);
            }
            return addresses;
        } catch (Exception e) {
            LogUtil.e("OkHttpDns", "lookup error ", e);
            // OkHttp treats UnknownHostException as a resolution failure, so wrapping keeps that
            // handling while initCause preserves the real reason for the log.
            UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname + " | " + e.getMessage());
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }

    public class DnsInfo {
        public List<InetAddress> addresses;
        public long expireTime;
    }
}
