package com.library;

import android.content.Context;

/**
 * Sets the count on the launcher icon through me.leolin's ShortcutBadger.
 */
public class ShortcutBadger {

    public static void setBadge(Context context, int badgeCount) throws ShortcutBadgeException {
        try {
            me.leolin.shortcutbadger.ShortcutBadger.applyCountOrThrow(context, badgeCount);
        } catch (me.leolin.shortcutbadger.ShortcutBadgeException e) {
            throw new ShortcutBadgeException(e.getMessage());
        }
    }
}
