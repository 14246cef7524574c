/*
 * Wraps one OkHttp WebSocket and tracks whether successive WebSocketCall users can share it.
 * connect performs the handshake once from the not-yet-connected state and afterwards only replays
 * onOpen. The OkHttp callbacks move readyState and healthy and forward events to the current
 * listener under lock, and a successful open registers the connection with the pool. Calls attach
 * and detach through weak references. When the last one leaves, the connection records when it
 * lost its users, and at session end it becomes idle and drops its listener so isAvailable can
 * offer it again.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

//okhttp3 WebSocket封装类
//构造WebSocketConnection后调用connect方法进行握手
public class WebSocketConnection {

    /**
     * readyState goes from 0 to 1 on onOpen, to 2 on onClosing and to 3 on onClosed or destroy;
     * only state 1 allows sending.
     */
    public static final int STATE_NOT_YET_CONNECTED = 0;//尚未连接
    public static final int STATE_OPEN = 1;//连接已经打开
    public static final int STATE_CLOSING = 2;//连接正在关闭
    public static final int STATE_CLOSED = 3;//连接关闭


    public static final int WS_PROTOCOL_CLOSE = 1000; // Normal closure;

    /**
     * Swapped by each call that binds here; callbacks read it under lock, so a listener cleared by
     * setConnIntoIdle is not invoked afterwards.
     */
    public volatile IWebSocketListener listener;
    public WebSocket webSocket;
    public final String url;
    public WebSocketConnectionPool connPool;
    public volatile int readyState;
    /**
     * Time the connection last became idle, or Long.MAX_VALUE while a call holds it.
     */
    public volatile long idleAtTime;
    /**
     * Time the last call detached; it is overwritten with Integer.MAX_VALUE whenever a call
     * attaches.
     */
    public volatile long noUserAtTime;
    public final Map<String, String> headers;
    public long pingInterval;//socket ping with pong的心跳间隔时间
    public final AtomicBoolean healthy = new AtomicBoolean();//连接是否正常,: false-失败or关闭 true-成功
    public final AtomicBoolean idle = new AtomicBoolean();//是否空闲:true-空闲状态，false-活跃状态
    /**
     * The same object as healthy, so both names always read the same value.
     */
    public final AtomicBoolean connected = healthy; // read by subclasses under this name
    public final AtomicBoolean reusable = new AtomicBoolean(true);
    public final ArrayList webSocketCalls = new ArrayList();//保存所有对此WebSocketConnection的引用
    /**
     * Guards only listener calls and clearing, separately from the object monitor that guards
     * state, so listener code does not run while holding the state lock.
     */
    public final Object lock = new Object();


    public WebSocketConnection(String url) {
        this(url, null);
    }

    public WebSocketConnection(String url, Map<String, String> headers) {
        this.url = url;
        this.connPool = OkHttpWsUtils.getInstance().getConnPool();
        this.readyState = STATE_NOT_YET_CONNECTED;
        this.headers = headers;
        // A new connection starts idle and unhealthy; only onOpen makes it healthy.
        idle.set(true);
        healthy.set(false);
        //只是标识下此时的时间
        noUserAtTime = System.currentTimeMillis();
    }


    public synchronized void addRefWebSocketCall(Reference<WebSocketCall> webSocketCallReference) {
        LogUtil.d("WebSocketConnection", "addRefWebSocketCall");
        if (webSocketCallReference != null) {
            webSocketCalls.add(webSocketCallReference);
            // Attaching marks the connection active, so isAvailable rejects it for other callers
            // while it is in use.
            setConnIntoUse();//标识连接进入使用状态
            noUserAtTime = Integer.MAX_VALUE;//有了引用肯定是在用人的，要使它不应该被删除
        }
    }

    /*移除WebSocketCall引用，若已无其他引用，则标识无人使用此连接的时间，
    isEndSession时标识连接进入空闲状态
    * */
    public synchronized void removeRefWebSocketCall(WebSocketCall mWebSocketCall, boolean isEndSession) {
        LogUtil.i("WebSocketConnection", "removeRefWebSocketCall isEndSession =" + isEndSession);
        if (mWebSocketCall != null) {
            Iterator iterator = webSocketCalls.iterator();
            while (iterator.hasNext()) {
                Reference<WebSocketCall> webSocketCallReference = (Reference) iterator.next();
                // Matches by identity of the referent, so every reference to this call is removed,
                // duplicates included.
                if (webSocketCallReference.get() == mWebSocketCall) {
                    LogUtil.i("WebSocketConnection", "find webSocketCall ref delete");
                    iterator.remove();
                }
            }
            // Only when no call remains: a session-ending removal makes the connection idle and
            // drops its listener, and any last removal records the no-user time.
            if (webSocketCalls.isEmpty()) {
                if (isEndSession) {
                    //标识连接进入空闲状态，置listener为null
                    setConnIntoIdle(System.currentTimeMillis());
                }
                setConnWithNoUserAtTime(System.currentTimeMillis());//标识无人使用此连接的时间
            }
        }
    }

    /**
     * Counts calls still attached after dropping references whose call was garbage-collected; for
     * example, three references with one cleared give 2.
     */
    public int checkAndGetCallsOnConn() {
        ArrayList callList;
        callList = webSocketCalls;
        synchronized (this) {
            //清除无效的引用，因为之前是弱引用，某一时刻可能已经被系统gc了，需要判断
            Iterator iterator = callList.iterator();
            while (iterator.hasNext()) {
                Reference<WebSocketCall> webSocketCallReference = (Reference<WebSocketCall>) iterator.next();
                WebSocketCall webSocketCall = webSocketCallReference.get();
                if (webSocketCall == null) {
                    LogUtil.i("WebSocketConnection", "webSocketCall object is null， reference is leak");
                    iterator.remove();
                }
            }
            if (callList.isEmpty()) {
                return 0;
            }
        }
        return callList.size();
    }

    /**
     * 网络设置setRequestHeaderField
     * 开启web连接并设置WebSocketListener接口请求
     */
    public synchronized void connect() {
        // The handshake runs only from state 0. An open connection, such as a reused pooled one,
        // replays onOpen to the new listener, and a closing or closed one does nothing.
        if (readyState == STATE_NOT_YET_CONNECTED) {
            LogUtil.i("WebSocketConnection", "connect 建立握手连接");
            Request.Builder requestBuilder = new Request.Builder().url(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
            Request wsRequest = requestBuilder.build();
            webSocket = OkHttpWsUtils.getInstance().newWebSocket(wsRequest, new WebSocketListener() {

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    LogUtil.i("WebSocketConnection", "WebSocketConnection onOpen");
                    synchronized (WebSocketConnection.this) {
                        // A connection destroyed before the handshake finished (state 3, or pool
                        // cleared by destroy) stays out of the pool, and its listener is not told.
                        if (readyState == STATE_CLOSED || connPool == null) {
                            return;
                        }
                        //connecting ---> receive onOpen --> open
                        setReadyState(STATE_OPEN);
                        //多线程操作健康状态标志位,告诉了网络状况良好
                        healthy.set(true);
                        // If no call has attached yet, the open time becomes the start of the idle
                        // period.
                        if (idle.get()) {
                            idleAtTime = System.currentTimeMillis();
                        }
                        //加入连接池
                        connPool.addConnection(WebSocketConnection.this);
                    }
                    // The listener runs after the object monitor is released, holding only lock.
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onOpen();
                        }
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    LogUtil.d("WebSocketConnection", "onMessage string text");
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onMessage(text);
                        }
                    }
                    // After the listener sees the text, it also goes to handleMessageEvent, which
                    // is empty here and can be overridden by subclasses.
                    handleMessage(webSocket, text);
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString byteString) {
                    LogUtil.d("WebSocketConnection", "onMessage bytes");
                    synchronized (lock) {
                        if (listener != null && byteString != null) {
                            listener.onMessage(byteString.toByteArray());
                        }
                    }
                    synchronized (WebSocketConnection.this) {
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    LogUtil.i("WebSocketConnection", "onClosing");
                    setReadyState(STATE_CLOSING);
                    healthy.set(false);
                    synchronized (WebSocketConnection.this) {
                    }
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onClosing(code, reason);
                        }
                    }
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    LogUtil.i("WebSocketConnection", "onClosed");
                    setReadyState(STATE_CLOSED);
                    healthy.set(false);
                    synchronized (WebSocketConnection.this) {
                    }
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onClosed(code, reason);
                        }
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                        LogUtil.i("WebSocketConnection", "onFailure | " + t.getMessage());
                    } else {
                        LogUtil.i("WebSocketConnection", "onFailure | null");
                    }
                    //失败回调，标识连接异常
                    healthy.set(false);
                    synchronized (lock) {
                        if (listener != null) {
                            // Without a response, the listener gets code 0 and an empty message.
                            listener.onFailure(t, (response != null ? response.code() : 0), (response == null ? "" : response.message()));
                        }
                    }
                }
            }, pingInterval);
        } else if (STATE_OPEN == readyState) {
            LogUtil.i("WebSocketConnection", "connect 复用已经打开的连接，回调onOpen");
            // Reuse path: the socket is already open, so the new listener is told at once.
            synchronized (lock) {
                if (listener != null) {
                    listener.onOpen();
                }
            }
        }
    }

    public synchronized void handleMessage(WebSocket webSocket, String msg) {
        handleMessageEvent(webSocket, msg);
    }

    public synchronized void handleMessageEvent(WebSocket webSocket, String msg) {
    }

    public synchronized void sendText(String text) {
        // Text sent outside state 1, or empty text, is dropped without any error.
        if (readyState == STATE_OPEN) {
            if (!TextUtils.isEmpty(text) && webSocket != null) {
                webSocket.send(text);
            }
        }
    }

    public synchronized void sendByteData(byte[] byteData) {
        if (readyState == STATE_OPEN) {
            if (byteData != null && webSocket != null) {
                webSocket.send(ByteString.of(byteData));
            }
        }
    }

    public synchronized void destroy() {
        LogUtil.i("WebSocketConnection", "destroy");
        if (STATE_OPEN == readyState) {
            if (webSocket != null) {
                LogUtil.i("WebSocketConnection", "send --close--");
                // The "--close--" bytes must go before the state changes, because sendByteData
                // only sends in state 1; the close frame with code 1000 follows.
                sendByteData(("--close--").getBytes());
                webSocket.close(WS_PROTOCOL_CLOSE, "user close");
            }
            setReadyState(WebSocketConnection.STATE_CLOSED);
            webSocket = null;
            // Clearing the calls and leaving the pool means no later WebSocketCall can obtain this
            // connection.
            webSocketCalls.clear();
            if (connPool != null) {
                connPool.removeConnection(this);
                connPool = null;
            }
        } else if (STATE_CLOSING == readyState || STATE_NOT_YET_CONNECTED == readyState) {
            // A pending handshake is cancelled, a closing socket is left for OkHttp to finish, and
            // a connection already in state 3 is left untouched.
            if (STATE_NOT_YET_CONNECTED == readyState && webSocket != null) {
                webSocket.cancel();
            }
            setReadyState(WebSocketConnection.STATE_CLOSED);
            webSocket = null;
            webSocketCalls.clear();
            if (connPool != null) {
                connPool.removeConnection(this);
                connPool = null;
            }
        }
    }


    /*判断此连接是否能复用-复用时调用
    1.此连接无人使用 2.连接状态良好 3.连接到同样的远程服务器
     */
    public boolean isAvailable(String requestUrl) {
        synchronized (this) {
            LogUtil.v("WebSocketConnection", "idle =" + idle.get() + " healthy =" + healthy + " url =" + requestUrl + " mHandShakeUrl =" + url);
            // Example: an idle, healthy connection opened for url A is offered for A but not for
            // url B.
            if (idle.get() && healthy.get() && url.equals(requestUrl)) {
                return true;
            }
        }
        return false;
    }

    public boolean isIdle() {
        return idle.get();
    }

    public long getIdleAtTime() {
        return idleAtTime;
    }

    /**
     * Only an active-to-idle change records the time and clears the listener, so repeated calls
     * keep the first idle time.
     */
    public synchronized void setConnIntoIdle(long atTime) {
        if (!idle.get()) {
            LogUtil.i("WebSocketConnection", "isIdle.set(true) time =" + atTime);
            idleAtTime = atTime;
            idle.set(true);
            synchronized (lock) {
                // Taking lock lets a callback in progress finish with the old listener; later
                // callbacks see null.
                listener = null;
            }
        }
    }

    public synchronized void setConnIntoUse() {
        if (idle.get()) {
            // Long.MAX_VALUE stands in for "not idle" while a call uses the connection.
            idleAtTime = Long.MAX_VALUE;
            LogUtil.i("WebSocketConnection", "isIdle.set(false)");
            idle.set(false);
        }
    }

    public synchronized void setConnWithNoUserAtTime(long atTime) {
        noUserAtTime = atTime;
    }

    public synchronized long getConnWithNoUserAtTime() {
        return noUserAtTime;
    }

    public synchronized boolean isSameUrl(String requestUrl) {
        LogUtil.v("WebSocketConnection", "idle =" + idle.get() + " healthy =" + healthy + " url =" + requestUrl + " mHandShakeUrl =" + url);
        return url.equals(requestUrl);
    }

    public boolean isHealthy() {
        return healthy.get();
    }

    public final synchronized void setReadyState(int newState) {
        readyState = newState;
    }

    /**
     * 返回引用webSocketConnection的引用们,也就是对应的websocketcall们
     */
    public List<Reference<WebSocketCall>> getWebSocketCalls() {
        // Returns the live list rather than a copy; this class changes it only while holding the
        // connection's monitor.
        return webSocketCalls;
    }

    /**
     * 连接状态
     */
    public synchronized int getReadyState() {
        return readyState;
    }

    /**
     * 设置连接监听器
     */
    public void setIWebSocketListener(IWebSocketListener listener) {
        // Not taken under lock; the volatile field makes the new listener visible to the next
        // callback.
        this.listener = listener;
    }

    /**
     * 设置ping with pong时间
     */
    public void setPingInterval(long pingInterval) {
        // Takes effect only if set before connect, which reads it once when the socket is built.
        this.pingInterval = pingInterval;
    }
}
