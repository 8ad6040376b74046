/*
 * addShortcut builds a launch intent and a ShortcutInfo whose id and label are both the name,
 * re-enables that id, then asks the launcher to pin it. removeShortcut removes the dynamic
 * shortcut with that id and disables it. Because the name is the id in both, a shortcut disabled
 * by removeShortcut is found and enabled again by a later addShortcut with the same name.
 */
package com.zenvator.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * Home-screen shortcuts, pinned through ShortcutManager (API 26+; nothing happens on older
 * versions). A shortcut's id is its name, so removing by name finds it.
 */
public class ShortcutHelper {

    /**
     * Asks the launcher to pin a shortcut that opens {@code launcher} with {@code args} as extras.
     * The icon is {@code icon} when there is one, else the resource {@code iconRes}.
     */
    public static void addShortcut(Context context, Class<?> launcher, String name, int iconRes, Bitmap icon, Bundle args) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // Launchers that cannot pin make the call a silent no-op; the caller is not told.
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        Intent intent = new Intent(context, launcher);
        // ShortcutInfo requires the intent to carry an action; the flags start the activity in its
        // own task and clear activities above an existing instance of it.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (args != null) {
            intent.putExtras(args);
        }
        ShortcutInfo info = new ShortcutInfo.Builder(context, name)
                .setShortLabel(name)
                .setIcon(icon != null ? Icon.createWithBitmap(icon) : Icon.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        // A shortcut removed before under the same name is disabled; enable it so it can be pinned again.
        manager.enableShortcuts(Collections.singletonList(name));
        // No callback is passed, so the app does not learn whether the user accepted the pin.
        manager.requestPinShortcut(info, null);
    }

    public static void createShortcut(Context context, Class<?> launcher, String name, int iconRes, Bitmap icon, Bundle args) {
        addShortcut(context, launcher, name, iconRes, icon, args);
    }

    /** Disables the pinned shortcut called {@code name} (a pinned shortcut cannot be deleted). */
    public static void removeShortcut(Context context, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        List<String> ids = Collections.singletonList(name);
        // Both calls take the same one-id list: the dynamic shortcut leaves the launcher's menu,
        // and a pinned copy, once disabled, can no longer be launched.
        manager.removeDynamicShortcuts(ids);
        manager.disableShortcuts(ids);
    }
}
