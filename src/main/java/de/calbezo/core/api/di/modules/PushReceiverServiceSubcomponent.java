package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.core.api.push.PushReceiverService;

/**
 * Lets the dispatching injector build a PushReceiverService injector through Builder.
 */
public interface PushReceiverServiceSubcomponent extends AndroidInjector<PushReceiverService> {

    interface Builder extends AndroidInjector.Factory<PushReceiverService> { }
}
