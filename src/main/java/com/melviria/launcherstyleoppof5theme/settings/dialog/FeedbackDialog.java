/*
 * Collects a feedback category and a description in an OK/Cancel option dialog and sends them as
 * an email. The category comes from a PreferenceFeedbackSpinner or a free-text field, whichever
 * setFeedbackTypeVisible leaves visible. sendFeedbackEmail builds an ACTION_SEND text intent with
 * device details appended and narrows its handlers to mail apps in queryMailApps. It then launches
 * a single match directly, offers a ListDialog chooser for several, or shows a toast for none.
 * While the dialog is shown, a press on the window root closes the spinner's popup.
 */
package com.melviria.launcherstyleoppof5theme.settings.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.RevisionReader;
import com.evlarix.mailfeedback.MemoryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedbackDialog extends BaseOptionDialog {
    private LayoutInflater layoutInflater;
    private PackageManager packageManager;

    private PreferenceFeedbackSpinner feedbackSpinner;
    private EditText feedbackTypeText;
    private EditText descriptionEdit;

    public FeedbackDialog(Context context) {
        super(context);

        // The inflater and package manager are kept for the chooser adapter, which uses them to
        // load row layouts, icons and labels.
        layoutInflater = getLayoutInflater();
        packageManager = getContext().getPackageManager();

        initViews();
    }

    /**
     * Looks views up by id right after the base constructor returns, so the content layout named
     * by getLayoutResId must already hold these ids.
     */
    private void initViews() {
        feedbackSpinner = (PreferenceFeedbackSpinner) findViewById(R.id.feedback_type);
        feedbackTypeText = (EditText) findViewById(R.id.feedback_type_text);
        descriptionEdit = (EditText) findViewById(R.id.description);
        getOkButton().setText(R.string.pref_help_feedback_send);

        setCanceledOnTouchOutside(false);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A press anywhere in the dialog window closes an open spinner popup. Returning
                // false lets the event continue to the touched child, so taps still reach the
                // fields and buttons.
                getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            feedbackSpinner.dismissPopup();
                        }
                        return false;
                    }
                });
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the root touch listener set in onShow; the next show installs it again.
                getWindow().getDecorView().getRootView().setOnTouchListener(null);
            }
        });
    }

    @Override
    protected int getTitleResId() {
        return R.string.pref_help_feedback_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_setting_feedback_dialog_content;
    }

    @Override
    protected boolean showCancelButton() {
        return true;
    }

    @Override
    protected boolean showOkButton() {
        return true;
    }

    public PreferenceFeedbackSpinner getFeedbackSpinner() {
        return feedbackSpinner;
    }

    public EditText getDescriptionEdit() {
        return descriptionEdit;
    }

    /**
     * Exactly one of the two inputs is visible, and sendFeedbackEmail reads the category from
     * whichever one it is.
     */
    public void setFeedbackTypeVisible(boolean visible) {
        if (visible) {
            feedbackSpinner.setVisibility(View.VISIBLE);
            feedbackTypeText.setVisibility(View.GONE);
        } else {
            feedbackSpinner.setVisibility(View.GONE);
            feedbackTypeText.setVisibility(View.VISIBLE);
        }
    }

    public void setFeedbackTipsText(int resId) {
        TextView tips = (TextView) findViewById(R.id.feedback_type_tips);
        tips.setText(resId);
    }

    /**
     * Single-recipient form of sendFeedbackEmail.
     */
    public void sendFeedback(Context context, String receiver, String title) {
        sendFeedbackEmail(context, new String[]{receiver}, title);
    }

    public void sendFeedbackEmail(Context context, String[] receivers, String title) {
        // With the spinner visible, the category is the text shown on it, not an index. Otherwise
        // it is whatever the user typed, which may be empty.
        String feedbackTitle = feedbackSpinner.getVisibility() == View.VISIBLE ? feedbackSpinner.getSelectedItem() : feedbackTypeText.getText().toString();
        String description = getDescriptionEdit().getText().toString();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_EMAIL, receivers);
        // The subject joins the app version, the given title and, in parentheses, the category.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Launcher Oppo F5 Theme(v" + DeviceConfig.getVersionName(context) + ") " + title + "(" + feedbackTitle + ")");
        // The body is the description, two blank lines, then one key=value line per device and
        // build detail. Memory sizes are divided by 1024 twice before the MB suffix, so 4294967296
        // prints as 4096MB. getMemoryClass already reports megabytes.
        intent.putExtra(Intent.EXTRA_TEXT,
                description + "\n\n\n" +
                        "Product=" + Build.PRODUCT + "\n" +
                        "PhoneModel=" + Build.MODEL + "\n" +
                        "ROM=" + Build.DISPLAY + "\n" +
                        "Board=" + Build.BOARD + "\n" +
                        "Device=" + Build.DEVICE + "\n" +
                        "Density=" + context.getResources().getDisplayMetrics().density + "\n" +
                        "PackageName=" + context.getPackageName() + "\n" +
                        "PackageKey=" + PackageUtils.getMainLabel(context) + "\n" +
                        "VersionName=" + DeviceConfig.getVersionName(context) + "\n" +
                        "VersionCode=" + DeviceConfig.getVersionCode(context) + "\n" +
                        "Token=" + "\n" +
                        "ChannelId=" + DeviceConfig.getChannelId(context) + "\n" +
                        "SvnKey=" + RevisionReader.readRevision() + "\n" +
                        "AndroidVersion=" + Build.VERSION.RELEASE + "\n" +
                        "TotalMemSize=" + MemoryUtils.getTotalMemory() / 1024L / 1024L + "MB" + "\n" +
                        "FreeMemSize=" + MemoryUtils.getFreeMemory() / 1024L / 1024L + "MB" + "\n" +
                        "Rom App Heap Size=" + Integer.toString(am.getMemoryClass()) + "MB"
        );
        // queryMailApps resolves activities for this same intent, so this MIME type decides which
        // apps are found.
        intent.setType("text/plain");

        // Zero matches gives a toast, one match launches that app with no chooser, and more than
        // one opens the app list.
        List<ResolveInfo> mailApps = queryMailApps(context, intent);
        if (mailApps.size() > 0) {
            if (mailApps.size() == 1) {
                launchMailApp(context, intent, mailApps.get(0));
            } else {
                showMailChooser(context, intent, mailApps);
            }
        } else {
            Toast.makeText(context, R.string.mail_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a ListDialog whose rows show each mail app's icon and label. Tapping a row closes the
     * list and launches that app with the shared intent.
     */
    private void showMailChooser(final Context context, final Intent intent, final List<ResolveInfo> mailApps) {
        final ListDialog dialog = new ListDialog(context);
        dialog.setTitle(R.string.pref_help_feedback_choose_mail_client);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The row's holder carries the ResolveInfo bound in getView, so the click maps to
                // its app without indexing mailApps.
                AppItemViewHolder holder = (AppItemViewHolder) view.getTag();
                if (holder.resolveInfo != null) {
                    FeedbackDialog.this.launchMailApp(context, intent, holder.resolveInfo);
                }
            }
        });

        dialog.getListView().setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AppItemViewHolder holder;
                // Rows are recycled: a row is inflated and given a holder only when convertView is
                // null; otherwise the tagged holder is reused and rebound.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.pref_setting_list_dialog_app_item, null);
                    holder = new AppItemViewHolder((ImageView) convertView.findViewById(R.id.icon), (TextView) convertView.findViewById(R.id.name));
                    convertView.setTag(holder);
                } else {
                    holder = (AppItemViewHolder) convertView.getTag();
                }

                ResolveInfo resolveInfo = mailApps.get(position);
                // Rebinding resolveInfo on every getView keeps a recycled row pointing at the app
                // it now displays.
                holder.resolveInfo = resolveInfo;
                holder.iconView.setImageDrawable(resolveInfo.loadIcon(packageManager));
                holder.labelView.setText(resolveInfo.loadLabel(packageManager));
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return mailApps.size();
            }
        });
        dialog.setOptionListener(new BaseOptionDialog.OptionListener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Caches a row's icon and label views. resolveInfo is the only mutable field and is reassigned
     * each time the row is rebound.
     */
    static class AppItemViewHolder {
        public final ImageView iconView;
        public final TextView labelView;

        public ResolveInfo resolveInfo;

        public AppItemViewHolder(ImageView iconView, TextView labelView) {
            this.iconView = iconView;
            this.labelView = labelView;
        }
    }

    /**
     * setPackage pins the intent to the chosen app so no system chooser appears, and the package
     * stays set on the passed Intent afterwards. Any exception from startActivity ends in a toast
     * rather than propagating.
     */
    private void launchMailApp(Context context, Intent intent, ResolveInfo resolveInfo) {
        try {
            intent.setPackage(resolveInfo.activityInfo.packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the ACTION_SEND handlers whose package is also known as a mail app, in the order the
     * package manager returned them. If nothing handles the send intent, the result is empty
     * regardless of the other lookups.
     */
    private List<ResolveInfo> queryMailApps(Context context, Intent intent) {
        List<ResolveInfo> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> mailApps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Intent intentMailApps = new Intent(Intent.ACTION_MAIN);
        intentMailApps.addCategory(Intent.CATEGORY_APP_EMAIL);
        // Apps declaring the email category under ACTION_MAIN form the first set of accepted
        // packages.
        List<ResolveInfo> categoryEmailApps = pm.queryIntentActivities(intentMailApps, PackageManager.MATCH_DEFAULT_ONLY);
        if (mailApps.size() > 0) {
            Set<String> allSupportedMailApps = new HashSet<>(categoryEmailApps.size());
            if (categoryEmailApps.size() > 0) {
                for (ResolveInfo resolveInfo : categoryEmailApps) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (packageName != null) {
                        allSupportedMailApps.add(packageName);
                    }
                }
            }

            // Installed packages listed in the email_app_package_names array are added too,
            // covering mail apps the category query missed. The set ignores duplicates.
            String[] emailPackageNames = context.getResources().getStringArray(R.array.email_app_package_names);
            for (String packageName : emailPackageNames) {
                if (!allSupportedMailApps.contains(packageName)) {
                    if (PackageUtils.isPackageInstalled(context, packageName)) {
                        allSupportedMailApps.add(packageName);
                    }
                }
            }

            // A handler is kept only if its package is in the accepted set. For example, a notes
            // app that also accepts text/plain sends is dropped unless it is listed.
            for (ResolveInfo resolveInfo : mailApps) {
                if (allSupportedMailApps.contains(resolveInfo.activityInfo.packageName)) {
                    result.add(resolveInfo);
                }
            }
        }
        return result;
    }
}
