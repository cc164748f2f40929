/*
 * Keeps the in-memory list of shortcuts and launches their intents. setShortcutList, addShortcut
 * and removeShortcut first call TaskRunner.checkShortcutThread. Add and remove then write through
 * ShortcutDao on that same thread rather than in the background. Lookups match by id. Launching
 * starts the shortcut's intent from the application context, and a failed launch ends in a log
 * entry and a toast.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.BadParcelableException;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.database.ShortcutDao;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ShortcutManager {

    /**
     * Created once by getInstance, with the null check repeated inside the class lock.
     */
    private static ShortcutManager instance = null;

    protected List<ShortcutInfo> shortcuts = new ArrayList<>();

    private ShortcutManager() {
        if (Logger.isLoggable())
            Logger.debug(getClass(), "new", null);
    }

    public static ShortcutManager getInstance() {
        if (instance == null) {
            synchronized (ShortcutManager.class) {
                if (instance == null) {
                    instance = new ShortcutManager();
                }
            }
        }

        return instance;
    }

    /**
     * Entries are logged before the thread check; the list is then replaced, not merged, and
     * nothing is written to the database.
     */
    public void setShortcutList(List<ShortcutInfo> shortcutList) {
        if (Logger.isLoggable()) {
            for (ShortcutInfo info : shortcutList) {
                Logger.debug(getClass(), "setShortcutList", "--" + info);
            }
        }
        TaskRunner.checkShortcutThread();

        shortcuts.clear();
        shortcuts.addAll(shortcutList);
    }

    /**
     * Linear scan that returns the first shortcut with the id, or null when none matches.
     */
    public ShortcutInfo getShortcutById(int id) {
        ShortcutInfo info = null;
        for (ShortcutInfo item : shortcuts) {
            if (id == item.getId()) {
                info = item;
                break;
            }
        }

        return info;
    }

    /**
     * Null is ignored. The shortcut is appended without a duplicate check and inserted into the
     * database synchronously.
     */
    public void addShortcut(final ShortcutInfo shortcut) {
        TaskRunner.checkShortcutThread();
        if (shortcut != null) {
            if (Logger.isLoggable())
                Logger.debug(getClass(), "addShortcutInfo", shortcut.toString());
            shortcuts.add(shortcut);

            ShortcutDao shortcutDao = new ShortcutDao(LauncherApplication.getInstance().getContentResolver());
            shortcutDao.insertShortcut(shortcut);
        }
    }

    /**
     * The break right after remove ends the loop before the iterator advances again; without it
     * the next step would throw ConcurrentModificationException. Only the first entry with the id
     * is removed.
     */
    private ShortcutInfo removeShortcutById(int id) {
        ShortcutInfo info = null;
        for (ShortcutInfo item : shortcuts) {
            if (id == item.getId()) {
                info = item;
                shortcuts.remove(item);
                break;
            }
        }

        return info;
    }

    /**
     * Removal is by id, not identity, so a different instance with the same id still clears the
     * stored entry; the argument itself is then cleaned up and deleted from the database.
     */
    public void removeShortcut(final ShortcutInfo shortcut) {
        TaskRunner.checkShortcutThread();
        if (shortcut != null) {
            removeShortcutById(shortcut.getId());
            shortcut.cleanup();

            ShortcutDao shortcutDao = new ShortcutDao(LauncherApplication.getInstance().getContentResolver());
            shortcutDao.deleteShortcut(shortcut);
        }
    }

    public void launchShortcut(ShortcutInfo shortcutInfo, Rect bounds) {
        if (shortcutInfo != null && shortcutInfo.getIntent() != null) {
            if (Logger.isLoggable())
                Logger.debug(getClass(), "launchShortcut", "shortcutInfo=" + shortcutInfo);
            Context ctx = LauncherApplication.getInstance().getApplicationContext();
            Intent intent = shortcutInfo.getIntent();
            // setFlags replaces any flags the intent carried; NEW_TASK is required because the
            // activity is started from the application context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tells the started activity the on-screen rectangle the launch came from.
            intent.setSourceBounds(bounds);
            try {

                ctx.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                Logger.error(getClass(), "launchShortcut", MessageFormat.format("Launch Shortcut[{0}] failed! Please check.", shortcutInfo), e);
                Toast.makeText(ctx, R.string.open_shortcut_error, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                // Any other SecurityException, and a failed retry, is logged and reported to the
                // user.
                try {
                    // Privileged calls are not allowed here, retry as a normal call
                    if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.CALL_PRIVILEGED")) {
                        // The retry uses a copy, so the shortcut's own intent keeps
                        // CALL_PRIVILEGED for later launches.
                        Intent callIntent = new Intent(intent);
                        callIntent.setAction(Intent.ACTION_CALL);
                        ctx.startActivity(callIntent);
                    } else {
                        Logger.error(getClass(), "launchShortcut", MessageFormat.format("Launch Shortcut[{0}] failed! Please check.", shortcutInfo), e);
                        Toast.makeText(ctx, R.string.open_shortcut_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable t) {
                    Logger.error(getClass(), "launchShortcut", MessageFormat.format("Launch Shortcut[{0}] failed! Please check.", shortcutInfo), t);
                    Toast.makeText(ctx, R.string.open_shortcut_error, Toast.LENGTH_SHORT).show();
                }
            } catch (BadParcelableException e) {
                // Thrown when the intent's extras cannot be unparceled; handled like a missing
                // activity.
                Logger.error(getClass(), "launchShortcut", MessageFormat.format("Launch Shortcut[{0}] failed! Please check.", shortcutInfo), e);
                Toast.makeText(ctx, R.string.open_shortcut_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Nothing is started and no toast is shown in this case.
            Logger.warn(getClass(), "launchShortcut", "ShortcutInfo or intent is null, please check!");
        }

    }

}
