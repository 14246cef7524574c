/*
 * Represents one caller's use of a WebSocket connection and borrows a reusable one from the shared
 * pool when it can. The constructor binds the call to a pooled connection for the URL, or to a new
 * one. It registers a weak reference to itself on that connection and installs its listener. start
 * runs the handshake or replays onOpen, and destroy unregisters the call and either leaves the
 * connection in the pool or closes it.
 */
package com.vivo.speechsdk.core.vivospeech.net;

import androidx.annotation.Nullable;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.lang.ref.WeakReference;

public class WebSocketCall {
    public final long callId;
    public IWebSocketListener listener;
    public WebSocketConnection connection;
    public final String url;
    public WebSocketConnectionPool connPool;

    public WebSocketCall(long id, @Nullable String httpUrl, IWebSocketListener listener) {
        callId = id;
        this.listener = listener;
        url = httpUrl;
        connPool = OkHttpWsUtils.getInstance().getConnPool();
        synchronized (this) {
            if (connection == null) {
                connection = connPool.getAvailableConnection(httpUrl);
            }
            if (connection == null) {
                // Falling back to a fresh connection means connection is never null once the
                // constructor finishes.
                connection = createConnection(httpUrl);
            }
            // A weak reference keeps the connection's list from holding a discarded call alive;
            // cleared references are purged by checkAndGetCallsOnConn.
            connection.addRefWebSocketCall(new WebSocketCallReference(this));
            if (this.listener != null) {
                // This replaces any listener left on a reused connection, so its callbacks go to
                // this call.
                connection.setIWebSocketListener(this.listener);
            }
        }
    }

    public long getId() {
        return callId;
    }

    public WebSocketConnection createConnection(String callUrl) {
        return new WebSocketConnection(callUrl);
    }

    public String getUrl() {
        return url;
    }

    public int getConnState() {
        synchronized (this) {
            if (connection == null) {
                // Only reachable after destroy has cleared the field, so -1 means the call is
                // finished.
                return -1;
            } else {
                return connection.getReadyState();
            }
        }
    }

    public WebSocketConnection getConnection() {
        return connection;
    }

    public synchronized void start() {
        if (connection != null) {
            connection.connect();
        }
    }

    public synchronized void sendByteData(byte[] data) {
        if (connection != null) {
            connection.sendByteData(data);
        }
    }

    public synchronized void sendText(String text) {
        if (connection != null) {
            connection.sendText(text);
        }
    }

    public synchronized void destroy(boolean endSession) {
        destroy(endSession, false);
    }

    // isCancel指定是否要物理断开连接,即便这个连接被放入了连接池了,但是仍然会断开连接。
    public synchronized void destroy(boolean endSession, boolean isCancel) {
        LogUtil.i("WebSocketCall", "destroy isEndSession = " + endSession + " isCancel = " + isCancel);
        // destroy expects to run once: it dereferences connection and then clears it, after which
        // every other method does nothing.
        connection.removeRefWebSocketCall(this, endSession);
        if (isCancel) {
            connection.destroy();
        } else {
            // When the pool declines to keep the connection it is closed here; otherwise it stays
            // open in the pool.
            if (!connPool.checkConnection(connection)) {
                connection.destroy();
            }
        }
        connection = null;
        connPool = null;
        listener = null;
    }

    public static final class WebSocketCallReference extends WeakReference<WebSocketCall> {
        public WebSocketCallReference(Object referent) {
            super((WebSocketCall) referent);
        }
    }
}
