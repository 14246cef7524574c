/*
 * Owns the OkHttpClient and the connection pool shared by all WebSocket connections. init must run
 * before any socket is opened, since client stays null until init or setOkHttpClient sets it. The
 * pool settings are forwarded to WebSocketConnectionPool. newWebSocket builds each socket with its
 * own ping interval and falls back to the one given to init. WebSocketCall and WebSocketConnection
 * reach both the pool and this factory through getInstance.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

public final class OkHttpWsUtils {

    /**
     * These defaults are in milliseconds, the unit init applies to its arguments.
     */
    public static final long DEFAULT_CONNECT_TIME = 5000;
    public static final long DEFAULT_READ_TIME = 60 * 1000L;
    public static final long DEFAULT_WRITE_TIME = 60 * 1000L;
    public static final long DEFAULT_PING_INTERNAL = 70 * 1000L;

    public OkHttpClient client;

    /**
     * The single pool for the process; WebSocketCall and WebSocketConnection obtain it through
     * getConnPool, so enable, size and keep-time settings apply to every connection.
     */
    public final WebSocketConnectionPool connPool = new WebSocketConnectionPool();

    /**
     * Ping interval remembered from init and used by newWebSocket when a caller passes 0.
     */
    public long pingInterval;

    public static OkHttpWsUtils getInstance() {
        return OkHttpWsHolder.instance;
    }

    public OkHttpWsUtils() {
    }

    /**
     * 初始化okhttp
     */
    public final void init(long connectTime, long readTime, long writeTime, long pingInternal) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connectTime, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTime, TimeUnit.MILLISECONDS);
        builder.writeTimeout(writeTime, TimeUnit.MILLISECONDS);
        // DNS lookups get their own limit, equal to the connect timeout.
        builder.dns(new OkHttpDns(connectTime));
        builder.cache(null);
        // With retries off, a failed handshake reaches the listener's onFailure instead of OkHttp
        // trying the connection again.
        builder.retryOnConnectionFailure(false); // 取消重连
        builder.pingInterval(pingInternal, TimeUnit.MILLISECONDS); //设置ping时间间隔
        pingInterval = pingInternal;
        client = builder.build();
    }


    /**
     * 获取连接池启用状态
     */
    public final boolean getConnPoolEnable() {
        if (connPool != null) {
            return connPool.isEnable();
        }
        return false;
    }

    /**
     * 连接池中该url的可用连接数
     */
    public final int getPoolAvailableConnNum(String requestUrl) {
        return connPool.getAvailableConnectionNum(requestUrl);
    }

    /**
     * 连接池是否启用
     */
    public final void setConnPoolEnable(boolean enable) {
        if (connPool != null) {
            connPool.setEnable(enable);
        }
    }

    /**
     * 连接池内最大WebSocketConnection个数
     */
    public final void setConnPoolMaxConnNum(int maxValue) {
        if (connPool != null) {
            connPool.setmMaxConnNum(maxValue);
        }
    }

    /**
     * 设置连接池内WebSocketConnection的保存时长
     */
    public final void setConnPoolConnKeepTime(long milliSec) {
        if (connPool != null) {
            connPool.setmConnKeepTime(milliSec);
        }
    }

    /*********************************************************************/
    /*****************************  WebSocket   ***********************/
    /*********************************************************************/

    /**
     * 构建websocket
     */
    public final WebSocket newWebSocket(Request wsRequest, WebSocketListener listener, long interval) {
        if (wsRequest != null) {
            // Example: after init with 70000, an interval of 0 gives 70000 ms, while 20000
            // overrides it for this socket only.
            long realPingInterval = interval == 0 ? pingInterval : interval;
            LogUtil.i("OkHttpWsClient", "realPingInterval | " + realPingInterval);
            // Building RealWebSocket directly lets each socket have its own ping interval instead
            // of the client's; connect starts the handshake asynchronously, and results arrive
            // through the listener.
            RealWebSocket webSocket = new RealWebSocket(wsRequest, listener, new Random(), realPingInterval);
            webSocket.connect(client);
            return webSocket;
        }
        return null;
    }

    /**
     * 构建WebSocketCall对象
     */
    public final WebSocketCall newWebSocketCall(long id, String requestUrl, int type, IWebSocketListener listener) {
        if (!TextUtils.isEmpty(requestUrl)) {
            // An empty or null URL yields null; otherwise the call binds to a pooled or new
            // connection in its constructor, but no handshake starts until start is called.
            return new WebSocketCall(id, requestUrl, listener);
        }
        return null;
    }

    /**
     * 获取连接池对象
     */
    public final WebSocketConnectionPool getConnPool() {
        return connPool;
    }

    /**
     * 获取okhttpclient对象
     */
    public final OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * 设置okhttpclient对象
     */
    public final OkHttpWsUtils setOkHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public static class OkHttpWsHolder {
        public static final OkHttpWsUtils instance = new OkHttpWsUtils();
    }
}
