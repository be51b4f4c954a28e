/*
 * Checked exception that carries only a text message.
 */
package com.library;

public class ShortcutBadgeException extends Exception {
    private static final long serialVersionUID = 1L;

    public ShortcutBadgeException(final String message) {
        super(message);
    }
}
