/*
 * Checked exception for invalid tidal state, always carrying a message.
 */
package com.qualebex.tidalchronoscope.exception;

public final class TidalStateException extends Exception {
    public TidalStateException(String message) {
        super(message);
    }
}
