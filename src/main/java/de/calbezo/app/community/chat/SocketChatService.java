package de.calbezo.app.community.chat;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.calbezo.app.community.chat.objects.SocketChatMessage;
import de.calbezo.core.api.Api;
import de.calbezo.core.base.AppLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The live chat's client: one WebSocket to the chat server, opened with the chat JWT. The server
 * sends {"type":"history","writeEnabled":bool,"messages":[...]} (oldest first) after connecting,
 * then {"type":"message","message":{...}} for every message written by anyone, and
 * {"type":"error","message":"..."} for a refused write; the client writes
 * {"type":"message","text":"..."}.
 * <p>
 * State is published as LiveData on the main thread; the message list holds the newest message
 * first. As a lifecycle observer the socket is closed when its owner stops.
 */
public class SocketChatService implements LifecycleEventObserver {

    public enum ConnectionState {
        /** No socket, or the socket closed or failed. */
        DISCONNECTED,
        /** The socket is being opened. */
        CONNECTING,
        /** The socket is open; the history has not arrived yet. */
        CONNECTED,
        /** The socket is open and the history is loaded. */
        CONNECTED_HISTORY_LOADED
    }

    /** Pings keep the socket alive and notice a lost connection, which then fails the socket. */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    private static final Gson GSON = new GsonBuilder().setDateFormat(Api.DATE_FORMAT).create();

    private final HttpUrl url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> writeEnabled = new MutableLiveData<>();
    private final MutableLiveData<List<SocketChatMessage>> messages = new MutableLiveData<>();
    private final MutableLiveData<Boolean> messageSent = new MutableLiveData<>();

    /** Touched on the main thread only. */
    private WebSocket webSocket;
    private ConnectionState state = ConnectionState.DISCONNECTED;
    private List<SocketChatMessage> messageList = new ArrayList<>();
    /** The text of the last message sent, until the server hands it back to every client. */
    private String pendingText;

    /**
     * @param url the chat socket, e.g. "ws://host/chat"
     * @throws URISyntaxException if the url is no ws, wss, http or https url
     */
    public SocketChatService(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        // OkHttp opens web sockets from http(s) urls; ws and wss stand for them.
        if (scheme.equals("ws")) {
            this.url = HttpUrl.parse("http" + url.substring(2));
        } else if (scheme.equals("wss")) {
            this.url = HttpUrl.parse("https" + url.substring(3));
        } else {
            this.url = HttpUrl.parse(url);
        }
        if (this.url == null) {
            throw new URISyntaxException(url, "No web socket url");
        }
    }

    public LiveData<ConnectionState> getConnectionState() {
        return connectionState;
    }

    /** True when the token may write; no value until the history of the first connection arrived. */
    public LiveData<Boolean> getWriteEnabled() {
        return writeEnabled;
    }

    /** The messages, newest first. */
    public LiveData<List<SocketChatMessage>> getMessages() {
        return messages;
    }

    /** Emits true each time the server took a message of this client. */
    public LiveData<Boolean> getMessageSent() {
        return messageSent;
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED || state == ConnectionState.CONNECTED_HISTORY_LOADED;
    }

    /**
     * Opens the socket with the chat JWT; an open socket is closed first.
     */
    public void connect(String jwt) {
        closeSocket();
        pendingText = null;
        setState(ConnectionState.CONNECTING);

        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + jwt)
                .build();
        webSocket = CLIENT.newWebSocket(request, new Listener());
    }

    public void disconnect() {
        closeSocket();
        pendingText = null;
        if (state != ConnectionState.DISCONNECTED) {
            setState(ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Sends the text; getMessageSent emits once the server hands it back.
     */
    public void sendMessage(String text) {
        if (webSocket == null || !isConnected()) {
            AppLog.debug("[SocketChatService] Not connected, message dropped");
            return;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "message");
        frame.addProperty("text", text);
        if (webSocket.send(frame.toString())) {
            pendingText = text;
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_STOP) {
            disconnect();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            disconnect();
            source.getLifecycle().removeObserver(this);
        }
    }

    private void closeSocket() {
        if (webSocket != null) {
            WebSocket socket = webSocket;
            webSocket = null;
            // 1000 = normal closure; cancel if the close cannot be queued.
            if (!socket.close(1000, null)) {
                socket.cancel();
            }
        }
    }

    private void setState(ConnectionState newState) {
        state = newState;
        connectionState.setValue(newState);
    }

    /** Runs the frame's handling on the main thread, if the socket is still the current one. */
    private void onMain(WebSocket socket, Runnable runnable) {
        mainHandler.post(() -> {
            if (socket == webSocket) {
                runnable.run();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void handleFrame(String text) {
        JsonObject frame;
        try {
            frame = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            AppLog.errorWithMessage("[SocketChatService] Unreadable frame", e);
            return;
        }
        String type = frame.has("type") ? frame.get("type").getAsString() : "";
        if ("history".equals(type)) {
            List<SocketChatMessage> history = new ArrayList<>();
            JsonElement list = frame.get("messages");
            if (list != null && list.isJsonArray()) {
                for (JsonElement element : (JsonArray) list) {
                    history.add(GSON.fromJson(element, SocketChatMessage.class));
                }
            }
            // The server sends the oldest first; the list shows the newest first.
            Collections.reverse(history);
            messageList = history;
            messages.setValue(new ArrayList<>(messageList));
            writeEnabled.setValue(frame.has("writeEnabled") && frame.get("writeEnabled").getAsBoolean());
            setState(ConnectionState.CONNECTED_HISTORY_LOADED);
        } else if ("message".equals(type)) {
            SocketChatMessage message = GSON.fromJson(frame.get("message"), SocketChatMessage.class);
            if (message == null) {
                return;
            }
            List<SocketChatMessage> list = new ArrayList<>(messageList.size() + 1);
            list.add(message);
            list.addAll(messageList);
            messageList = list;
            messages.setValue(new ArrayList<>(messageList));
            if (pendingText != null && pendingText.equals(message.getContent())) {
                pendingText = null;
                messageSent.setValue(true);
            }
        } else if ("error".equals(type)) {
            // A refused write: the text stays in the input.
            pendingText = null;
            AppLog.logError("[SocketChatService] " + (frame.has("message") ? frame.get("message").getAsString() : text));
        }
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            onMain(socket, () -> setState(ConnectionState.CONNECTED));
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            onMain(socket, () -> handleFrame(text));
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            onMain(socket, SocketChatService.this::disconnect);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            AppLog.debugWithMessage("[SocketChatService] Connection failed"
                    + (response != null ? " (HTTP " + response.code() + ")" : ""), t);
            onMain(socket, SocketChatService.this::disconnect);
        }
    }
}
