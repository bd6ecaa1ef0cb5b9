package de.calbezo.core.api.callbacks;

import de.calbezo.core.base.AppLog;

/**
 * onError(Throwable) sends the error to AppLog; onComplete() has no effect.
 */
public class ErrorLogCallback extends io.reactivex.observers.DisposableCompletableObserver {
    @Override
    public void onError(Throwable t) {
        AppLog.error(t);
    }

    @Override
    public void onComplete() {
    }
}
