/*
 * Tracks which Settings entries should carry a new-feature badge. The constructor declares each
 * entry with the feature ids that must all be seen before its badge clears. loadNewFeatures then
 * drops the ids already recorded as seen in the pref_settings_new_feature preferences, which are
 * keyed by resource name. applyNewFeature sets the badge on a view from the ids that remain, and
 * onPreferenceClicked persists a badged item as seen and removes it from both in-memory maps, so
 * the two maps must stay in step.
 */
package com.melviria.launcherstyleoppof5theme.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 管理Settings界面的新功能标记，读取保存的新功能信息，标记新功能识别项，以及新功能被触发之后的记录
 */
public class NewFeatureManager {
    /** 所有功能列表，key：入口按钮id，value：所含的功能id列表 */
    private HashMap<Integer, List<Integer>> featureGroups;
    /** 尚未被使用的功能id到其入口id的映射 */
    private HashMap<Integer, Integer> itemToGroup;

    /**
     * loadNewFeatures must run after every group has been put, since it only scans keys already
     * present in featureGroups.
     */
    public NewFeatureManager() {
        featureGroups = new HashMap<>();
        itemToGroup = new HashMap<>();

        // 配置所有入口（这些item旁需要显示红点）>>>>>>>>>>>>>>>>>>>>
        // 默认添加自身作为入口，可以加多个，表示这些功能都被触发才算作消除此入口
        featureGroups.put(R.id.pref_guide, Arrays.asList(R.id.pref_guide));
        // Arrays.asList lists are fixed-size; loadNewFeatures replaces each one with a fresh
        // ArrayList so that markFeatureSeen can later remove from it.
        featureGroups.put(R.id.pref_gestures, Arrays.asList(R.id.pref_gestures));
        featureGroups.put(R.id.pref_screens, Arrays.asList(R.id.pref_screens));
        featureGroups.put(R.id.pref_icon, Arrays.asList(R.id.pref_icon));
        // 配置所有入口<<<<<<<<<<<<<<<<<<<<<<<<<<<

        // 初始化新功能列表，加载所有被标记显示新功能的item
        loadNewFeatures();

    }

    /**
     * 通过资源id区分入口和功能，将加载到的记录汇总输出：<br />
     * 1、入口为key，值为其下被记录为新功能的功能id列表<br >
     * 2、入口未记录新功能时，其值的列表元素个数为0<br >
     * 3、入口的值列表中元素个数不为0时，需要显示角标
     *
     */
    private void loadNewFeatures() {
        // 获取认定为新功能的属性
        Context context = LauncherApplication.getInstance();
        Resources res = LauncherApplication.getInstance().getResources();
        SharedPreferences sh = context.getSharedPreferences("pref_settings_new_feature",
                Context.MODE_PRIVATE);
        // Putting a new value for an existing key does not change the key set, so this loop can
        // replace each group's list while iterating.
        for (Integer fatherId : featureGroups.keySet()) {
            List<Integer> features = featureGroups.get(fatherId);
            List<Integer> validFeatures = new ArrayList<>(features.size());
            // Walks the list backwards, so validFeatures holds the unseen ids in reverse order;
            // the shown code never relies on that order.
            for (int i = features.size() - 1; i >= 0; i--) {
                Integer id = features.get(i);
                boolean isRecord = false;
                // If the id has no resource name or the read fails, isRecord stays false and the
                // feature is treated as still new.
                try {
                    String idName = res.getResourceName(id);
                    isRecord = sh.getBoolean(idName, false);
                } catch (Exception e) {
                    Logger.error(getClass(), "initNewFeatures", "", e);
                }

                // 记录新功能ID
                if (!isRecord) {
                    validFeatures.add(id);
                }
            }
            // 记录有效新功能菜单 项 映射
            for (Integer id : validFeatures) {
                itemToGroup.put(id, fatherId);
            }

            // An entry whose features were all seen keeps an empty list rather than disappearing,
            // which lets applyNewFeature tell a known entry without a badge from an unknown id.
            featureGroups.put(fatherId, validFeatures);
        }
    }

    /**
     * 标记某个条目是否应该有“新功能”提示
     *
     * @param item
     *            要添加或删除“新功能”提示的条目
     */
    public boolean applyNewFeature(PreferenceItemView item) {
        int id = item.getId();
        // Entry ids are checked first. For pref_gestures, which lists only itself, the badge shows
        // while its list still holds that id; any other id shows a badge only while itemToGroup
        // still maps it.
        List<Integer> validFeatures = featureGroups.get(id);
        boolean show;
        if (validFeatures != null) {
            // 是某个条目的直接记录
            show = validFeatures.size() > 0;
        } else {
            // 可能是某个“地方”包含的新功能项的记录
            Integer father = itemToGroup.get(id);
            if (father != null) {
                show = true;
            } else {
                show = false;
            }
        }
        item.setNewFeature(show);
        return show;
    }

    /**
     * 该条目被点击，如果需要记录，记下该条目
     */
    public void onPreferenceClicked(PreferenceItemView item) {
        // Only items currently showing the badge are recorded, so clicking an already cleared item
        // writes nothing.
        if (item.hasNewFeature()) {
            markFeatureSeen(item.getId());
        }
    }

    /**
     * 记录某个条目已经被点击过
     */
    private void markFeatureSeen(Integer id) {
        // 记录已被使用的新功能
        Context context = LauncherApplication.getInstance();
        Resources res = LauncherApplication.getInstance().getResources();
        try {
            // Stores true under the resource name, the same key loadNewFeatures reads on the next
            // start.
            String idName = res.getResourceName(id);
            SharedPreferences sh = context.getSharedPreferences("pref_settings_new_feature",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sh.edit();
            e.putBoolean(idName, true);
            e.apply();
        } catch (Exception e) {
            Logger.error(getClass(), "initNewFeatures", "", e);
        }

        // 更新列表中尚未被使用的新功能项
        Integer father = itemToGroup.get(id);
        if (father != null) {
            List<Integer> validFeatures = featureGroups.get(father);
            if (validFeatures != null) {
                // id is an Integer, so this calls remove(Object) and drops the matching id, not
                // the element at that index.
                validFeatures.remove(id);
            }

            itemToGroup.remove(id);
        }
    }

}
