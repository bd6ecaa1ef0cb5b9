/*
 * Fragment for the live chat tab. onViewCreated builds a SocketChatService from the configured
 * chat URL and attaches it to the fragment lifecycle. It then observes the service's connection
 * state, write permission, message list and send confirmations, which drive the error overlay,
 * loading indicator, input field and SocketChatAdapter. connect runs on every resume and on retry;
 * it fetches a chat token from the repository when none is stored or a refresh is forced. Login
 * and logout events drop the stored token and disconnect, and login then reconnects. The adapter's
 * callbacks open profiles and insert mentions.
 */
package de.calbezo.app.community.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.R.id;
import app.res.R.layout;
import app.res.StringRes;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.chat.objects.SocketChatMessage;
import de.calbezo.app.community.chat.utils.ChatTextUtils;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.KeyboardUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;

import java.net.URISyntaxException;

import javax.inject.Inject;
import app.res.R.string;

public class SocketChat extends ScreenFragment implements SocketChatAdapter.Callbacks {

    @Inject
    Repository repository;

    private EditText messageInput;
    private AppCompatImageView sendButton;
    private TextView errorText;
    private View errorOverlay;
    private View loadingIndicator;

    private SocketChatService chatService;
    /**
     * Holds the token request subscriptions. They are disposed in onDestroy so a pending request
     * no longer calls back into this fragment.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Maps each kind of failure to the text inserted into the chat_error_status_tpl message.
     */
    private enum ErrorSource {
        JWT_REQUEST(string.chat_error_jwt_request),
        DISCONNECT(string.chat_error_disconnected);

        private int text;

        ErrorSource(@androidx.annotation.StringRes int text) {
            this.text = text;
        }

        public int getText() {
            return text;
        }

        /**
         * Resolves the text through the app-wide resources, so no fragment context is needed.
         */
        public String getTextAsString() {
            return AppContext.getResources().getString(getText());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        clearInputErrors(messageInput);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so repository is set before any later lifecycle
        // step uses it.
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. connect(false, false) returns early while the service is
        // connected, so this only connects when it is not.
        connect(false, false);
    }

    @Override
    public IScreen getScreen() {
        return Screen.PAGE_SOCKET_CHAT;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return layout.fragment_socket_chat;
    }

    @Override
    protected void onViewCreated(View view) {
        loadingIndicator = view.findViewById(id.fl_loading);
        messageInput = view.findViewById(id.etMessage);
        sendButton = view.findViewById(id.bSubmit);
        errorOverlay = view.findViewById(id.llErrorOverlay);
        errorText = view.findViewById(id.tvErrorSubHeading);
        RecyclerView chatMessages = view.findViewById(id.rv_chat_messages);
        SocketChatAdapter adapter = new SocketChatAdapter(chatMessages, this);

        chatMessages.setLayoutManager(new LinearLayoutManager(requireContext()));
        chatMessages.setAdapter(adapter);

        try {
            chatService = new SocketChatService(ApiConfig.getInstance().getChatConfig().url);
        } catch (URISyntaxException e) {
            AppLog.errorWithMessage("[SocketChat] Invalid server url", e);
        }

        // Registered as an observer so the service receives the fragment's lifecycle events
        // itself.
        getLifecycle().addObserver(chatService);

        // The observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and are added again if the view is recreated.
        chatService.getConnectionState().observe(getViewLifecycleOwner(), this::onConnectionStateChanged);
        chatService.getWriteEnabled().observe(getViewLifecycleOwner(), this::updateInputState);
        chatService.getMessages().observe(getViewLifecycleOwner(), adapter::updateMessages);
        // Any send confirmation clears the input; the value itself is ignored.
        chatService.getMessageSent().observe(getViewLifecycleOwner(), success -> messageInput.setText(""));

        // Retry passes true for both flags, so it goes ahead even while connected and always
        // fetches a fresh token.
        view.findViewById(id.bRetry).setOnClickListener(v -> connect(true, true));

        sendButton.setOnClickListener(v -> sendMessage());
        messageInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage();
                return true;
            }
            return false;
        });
    }

    private void sendMessage() {
        String message = messageInput.getText().toString();
        if (ChatTextUtils.isBlank(message)) {
            setInputError(messageInput, string.app_error_no_message);
            // The error is cleared 5 seconds later (5 * 1000 ms).
            new Handler().postDelayed(() -> clearInputErrors(messageInput), 5 * 1000);
        } else {
            // Only the trimmed text is sent, so "  hi " goes out as "hi"; the blank check runs on
            // the untrimmed text.
            chatService.sendMessage(message.trim());
        }
    }

    /**
     * With checkLoginState true, the method proceeds even while connected; with forceTokenUpdate
     * true, it fetches a new token even if one is stored. For example, a resume (false, false)
     * does nothing while connected, and a retry (true, true) always fetches. A login (true, false)
     * would reuse a stored token, but handleEvent clears the token first, so it fetches one too.
     */
    private void connect(boolean checkLoginState, boolean forceTokenUpdate) {
        if (chatService.isConnected() && !checkLoginState) return;

        hideErrorOverlay();
        showLoading();

        String jwt = AccountManager.getChatToken();
        if (TextUtils.isEmpty(jwt) || forceTokenUpdate) {
            Single<String> tokenRequest = repository.fetchChatToken(AccountManager.getAccountKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            io.reactivex.observers.DisposableSingleObserver<String> observer = new io.reactivex.observers.DisposableSingleObserver<String>() {
                @Override
                public void onSuccess(String token) {
                    // Stored so that later connects can reuse it without a request.
                    AccountManager.setChatToken(token);
                    chatService.connect(token);
                }

                @Override
                public void onError(Throwable e) {
                    // Cleared so the next connect requests a new token instead of reusing this
                    // one.
                    AccountManager.setChatToken(null);
                    AppLog.error(e);
                    // Only the failure path hides loading here; on success it stays visible until
                    // the service reports CONNECTED_HISTORY_LOADED.
                    hideLoading();
                    showError(ErrorSource.JWT_REQUEST);
                }
            };
            tokenRequest.subscribeWith(observer);
            // Tracked so onDestroy can dispose it.
            disposables.add(observer);
        } else {
            chatService.connect(jwt);
        }
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void showError(ErrorSource errorSource) {
        errorText.setText(getString(string.chat_error_status_tpl, errorSource.getTextAsString()));
        errorOverlay.setVisibility(View.VISIBLE);
    }

    private void hideErrorOverlay() {
        errorOverlay.setVisibility(View.GONE);
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent data) {
        if (event == AppEvent.LOGIN) {
            // The token is cleared before connect(true, false), so connect finds it empty and
            // fetches one for the newly logged-in account.
            AccountManager.setChatToken(null);
            AppLog.debug("[SocketChat] Logged in \u2026");
            chatService.disconnect();
            connect(true, false);
        } else if (event == AppEvent.LOGOUT) {
            AccountManager.setChatToken(null);
            // Logout only disconnects; no reconnect is attempted.
            chatService.disconnect();
        } else {
            super.handleEvent(event, data);
        }
    }

    /**
     * Follows the service's write-enabled flag.
     */
    private void updateInputState(Boolean writeEnabled) {
        sendButton.setEnabled(writeEnabled);
        if (writeEnabled) {
            // The hint names the current user, and the listener below handles no touches, so
            // normal editing works again after the guest listener is replaced.
            messageInput.setHint(AppContext.getResources().getString(string.chat_as, AccountManager.getUsername()));
            messageInput.setOnTouchListener((v, event) -> false);
        } else {
            messageInput.setHint(string.chat_message_hint_guest);
            // For guests, a tap (its first touch) shows a hint and the login dialog. Returning
            // true consumes every touch, so editing does not start. performClick keeps click
            // handling and accessibility informed.
            messageInput.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showMessage(string.app_error_chat_as_guest);
                    // Show login dialog
                    getNavigator().showDialog(DialogScreen.LOGIN.createDialog());
                    messageInput.performClick();
                }
                return true;
            });
        }
    }

    /**
     * DISCONNECTED shows the error overlay and CONNECTED hides it. CONNECTED_HISTORY_LOADED hides
     * the loading indicator, so the spinner stays until history has arrived. Any other state
     * changes nothing.
     */
    private void onConnectionStateChanged(SocketChatService.ConnectionState connectionState) {
        if (connectionState == SocketChatService.ConnectionState.DISCONNECTED) {
            showError(ErrorSource.DISCONNECT);
        } else if (connectionState == SocketChatService.ConnectionState.CONNECTED) {
            hideErrorOverlay();
        } else if (connectionState == SocketChatService.ConnectionState.CONNECTED_HISTORY_LOADED) {
            hideLoading();
        }
    }

    @Override
    public void onProfileImageSelected(SocketChatMessage message) {
        AppLog.debug("[SocketChat] onProfileImageSelected...");

        // A message without a positive profile id has no profile to open.
        if (message.getProfileId() <= 0) {
            return;
        }

        // Sends LOAD_DETAILS marked "chat" with the profile id. On the chat tab, CommunityPage
        // maps details to the profile screen.
        Intent intent = new Intent()
                .putExtra("text", "chat");
        intent.putExtra("item", message.getProfileId());
        sendEvent(AppEvent.LOAD_DETAILS, intent);
    }

    @Override
    public void onMessageSelected(SocketChatMessage message) {
        AppLog.debug("[SocketChat] onMessageSelected...");

        Boolean writeEnabled = chatService.getWriteEnabled().getValue();
        // Only an explicit false blocks the mention; a null value, not yet reported by the
        // service, still lets it through.
        if (Boolean.FALSE.equals(writeEnabled)) {
            // Can't do anything in our current state
            return;
        }

        String oldMessage = messageInput.getText().toString();
        // ChatTextUtils builds the new text from the author's name and the current input.
        String newMessage = ChatTextUtils.addMention(message.getUserName(), oldMessage);

        messageInput.setText(newMessage);
        // Puts the cursor at the end so typing continues after the mention.
        messageInput.setSelection(newMessage.length());
        KeyboardUtil.showKeyboard(requireActivity(), messageInput);
    }

}
