/*
 * Bridges a page's JavaScript to a WebSocket client. openSocket and send can be called from the
 * page, and every client event becomes a window.WebSocketFactoryEvent call run on the WebView. The
 * factory holds at most one socket, and its public methods lock on the instance so page calls and
 * closeSocket do not interleave.
 */
package com.tencent.ktsdk.main.sdk_interface;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * 旧版 WebView 没有 WebSocket: 页面经 "WebSocketFactory" 接口打开 socket, 事件通过
 * window.WebSocketFactoryEvent(event, data) 回到页面
 */
public class SDKWebSocketFactory {
    private static final String TAG = "SDKWebSocketFactory";

    private final WebView mWebView;
    private WebSocketClient mSocket;

    public SDKWebSocketFactory(WebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public synchronized void openSocket(String url) {
        // Closing first means that opening a new URL replaces any earlier connection.
        closeSocket();
        mSocket = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                callPage("open", "");
            }

            @Override
            public void onMessage(String message) {
                callPage("message", message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                callPage("close", reason);
            }

            @Override
            public void onError(Exception ex) {
                callPage("error", String.valueOf(ex));
            }
        };
        // connect starts the handshake in the background and returns; the page learns of success
        // through the open event.
        mSocket.connect();
    }

    @JavascriptInterface
    public synchronized void send(String message) {
        // Messages sent before open or after close are dropped without notice to the page.
        if (mSocket != null && mSocket.isOpen()) {
            mSocket.send(message);
        }
    }

    /**
     * Not annotated with JavascriptInterface, so only Java callers can close the socket.
     */
    public synchronized void closeSocket() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    private void callPage(String event, String data) {
        TVCommonLog.i(TAG, "socket " + event);
        // JSONObject.quote turns event and data into quoted, escaped string literals, so message
        // text cannot break out of the script.
        final String js = "javascript:window.WebSocketFactoryEvent(" + JSONObject.quote(event) + ","
                + JSONObject.quote(data) + ")";
        // Socket callbacks arrive on the client's own thread, so loadUrl is posted to the
        // WebView's thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(js);
            }
        });
    }
}
