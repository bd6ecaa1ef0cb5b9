package de.calbezo.core.api.callbacks;

import de.calbezo.core.base.AppLog;

/**
 * a(Throwable) sends the error to AppLog; a() has no effect.
 */
public class ErrorLogCallback extends g.b.w.a_2 {
    @Override
    public void a(Throwable t) {
        AppLog.error(t);
    }

    @Override
    public void a() {
    }
}
