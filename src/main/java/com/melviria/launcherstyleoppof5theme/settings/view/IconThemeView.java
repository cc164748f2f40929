/*
 * Lists the icon themes from ThemeManager, with a check box on the current default, and switches
 * theme when a row is tapped. A tap marks only the chosen theme as default and closes the option
 * dialog that holds this view. It then saves and applies the theme and reloads apps through
 * TaskRunner. One second later, on the main thread, it closes the loading dialog and starts
 * LauncherActivity. The adapter reads the shared themes list and the inflater, both set in
 * initList after inflation.
 */
package com.melviria.launcherstyleoppof5theme.settings.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.manager.ThemeManager;
import com.melviria.launcherstyleoppof5theme.theme.ThemeInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class IconThemeView extends LinearLayout implements AdapterView.OnItemClickListener {
    Context context = null;
    LayoutInflater inflater = null;
    ListView listView = null;

    /**
     * Starts with an empty list and an adapter, so neither field is null before initList replaces
     * both.
     */
    List<ThemeInfo> themes = new ArrayList<ThemeInfo>();
    ThemeAdapter adapter = new ThemeAdapter();
    private LoadingDialog loadingDialog;

    public IconThemeView(Context context) {
        super(context);
        this.context = context;
    }
    public IconThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public IconThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        initList();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.pref_icon_theme_listview);
    }

    private void initList() {
        // The inflater must exist before the list asks the adapter for its first rows.
        inflater = LayoutInflater.from(context);
        themes = ThemeManager.getInstance().getThemes();
        adapter = new ThemeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every default flag, so that after the next steps only the tapped theme is
        // checked.
        if (themes != null && position < themes.size()) {
            for (ThemeInfo ti : themes) {
                ti.setDefault(false);
            }
        }

        loadingDialog  = new LoadingDialog(context);
        // The dialog is shown only while the hosting activity is neither finishing nor destroyed,
        // since a dialog cannot be shown on a dead window.
        if(isActivityAlive(context)){
            loadingDialog.show();
        }
        ThemeInfo ti = themes.get(position);
        ti.setDefault(true);
        adapter.notifyDataSetChanged();

        // If the parent's tag carries a BaseOptionDialog, that dialog holds this list and is
        // closed before the theme is applied.
        ViewGroup vg = (ViewGroup) getParent();
        if (vg.getTag() instanceof BaseOptionDialog) {
            ((BaseOptionDialog) vg.getTag()).dismiss();
        }
        ThemeManager.getInstance().saveAndApplyTheme(ti.getPackageName(), ti.getName());
        // App reloading is handed to TaskRunner rather than run inline in the click handler.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
              AppManager.getInstance().reloadApps();
            }
        });
        // After a fixed 1000 ms on the main looper, the loading dialog is closed if it is still
        // showing and LauncherActivity is started.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isActivityAlive(context) && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), LauncherActivity.class);
                context.startActivity(intent);
            }
        }, 1000L);
    }

    /**
     * Contexts that aren't an Activity count as alive, so for them the dialog is shown and
     * dismissed without a lifecycle check.
     */
    private boolean isActivityAlive(Context mCtx) {
        if(mCtx instanceof Activity){
            Activity activity = (Activity) mCtx;
            return !(activity.isDestroyed() || activity.isFinishing());
        }
        return true;
    }

    /**
     * Rows read the outer themes list directly, so calling notifyDataSetChanged after a ThemeInfo
     * flag changes is enough to refresh the check boxes.
     */
    public class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the list has no stable ids of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated once and keep their child views in a ViewHolder tag; recycled
            // rows reuse that holder and only rebind the data below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pref_icon_theme_item, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.pref_icon_theme_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.pref_icon_theme_icon);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.pref_icon_theme_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ThemeInfo ti = themes.get(position);
            holder.name.setText(ti.getName());
            holder.icon.setImageDrawable(ti.getIcon());
            holder.checkBox.setChecked(ti.isDefault());
            return convertView;
        }
    }

    public class ViewHolder {
        public TextView name;
        public ImageView icon;
        public CheckBox checkBox;
    }
}
