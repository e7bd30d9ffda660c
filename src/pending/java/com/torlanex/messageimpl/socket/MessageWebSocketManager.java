package com.torlanex.messageimpl.socket;

import com.jz.basic.BasicRuntime;
import com.jz.common.bean.SocketCallback;
import com.jz.common.bean.SocketReq;
import com.jz.common.interfaci.i.MsgCmdFilter;
import com.jz.common.interfaci.i.OnMsgReceiveOrigin;
import com.jz.common.interfaci.i.SocketMessageReceiveListener;
import com.jz.common.mamanger.UserManager;
import com.torlanex.messageimpl.socket.okhttp.OkWebSocketClient;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message module's long connection: one OkWebSocketClient whose frames go to the message
 * client ({@link #getWebSocketClient()}), which hands them, parsed, to the registered listeners
 * (chat pages), each through its filter. Sending needs a signed-in user.
 */
public class MessageWebSocketManager {

    private static volatile MessageWebSocketManager instance;

    private final Map<SocketMessageReceiveListener, MsgCmdFilter> listeners = new ConcurrentHashMap<>();
    private final MessageWebSocketClient webSocketClient = new MessageWebSocketClient(listeners);
    private OkWebSocketClient socket;

    public static MessageWebSocketManager getInstance() {
        if (instance == null) {
            synchronized (MessageWebSocketManager.class) {
                if (instance == null) instance = new MessageWebSocketManager();
            }
        }
        return instance;
    }

    public MessageWebSocketClient getWebSocketClient() {
        return webSocketClient;
    }

    private synchronized OkWebSocketClient socket() {
        if (socket == null) {
            Map<OnMsgReceiveOrigin, MsgCmdFilter> receivers = Collections.singletonMap(webSocketClient, null);
            socket = new OkWebSocketClient(BasicRuntime.application(), receivers);
        }
        return socket;
    }

    /** Opens the connection (again) for the signed-in user; without one, nothing. */
    public void connect() {
        if (!UserManager.INSTANCE.isLogin()) return;
        socket().connect();
    }

    public void disconnect() {
        webSocketClient.mConnected = false;
        if (socket != null) socket.disconnect();
    }

    /** Sends one frame; false when there is no connection. */
    public boolean send(SocketReq req, SocketCallback callback) {
        return socket().send(req, callback);
    }

    /** A listener with no filter hears every action. */
    public void registerReceiver(SocketMessageReceiveListener listener) {
        registerReceiver(listener, null);
    }

    public void registerReceiver(SocketMessageReceiveListener listener, MsgCmdFilter filter) {
        if (listener == null) return;
        listeners.put(listener, filter != null ? filter : action -> true);
    }

    public void unregisterReceiver(SocketMessageReceiveListener listener) {
        if (listener != null) listeners.remove(listener);
    }
}
