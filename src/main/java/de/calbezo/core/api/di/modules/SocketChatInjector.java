/*
 * Member injector for SocketChat; the nested Builder factory creates it for each instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.chat.SocketChat;

public interface SocketChatInjector extends AndroidInjector<SocketChat> {
  interface Builder extends AndroidInjector.Factory<SocketChat> {
  }
}
