package com.torlanex.messageimpl.socket;

import com.jz.basic.BasicRuntime;
import com.jz.common.bean.SocketCallback;
import com.jz.common.bean.SocketReq;
import com.jz.common.interfaci.IWebSocketController;
import com.jz.common.interfaci.i.MsgCmdFilter;
import com.jz.common.interfaci.i.OnMsgReceiveOrigin;
import com.jz.common.interfaci.i.SocketMessageReceiveListener;
import com.jz.common.mamanger.UserManager;
import com.torlanex.messageimpl.socket.okhttp.OkWebSocketClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message module's long connection: one OkWebSocketClient whose frames go to the message
 * client ({@link #getWebSocketClient()}), which hands them, parsed, to the registered listeners
 * (chat pages), each through its filter. Sending needs a signed-in user. It is the app's long
 * connection for other parts too (IWebSocketController, reached through WebSocketControlUtil: raw
 * frames to their receivers), registered when the message tab starts the socket ({@link #start()}).
 */
public class MessageWebSocketManager implements IWebSocketController {

    private static volatile MessageWebSocketManager instance;

    private final Map<SocketMessageReceiveListener, MsgCmdFilter> listeners = new ConcurrentHashMap<>();
    private final MessageWebSocketClient webSocketClient = new MessageWebSocketClient(listeners);
    /** Who hears the socket's raw frames: the message client, then other parts' receivers. */
    private final Map<OnMsgReceiveOrigin, MsgCmdFilter> receivers = new ConcurrentHashMap<>();
    private OkWebSocketClient socket;

    /** Registers the manager as the app's long connection and opens it for the signed-in user. */
    public static void start() {
        com.jz.scaffold.keel.service.ServiceHelper.register(IWebSocketController.class, MessageWebSocketManager::getInstance);
        getInstance().connect();
    }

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
            receivers.put(webSocketClient, action -> true);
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
    @Override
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

    @Override
    public void registerReceiver(OnMsgReceiveOrigin receiver, MsgCmdFilter filter) {
        if (receiver == null) return;
        socket();
        receivers.put(receiver, filter != null ? filter : action -> true);
    }

    @Override
    public void unregisterReceiver(OnMsgReceiveOrigin receiver) {
        if (receiver != null && receiver != webSocketClient) receivers.remove(receiver);
    }

    @Override
    public void init(android.content.Context context) {
    }
}
