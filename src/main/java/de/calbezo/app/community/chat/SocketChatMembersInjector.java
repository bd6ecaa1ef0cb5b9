package de.calbezo.app.community.chat;

import de.calbezo.core.api.Repository;

public final class SocketChatMembersInjector {

    /**
     * Writes the field directly, so SocketChat.repository must stay visible in this package.
     */
    public static void injectRepository(SocketChat instance, Repository repository) {
        instance.repository = repository;
    }
}
