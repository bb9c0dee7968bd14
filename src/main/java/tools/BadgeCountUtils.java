/*
 * Thin wrappers that set or clear the app icon's badge count through the ShortcutBadger library.
 */
package tools;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeCountUtils {

    public static void setBadgeCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }

    public static void removeBadge(Context context) {
        ShortcutBadger.removeCount(context);
    }

}
