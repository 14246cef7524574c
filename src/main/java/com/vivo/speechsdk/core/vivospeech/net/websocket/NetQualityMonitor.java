/*
 * Measures WebSocket round-trip latency on its own HandlerThread. Messages 10003 and 10004 record
 * ping sends and pongs by ping id in pendingPings, 10002 and 10005 feed message arrival times to
 * checkLatency, and arg1 10001 marks a detect ping as timed out. Ordinary pongs update a running
 * average; detect pongs, and pongs at least twice that average, go to a detect average reset after
 * a batch of detectPolicy.a() samples. checkLatency starts a detect round when message gaps and
 * time since the last batch reach policy thresholds, deferring it through needDetect while pings
 * are outstanding.
 */
package com.vivo.speechsdk.core.vivospeech.net.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.net.websocket.policy.DefaultDetectPolicy;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NetQualityMonitor implements Handler.Callback {
    private static final String TAG = "NetQualityMonitor";

    /**
     * Uses this monitor as callback on its own looper, so messages are handled one at a time on
     * that thread.
     */
    public final Handler handler;
    public final DefaultDetectPolicy detectPolicy;
    public long lastMessageTime = 0;
    public long pingAvgLatency;
    public long detectAvgLatency;
    public int detectCount;
    public long detectTotalLatency;
    public int pingCount;
    public long totalPingLatency;
    public int detectRound;
    public volatile boolean needDetect=false;
    public final ConcurrentHashMap pendingPings = new ConcurrentHashMap();
    /**
     * Zero until the first detect batch completes, so the first time-since-detect check always
     * passes.
     */
    public long lastDetectTime=0;

    public NetQualityMonitor() {
        HandlerThread handlerThread = new HandlerThread("NetQualityMonitor_Handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        detectPolicy = new DefaultDetectPolicy();
    }

    @Override
    public boolean handleMessage(Message message) {
        // a detect ping timed out; its message id is the ping id
        if (message.arg1 == 10001) {
            LogUtil.d(TAG, "detect timeout | 200");
            accumulateDetectLatency((PingInfo) pendingPings.remove(String.valueOf(message.what)), 200);
        }
        switch (message.what) {
            case 10003: {
                boolean detect = message.arg1 == 1;
                String id = (String) message.obj;
                LogUtil.d(TAG, "ping | detect:" + detect + " id:" + id);
                pendingPings.put(id, new PingInfo(id, detect, System.currentTimeMillis()));
                break;
            }
            case 10004: {
                String id = (String) message.obj;
                PingInfo pingInfo = (PingInfo) pendingPings.remove(id);
                // An id already removed by its timeout lands here and returns before any deferred
                // detect starts.
                if (pingInfo == null) {
                    LogUtil.e(TAG, "lost ping info | " + id);
                    return false;
                }
                int latency = (int) (System.currentTimeMillis() - pingInfo.sendTime);
                LogUtil.d(TAG, "pong | detect:" + pingInfo.detect + " id:" + id + " dur:" + latency);
                if (pingInfo.detect) {
                    int requestCode = -1;
                    try {
                        requestCode = Integer.parseInt(id);
                    } catch (NumberFormatException ignored) {
                    }
                    // Only positive numeric ids cancel their pending timeout message, whose what
                    // equals the id; other ids record no latency.
                    if (requestCode > 0) {
                        handler.removeMessages(requestCode);
                        accumulateDetectLatency(pingInfo, latency);
                    } else {
                        LogUtil.w(TAG, "server not support ping/pong playload | " + id);
                    }
                } else {
                    // Example: average 40 ms and a pong of 85 ms (≥ 80) is turned into a detect
                    // sample and requests a detect round; it needs at least one earlier sample.
                    if (pingAvgLatency > 0 && pingCount > 0 && latency >= pingAvgLatency * 2) {
                        LogUtil.d(TAG, "Latency >= AvgLatency * 2  need detect");
                        pingInfo.detect = true;
                        needDetect = true;
                        accumulateDetectLatency(pingInfo, latency);
                    } else {
                        synchronized (this) {
                            //校验
                            if (!pingInfo.detect) {
                                // Integer division: totals of 100 ms over 3 pongs give 33.
                                pingAvgLatency = (totalPingLatency += latency) / (++pingCount);
                            }
                        }
                    }
                }
                if (needDetect) {
                    needDetect = false;
                    startDetect();
                }
                break;
            }
            case 10002: {
                // obj must hold a Long timestamp.
                checkLatency((long) message.obj);
                break;
            }
            case 10005: {
                LogUtil.d(TAG, "message time out !!! ");
                checkLatency(System.currentTimeMillis());
                break;
            }
        }
        return false;
    }

    /**
     * The first call only records the timestamp; later calls measure the gap, e.g. 4000 - 1000 =
     * 3000 ms, against detectPolicy.c().
     */
    public final void checkLatency(long timestamp) {
        if (lastMessageTime != 0) {
            long dur = timestamp - lastMessageTime;
            lastMessageTime = timestamp;
            LogUtil.d(TAG, "message latency | " + dur);
            final long pastTime = System.currentTimeMillis() - lastDetectTime;
            if (dur>=detectPolicy.c() && pastTime>=detectPolicy.b()) {
                if (pendingPings.size() > 0) {
                    needDetect = true;
                }else {
                    startDetect();
                }
            }
        } else {
            lastMessageTime = timestamp;
        }
    }

    /**
     * Averages detect samples per batch; when the count reaches detectPolicy.a() it stamps
     * lastDetectTime and resets all three totals.
     */
    public final synchronized void accumulateDetectLatency(PingInfo pingInfo, int latency) {
        if (pingInfo==null || !pingInfo.detect){
            return;
        }
        detectTotalLatency = detectTotalLatency+latency;
        detectAvgLatency = (detectTotalLatency)/(++detectCount);
        if (detectCount >= detectPolicy.a()) {
            lastDetectTime = System.currentTimeMillis();
            LogUtil.d(TAG, "detect net quality | avgLatency:" + detectAvgLatency  + " count:" + detectCount);
            detectTotalLatency = 0;
            detectCount = 0;
            detectAvgLatency = 0;
        }
    }

    public final void startDetect() {
        // needDetect stays true until the round count reaches a multiple of detectPolicy.a(); with
        // a() = 3, rounds 1 and 2 set it, round 3 clears it.
        needDetect = (++detectRound % detectPolicy.a()) != 0;
        String.valueOf(Math.abs(UUID.randomUUID().hashCode()));
        throw null;
    }

    public class PingInfo {
        public boolean detect;
        public final long sendTime;

        public PingInfo(String id, boolean detect, long sendTime) {
            this.detect = detect;
            this.sendTime = sendTime;
        }
    }
}
