package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.itemjson.ItemActionInfo;
import com.melviria.launcherstyleoppof5theme.common.itemjson.ItemActionJsonParser;
import com.melviria.launcherstyleoppof5theme.common.itemjson.ItemActionJsonWriter;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.model.Param;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.settings.dialog.AppSelectDialog;
import com.melviria.launcherstyleoppof5theme.settings.geture.AppSelectedListener;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The workspace gestures. Each gesture setting (pref_gestures_up, _down, _long_click,
 * _double_click) holds an item action as the JSON that ItemActionJsonParser reads: type 2 with a
 * fake_item_id runs that built-in shortcut, an intent or component starts that activity, and type
 * 0 does nothing. The values are launcher settings of module 1, the workspace's, so a change
 * reaches Workspace.onThemeLoaded. As the actioner of a gesture row in the settings (the row's id
 * names the setting), it shows the chosen action and lets the user pick another.
 */
public class GesturesActioner extends AbstractPreferenceAcitoner {

    /**
     * Default action of each gesture: swipe up pulls in the control centre (fake item 18), swipe
     * down the search (19), a long click opens the desk menu (20), a double click does nothing.
     */
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<String, String>();

    static {
        DEFAULTS.put("pref_gestures_up", "{\"type\":2,\"fake_item_id\":18}");
        DEFAULTS.put("pref_gestures_down", "{\"type\":2,\"fake_item_id\":19}");
        DEFAULTS.put("pref_gestures_long_click", "{\"type\":2,\"fake_item_id\":20}");
        DEFAULTS.put("pref_gestures_double_click", "{\"type\":0}");
    }

    /**
     * The action stored for a gesture setting, or its default. A gesture's default action may
     * stand for the gesture itself, and then the stored action of that gesture is returned. Any
     * other text is taken as an action already and returned unchanged.
     */
    public static String getGestureAction(String gesture) {
        String key = gesture;
        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            if (entry.getValue().equals(gesture)) {
                key = entry.getKey();
            }
        }
        String defaultAction = DEFAULTS.get(key);
        if (defaultAction == null) {
            return gesture;
        }
        return AppSettings.getInstance().getString(key, defaultAction);
    }

    @Override
    public void initPreference(Context context, PreferenceItemView item, Intent intent) {
        showAction(context, item);
    }

    @Override
    public void runAction(final Context context, final PreferenceItemView item, Intent intent) {
        final String key = context.getResources().getResourceEntryName(item.getId());
        AppSelectDialog dialog = new AppSelectDialog(context, new AppSelectedListener() {
            @Override
            public void onAppSelected(int actionId, ItemInfo selected) {
                JSONObject json = selected == null ? null
                        : new ItemActionJsonWriter().getItemJson(null, null, selected);
                String action = json == null ? "{\"type\":0}" : json.toString();
                AppSettings.getInstance().saveParams(1,
                        Collections.singletonList(new Param(key, 1, action)));
                showAction(context, item);
            }
        });
        dialog.showForSelection(item.getId(), ItemActionJsonParser.parseItemAction(getGestureAction(key)));
    }

    private static void showAction(Context context, PreferenceItemView item) {
        String key = context.getResources().getResourceEntryName(item.getId());
        ItemActionInfo info = ItemActionJsonParser.parseItemAction(getGestureAction(key));
        item.setSummaryText(info == null ? null : info.resolveTitle(context));
    }

    /**
     * Runs the action of the gesture setting key; action is that setting's value.
     */
    public static void setGestureAction(Context context, String key, String action) {
        ItemActionInfo info = ItemActionJsonParser.parseItemAction(action);
        if (info == null) {
            return;
        }
        if (info.type == 2) {
            FakeInfo fakeInfo = FakeIconLauncher.getFakeIcon(info.fakeItemId);
            if (fakeInfo != null) {
                FakeIconLauncher.launch(fakeInfo, null, true);
            }
            return;
        }
        Intent intent = info.intent;
        if (intent == null && info.componentName != null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(info.componentName);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.error(GesturesActioner.class, "setGestureAction", key, e);
            }
        }
    }

    /**
     * True when the action pulls in the control centre, which then follows the upward swipe.
     */
    public static boolean isUpGesture(String action) {
        return isFakeItem(action, 18);
    }

    /**
     * True when the action pulls in the search, which then follows the downward swipe.
     */
    public static boolean isDownGesture(String action) {
        return isFakeItem(action, 19);
    }

    private static boolean isFakeItem(String action, int fakeItemId) {
        ItemActionInfo info = ItemActionJsonParser.parseItemAction(action);
        return info != null && info.type == 2 && info.fakeItemId == fakeItemId;
    }
}
