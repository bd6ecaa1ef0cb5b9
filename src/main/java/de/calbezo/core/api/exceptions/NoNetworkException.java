/*
 * IOException subtype with no fields or message of its own.
 */
package de.calbezo.core.api.exceptions;

import java.io.IOException;

public class NoNetworkException extends IOException {
}
