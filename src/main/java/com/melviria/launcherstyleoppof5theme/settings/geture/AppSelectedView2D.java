package com.melviria.launcherstyleoppof5theme.settings.geture;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.itemjson.ItemActionInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list an action is picked from: no action, then the built-in shortcuts, then the apps. The
 * current action is shown checked. A tap reports the pick and dismisses the dialog.
 */
public class AppSelectedView2D extends LinearLayout implements AdapterView.OnItemClickListener {
    private ListView listView;
    private Dialog dialog;
    private AppSelectedListener listener;
    private int actionId;
    private final List<ItemInfo> choices = new ArrayList<ItemInfo>();

    public AppSelectedView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) findViewById(R.id.app_selected_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
    }

    public void setOnAppSelectedListener(AppSelectedListener listener) {
        this.listener = listener;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void bind(int actionId, ItemActionInfo current) {
        this.actionId = actionId;
        choices.clear();
        choices.add(null);
        choices.addAll(FakeIconLauncher.getVisibleFakeIcons());
        List<AppInfo> apps = AppManager.getInstance().getVisibleApps();
        SortUtils.sortAppItems(apps, 0, 0);
        choices.addAll(apps);
        List<String> titles = new ArrayList<String>();
        int checked = 0;
        for (int i = 0; i < choices.size(); i++) {
            ItemInfo info = choices.get(i);
            if (info == null) {
                titles.add(getContext().getString(R.string.none));
            } else if (info instanceof FakeInfo) {
                titles.add(((FakeInfo) info).getName());
                if (current != null && current.type == 2 && current.fakeItemId == info.getId()) {
                    checked = i;
                }
            } else {
                AppInfo app = (AppInfo) info;
                titles.add(app.getTitle());
                if (current != null && current.componentName != null
                        && current.componentName.equals(app.getComponentName())) {
                    checked = i;
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_single_choice, titles));
        listView.setItemChecked(checked, true);
        listView.setSelection(checked);
    }

    public void reset() {
        choices.clear();
        listView.setAdapter(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onAppSelected(actionId, choices.get(position));
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
