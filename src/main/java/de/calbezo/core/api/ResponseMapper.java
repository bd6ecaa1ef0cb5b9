/*
 * Rx mapping step that runs FixedContentsHandler.handle on the incoming FixedContents and passes
 * the same object on; INSTANCE is the only instance, because the constructor is private.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.content.FixedContentsHandler;
import de.calbezo.core.api.model.FixedContents;

import io.reactivex.functions.Function;

public final class ResponseMapper implements Function<FixedContents, FixedContents> {

    public static final ResponseMapper INSTANCE = new ResponseMapper();

    private ResponseMapper() {
    }

    @Override
    public final FixedContents apply(FixedContents response) {
        FixedContentsHandler.handle(response);
        return response;
    }
}
