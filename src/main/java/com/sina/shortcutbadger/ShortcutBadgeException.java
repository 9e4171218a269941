package com.sina.shortcutbadger;

/**
 * A badge count could not be applied.
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }
}
