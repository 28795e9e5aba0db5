/*
 * Checked exception for tidal data failures, optionally carrying a message.
 */
package com.qualebex.tidalchronoscope.exception;

public final class TidalDataException extends Exception {
    public TidalDataException() {
    }

    public TidalDataException(String msg) {
        super(msg);
    }
}
