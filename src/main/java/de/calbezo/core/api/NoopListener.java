package de.calbezo.core.api;

/**
 * For fire-and-forget requests: the result is ignored. Failures go through Callback with details
 * hidden and no context.
 */
public class NoopListener<T> extends Callback<T> {

    @Override
    public void onRequestSuccess(T result) {
    }
}
