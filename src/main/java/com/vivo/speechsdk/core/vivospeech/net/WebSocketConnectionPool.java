/*
 * Pools reusable WebSocket connections in a static concurrent map and runs a background cleaner
 * that drops unhealthy connections and evicts long-unused ones. addConnection admits a connection
 * only while the pool is enabled and no pooled connection matches its URL, then starts the cleaner
 * if the running flag is clear. The cleaner rescans after each eviction, waits on cleanLock
 * between scans, and stops once a scan counts nothing and the map is still empty. Every field
 * except cleanThread is static, so all instances share one map, one flag and one set of limits.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import android.text.TextUtils;

import com.vivo.speechsdk.base.thread.DefaultThreadFactory;
import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WebSocketConnectionPool {
    private static final String TAG = "WebSocketConnectionPool";

    //线程池
    public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new DefaultThreadFactory("WebSocket Connection Pool, thread No.", true));
    /**
     * Monitor the cleaner waits on between scans; destroyAllConn notifies it to end the wait
     * early.
     */
    public static final Object cleanLock=new Object();

    // value stored for every connection put into the pool
    public static final Object presentMarker = new Object();

    // all connections in the pool
    public static final ConcurrentHashMap<WebSocketConnection, Object> connections = new ConcurrentHashMap<WebSocketConnection, Object>();

    public final CleanThread cleanThread;
    /**
     * Set by addConnection and cleared by the cleaner, both under the class lock, so addConnection
     * submits a cleaner only when none is scanning.
     */
    public static final AtomicBoolean cleanThreadRunning = new AtomicBoolean(false);
    /**
     * When a scan counts more idle connections than this, the longest-unused one is evicted.
     */
    public static int maxConnNum;
    /**
     * Milliseconds a connection may stay unused, compared against differences of
     * System.currentTimeMillis.
     */
    public static long connKeepTime;

    /**
     * False by default, so nothing is pooled until setEnable(true); disabling later leaves pooled
     * connections in place.
     */
    public static boolean enabled=false;

    /**
     * Each pass counts connections with calls as in use, destroys unhealthy ones, and counts the
     * rest as idle or communicating while tracking the one unused longest; then it evicts that one
     * and rescans, waits, or ends.
     */
    public static final class CleanThread implements Runnable {
        @Override
        public final void run() {
            while (true) {
                long now = System.currentTimeMillis();

                WebSocketConnection longestNoUseConn = null;
                long longestNoUseTime = 0;

                int inuses = 0;
                int idles = 0;
                //正在通信
                int communicationNum = 0;
                int unhealthyConnNum = 0;
                LogUtil.d(TAG, "clean thread function start now="+now);
                for (final Iterator<WebSocketConnection> it = connections.keySet().iterator(); it.hasNext(); ) {
                    WebSocketConnection connection = it.next();
                    // Connections carrying calls are skipped before the health check, so this pass
                    // never destroys or evicts them.
                    if (connection.checkAndGetCallsOnConn() > 0) {
                        inuses++;
                        continue;
                    }
                    if (!connection.isHealthy()){
                        LogUtil.i(TAG, "unhealthy conn destroy");
                        unhealthyConnNum++;
                        connection.destroy();
                        it.remove();
                        continue;
                    }
                    //空闲
                    if (connection.isIdle()) {
                        idles++;
                    } else {
                        communicationNum++;
                    }
                    //空闲时间
                    long noUseDuration = now - connection.getConnWithNoUserAtTime();
                    if (noUseDuration > longestNoUseTime) {
                        longestNoUseConn = connection;
                        longestNoUseTime = noUseDuration;
                    }
                }
                LogUtil.i(TAG, "use =" + inuses + " idle =" + idles + " communicationNum =" + communicationNum + " longestIdleDur =" + longestNoUseTime + " unhealthyConnNum =" + unhealthyConnNum + " mConnKeepTime ="  + connKeepTime + " mMaxConnNum=" + maxConnNum + " now =" + now);
                long nanos = -1;
                //超过最大链接时间 或 大于最大保留连接数
                if (longestNoUseTime >= connKeepTime || idles > maxConnNum) {
                    if (longestNoUseConn != null) {
                        connections.remove(longestNoUseConn);
                        LogUtil.i(TAG, "clear longestNoUseTime conn");
                    }
                    if (longestNoUseConn != null) {
                        longestNoUseConn.destroy();
                    }
                    // Rescans with no wait, so several overdue connections are cleared in
                    // consecutive passes.
                    continue;
                }else if (idles > 0) {
                    // Waits until the longest-unused connection reaches the keep time, e.g. 50000
                    // - 30000 = 20000 ms.
                    nanos = connKeepTime - longestNoUseTime;
                } else if (inuses > 0) {
                    // With no idle connection counted, the next check is a full keep time away.
                    nanos = connKeepTime;
                } else if (communicationNum > 0) {
                    nanos = connKeepTime;
                } else {
                    // Nothing countable was found. Under the class lock, a connection added since
                    // the scan makes the loop rescan; otherwise the flag is cleared so the next
                    // addConnection restarts the loop.
                    synchronized (WebSocketConnectionPool.class) {
                        if (!connections.isEmpty()) {
                            continue;
                        }
                        if (!connections.isEmpty()) {
                            LogUtil.e(TAG, "clean pool want to close, but conn list is not empty");
                            for (final Iterator<WebSocketConnection> it = connections.keySet().iterator(); it.hasNext(); ) {
                                WebSocketConnection connection = it.next();
                                if (connection != null) {
                                    LogUtil.e(TAG, "error conn isHealthy =" + connection.isHealthy() + " isIdle =" + connection.isIdle() + " noUserAtTime=" + connection.getConnWithNoUserAtTime() + " idleTime =" + connection.getIdleAtTime() + " now =" + now);
                                    connection.destroy();
                                    it.remove();
                                }
                            }
                        }
                        cleanThreadRunning.set(false);
                    }
                    nanos = -1;
                }
                // Reached with -1 after the empty-pool branch cleared the flag, so the next
                // addConnection submits a fresh cleaner.
                if (nanos == -1) {
                    LogUtil.i(TAG, "Clean Thread Closed");
                    return;
                }
                // The value goes to Object.wait and so counts milliseconds; zero skips the wait
                // and rescans at once.
                if (nanos > 0) {
                    long ms = nanos;
                    synchronized (cleanLock) {
                        try {
                            LogUtil.i(TAG, "clean thread  waitNanos="+nanos);
                            // An interrupt is swallowed and the loop rescans.
                            cleanLock.wait(ms);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults: at most five idle connections, each kept unused for up to 50000 ms.
     */
    public WebSocketConnectionPool() {
        this(5, 50000);
    }

    /**
     * Writes the shared static limits, so any new instance changes them for all instances and for
     * a running cleaner.
     */
    public WebSocketConnectionPool(int maxIdleConningNum, long keepAliveDuration) {
         maxConnNum = maxIdleConningNum;
         connKeepTime = keepAliveDuration;
         cleanThread = new CleanThread();
    }

    public final int getConnNum() {
        return connections.size();
    }

    /**
     * Counts every pooled connection that isSameUrl matches, whatever its state; a null or empty
     * URL gives 0.
     */
    public final int getConnectionNum(final String url) {
        int cnt = 0;
        if (!TextUtils.isEmpty(url)) {
            for (final Iterator<WebSocketConnection> it = connections.keySet().iterator(); it.hasNext(); ) {
                final WebSocketConnection connection = it.next();
                if (connection.isSameUrl(url)) {
                    cnt ++;
                }
            }
        }
        LogUtil.i(TAG, "connection num in list cnt = " + cnt);
        return cnt;
    }

    /**
     * Gets and returns connections of the reuse address
     */
    public final WebSocketConnection getAvailableConnection(final String url) {
        // Returns the first match in ConcurrentHashMap's unspecified iteration order and leaves it
        // pooled; a null or empty URL, or no match, gives null.
        if (!TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, "check pool list to find a available connection");
            for (final Iterator<WebSocketConnection> it = connections.keySet().iterator(); it.hasNext(); ) {
                final WebSocketConnection connection = it.next();
                if (connection.isAvailable(url)) {
                    LogUtil.i(TAG, "has find a available connection");
                    return connection;
                }
            }
        }
        return null;
    }

    /**
     * gets  the number of connections available of the reuse address
     */
    public final int getAvailableConnectionNum(final String url) {
        int cnt = 0;
        if (!TextUtils.isEmpty(url)) {
            for (final Iterator<WebSocketConnection> it = connections.keySet().iterator(); it.hasNext(); ) {
                final WebSocketConnection connection = it.next();
                if (connection.isAvailable(url)) {
                    cnt ++;
                }
            }
        }
        LogUtil.i(TAG, "available connection num = " + cnt);
        return cnt;
    }

    /**
     * Admission runs under the class lock the cleaner holds when deciding to stop, so the map and
     * the running flag are checked together; null is ignored.
     */
    public final void addConnection(final WebSocketConnection realConnection) {
        if (realConnection != null) {
            synchronized (WebSocketConnectionPool.class) {
                if (!enabled) {
                    LogUtil.i(TAG, "pool disable not add conn");
                    return;
                }
                if (getAvailableConnectionNum(realConnection.url) > 0) {
                    LogUtil.i(TAG, "has a available url conn in conn list , not add conn into pool");
                    return;
                }

                // Also rejects busy or unavailable connections with a matching URL, so through
                // this method the pool holds at most one connection per URL as isSameUrl judges
                // it.
                if (getConnectionNum(realConnection.url) > 0) {
                    LogUtil.i(TAG, "has a same url conn in conn list , not add conn into pool");
                    return;
                }
                LogUtil.i(TAG, "addConnection");
                connections.put(realConnection, presentMarker);
                // The flag is set before execute, so a later addConnection does not submit a
                // second cleaner.
                if (!cleanThreadRunning.get()) {
                    cleanThreadRunning.set(true);
                    LogUtil.d(TAG, "execute CleanThread");
                    threadPool.execute(cleanThread);
                }
            }
        }
    }

    /**
     * Removes without destroying; ConcurrentHashMap.remove throws NullPointerException for a null
     * argument.
     */
    public final void removeConnection(final WebSocketConnection connection) {
        if (connections != null) {
            connections.remove(connection);
        }
    }

    /**
     * Compares by reference, so only the same object counts as pooled; null gives false.
     */
    public final boolean checkConnection(final WebSocketConnection connection) {
        LogUtil.i(TAG, "checkConnection");
        if (connection != null) {
            for (final Iterator<WebSocketConnection> it = connections.keySet().iterator(); it.hasNext(); ) {
                final WebSocketConnection conn = it.next();
                if (conn == connection) {
                    return true;
                } else {
                    LogUtil.i(TAG, "this connection in pool");
                }
            }
        }
        LogUtil.i(TAG, "this connection not in pool");
        return false;
    }

    /**
     * Destroys the connections without calls and clears the pool.
     */
    public final void destroyAllConn() {
        final ArrayList<WebSocketConnection> destroyConns = new ArrayList<WebSocketConnection>();
        for (final Iterator<WebSocketConnection> it = connections.keySet().iterator(); it.hasNext(); ) {
            WebSocketConnection connection = it.next();
            // Only connections without calls are destroyed, after the scan ends.
            if (connection.getWebSocketCalls().isEmpty()) {
                destroyConns.add(connection);
                it.remove();
            }
        }
        for (final WebSocketConnection connection : destroyConns) {
            connection.destroy();
        }
        // Connections still carrying calls leave the pool here without being destroyed.
        connections.clear();
        // Wakes a waiting cleaner, which finds the map empty and ends unless a connection was
        // added in between.
        synchronized (cleanLock) {
            cleanLock.notify();
        }
    }

    public final boolean isEnable() {
        return enabled;
    }
    public final void setEnable(boolean enabled) {
        synchronized (WebSocketConnectionPool.class) {
            WebSocketConnectionPool.enabled = enabled;
        }
    }

    public final void setmMaxConnNum(int num) {
        maxConnNum = num;
    }

    public final void setmConnKeepTime(long connKeepTime) {
        WebSocketConnectionPool.connKeepTime = connKeepTime;
    }

    public final long getConnKeepTime() {
        return connKeepTime;
    }
}
