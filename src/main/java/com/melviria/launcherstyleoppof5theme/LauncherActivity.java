/*
 * Runs the launcher's home screen. onCreate first checks a stored storage-enable flag, then picks
 * the saved theme, starts the application's shared loader and creates the widget host. It then
 * builds the GL view tree, wires dragging and swipe routing, and registers the data managers and
 * content observers. The loader reports back through onLoadCompleted, which marks the state LOADED
 * and schedules a data check one minute later. Public methods save pending state in fields (widget
 * id, crop size, runnable, view being edited) and start a sub-activity; onActivityResult reads
 * that state back to finish the job. onDestroy saves app positions, stops the widget host and
 * unregisters the receiver and content observers.
 */
package com.melviria.launcherstyleoppof5theme;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.go.gl.GLActivity;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.adding.AddingView;
import com.melviria.launcherstyleoppof5theme.appdrawer.AppDrawer;
import com.melviria.launcherstyleoppof5theme.apphide.AllAppsContentView;
import com.melviria.launcherstyleoppof5theme.apphide.HideAppsContentView;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.database.AppInfoDao;
import com.melviria.launcherstyleoppof5theme.common.dialog.ConfirmDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.MessageDialog;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.iconreplace.IconEditMenuActivity;
import com.melviria.launcherstyleoppof5theme.common.iconreplace.IconReplaceActivity;
import com.melviria.launcherstyleoppof5theme.common.manager.AppDrawerManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderManager;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.manager.StatisticsManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.manager.ThemeManager;
import com.melviria.launcherstyleoppof5theme.common.observer.LauncherObserver;
import com.melviria.launcherstyleoppof5theme.common.observer.ThemeObserver;
import com.melviria.launcherstyleoppof5theme.common.LoadState;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.CrossProcessMessage;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.MemoryUtil;
import com.melviria.launcherstyleoppof5theme.common.util.PermissionChecker;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopContainer;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.common.views.LauncherTopContainer;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.common.wallpaper.WallpaperController;
import com.melviria.launcherstyleoppof5theme.controlcenter.ControlCenter;
import com.melviria.launcherstyleoppof5theme.deletezone.DeleteZone;
import com.melviria.launcherstyleoppof5theme.dock.Dock;
import com.melviria.launcherstyleoppof5theme.folder.FolderAppContentView;
import com.melviria.launcherstyleoppof5theme.folder.FolderContentView;
import com.melviria.launcherstyleoppof5theme.preview.DragPreview;
import com.melviria.launcherstyleoppof5theme.preview.Preview;
import com.melviria.launcherstyleoppof5theme.search.view.SearchView;
import com.melviria.launcherstyleoppof5theme.task.TaskHelper;
import com.melviria.launcherstyleoppof5theme.test.ABTest;
import com.melviria.launcherstyleoppof5theme.update.VersionStore;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.ToolPanelAttributeLayout;
import com.zig.A;
import com.zig.ZikZak;

import java.io.File;

/**
 * Implements LoadListener so the shared loader can call onLoadCompleted on this activity once a
 * load finishes.
 */
public class LauncherActivity extends GLActivity implements LauncherLoader.LoadListener {

    /**
     * Request codes for startActivityForResult, 0 to 9, all distinct so onActivityResult can tell
     * results apart. The widget-bind branch there compares against the literal 3 rather than this
     * constant, so changing this value alone would leave that branch unreached.
     */
    private static final int ACTIVITY_REQUEST_CREATE_APPWIDGET = 3;
    private static final int ACTIVITY_REQUEST_PICK_IMAGE = 0;
    private static final int ACTIVITY_REQUEST_CROP = 1;
    private static final int ACTIVITY_REQUEST_CUSTOM = 2;
    private static final int ACTIVITY_REQUEST_CREATE_SHORTCUT = 4;
    private static final int ACTIVITY_REQUEST_CREATE_XSCREEN = 5;
    private static final int REQUEST_PICK_APPWIDGET = 6;
    private static final int ACTIVITY_REQUEST_CROP_FOR_WORKSPACE = 7;
    private static final int ACTIVITY_REQUEST_CROP_FOR_WORKSPACE_CUSTOM = 8;
    private static final int ACTIVITY_REQUEST_ICON_EDIT = 9;

    // [0]: a home press is pending, [1]: app drawer state when it arrived
    public static boolean[] homeFlags = {false, true, false};

    /**
     * View references below are assigned only in setupViews and setupGLViews, so they stay null
     * when the storage check in onCreate fails.
     */
    private GLLayoutInflater layoutInflater = null;
    private LauncherTopContainer launcherTopContainer = null;
    private FrameLayout wrapperView = null;

    private GLContentView contentView = null;
    private GLTopContainer glTopContainer = null;
    private GLTopCoverView glTopCoverView = null;
    private DragController dragController = null;
    private Workspace workspace = null;
    private AppDrawer appDrawer = null;
    private Dock dock = null;
    private DeleteZone deleteZone = null;
    private ControlCenter controlCenter = null;
    private SearchView searchView = null;

    /**
     * Taken from the application, so it can outlive this activity; onDestroy clears its listener
     * so a later load does not call back into a destroyed activity.
     */
    private LauncherLoader loader = null;
    private AppWidgetHostWrapper appWidgetHost = null;
    /**
     * Only one pending action exists at a time: pickImage, startAddShortcut, startReplaceShortcut
     * and startActivityForWorkspace each overwrite it. The CUSTOM result runs it, and the shortcut
     * result uses it only when it is an IntentRunnable.
     */
    private Runnable pendingRunnable = null;
    /**
     * Set by pickImage; a value of 32 selects crop mode 5 when the picked image is cropped, and
     * any other value selects mode 6. It is also sent with dispatcher code 7 once the crop
     * returns.
     */
    private int pendingType;
    private int pendingX;
    private int pendingY;
    /**
     * Size limits handed to the crop intent built after an image pick.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * Written by bindWidget and read when the bind result (code 3) arrives; reset to -1 after a
     * refused bind releases the id.
     */
    private int appWidgetId;
    private String pendingName;
    /**
     * UNINIT until onCreate finishes setup, INITED after that, LOADED after onLoadCompleted; it
     * stays UNINIT when the storage check fails.
     */
    private LoadState loadState = LoadState.UNINIT;
    /**
     * A single shared instance, so removeCallbacks in scheduleDataCheck and onDestroy cancel
     * exactly the runnable that was posted.
     */
    private Runnable dataCheckTask = new Runnable() {
        @Override
        public void run() {
            startDataCheck();
        }
    };
    private TaskHelper taskHelper;
    /**
     * Passed as the last argument of createCropIntent for picked images; pickImage receives it as
     * needDelFile.
     */
    private boolean cropFlag = false;
    /**
     * Non-null only while registered; areObserversRegistered reads these two fields.
     */
    private ThemeObserver themeObserver = null;
    private LauncherObserver launcherObserver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "onCreate", null);
        }

        super.onCreate(savedInstanceState);
        // Display metrics and the usable-height ratio are refreshed each time the activity is
        // created.
        DensityUtils.updateDisplayMetrics(this);
        DensityUtils.updateUsableHeightRatio(this);
        setContentView(R.layout.activity_launcher);

        ((LauncherApplication) getApplication()).setLauncherActivity(this);

        // When the stored flag is off, none of the setup below runs: no loader, widget host or
        // views. The dialog shown by checkSdCard then exits the application.
        if (checkSdCard()) {
            // Falls back to the package name as the theme id when no theme has been saved.
            String theme = Preferences.getInstance(this).getString(
                    "com.melviria.launcherstyleoppof5theme.THEME",
                    "com.melviria.launcherstyleoppof5theme");
            ThemeManager.getInstance().selectTheme(theme);

            // The loader starts before the views exist; loaded data reaches the views through the
            // managers, not through fields of this class.
            startLoader();
            ScreenUtils.applyTranslucentWindow(this);
            initAppWidgetHost();
            setupViews();
            registerDataObserver();
            registerContentObservers();
            checkNewVersionFirstRun(this);
            // Set only after every setup step above has run.
            loadState = LoadState.INITED;
            DeviceConfig.configureWindow(this.getWindow());
            MemoryUtil.getTotalMemory(this.getApplicationContext());
            // Must run after setupViews, because it passes this activity to TaskHelper.
            startTaskHelper();
        }
    }

    /**
     * Creates the helper with the application context and this activity, then calls reset on it
     * 2.5 seconds later through TaskRunner.
     */
    private void startTaskHelper() {
        taskHelper = new TaskHelper(this.getApplicationContext(), this);
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                taskHelper.reset();
            }
        }, 2500L);
    }

    @Override
    protected void onResume() {
        // The wallpaper check runs before super.onResume, with false as its argument.
        WallpaperController.getInstance(this).onWallpaperChanged(false);
        super.onResume();
        // Handles flags that other screens left behind while the launcher was in the background.
        showPendingPreviews();
        sendMemoryBroadcast();
        com.evlarix.cleanplugln.boost.a.a(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
        ZikZak.init(this);
        A.f(this);
    }

    /**
     * Consumes flags that the store and settings screens set. Each flag is cleared once it is
     * seen, whether or not it has expired, so an expired flag is dropped rather than retried. The guide flag has no
     * expiry check. This relies on glTopCoverView having been set in onCreate.
     */
    private void showPendingPreviews() {
        // When enabled and not expired, three dispatcher messages go out after 300 ms: code 1 with
        // a bundle holding with_animation=true, then code 3, then code 12 with 34 and the stored
        // args.
        final CrossProcessMessage.Message2 xscreenMessage = CrossProcessMessage.getMessage(this,
                "show_xscreen_preview");
        if (xscreenMessage.isEnabled()) {
            if (!xscreenMessage.isExpired()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("with_animation", true);
                        message.setData(bundle);
                        MessageDispatcher.getInstance().sendMessage(-1,
                                1, 1, message);
                        MessageDispatcher.getInstance().sendMessage(-1,
                                3, 1, null);

                        Message message1 = new Message();
                        // The long args are narrowed by the int cast, so only their low 32 bits
                        // reach the receiver.
                        message1.arg1 = (int) xscreenMessage.getArg1();
                        message1.arg2 = (int) xscreenMessage.getArg2();
                        MessageDispatcher.getInstance().sendMessage(-1,
                                12, 34, message1);
                    }
                }, 300L);
            }
            xscreenMessage.clear(this);
        }

        // Unlike the xscreen preview, this is posted with no delay and carries the stored args
        // under dispatcher code 24.
        final CrossProcessMessage.Message2 themeMessage = CrossProcessMessage.getMessage(this,
                "show_theme_preview");
        if (themeMessage.isEnabled()) {
            if (!themeMessage.isExpired()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.arg1 = (int) themeMessage.getArg1();
                        message.arg2 = (int) themeMessage.getArg2();
                        MessageDispatcher.getInstance().sendMessage(-1,
                                24, 0, message);
                    }
                });
            }
            themeMessage.clear(this);
        }

        final CrossProcessMessage.Message2 guideMessage = CrossProcessMessage.getMessage(this,
                "show_guide_view");
        if (guideMessage.isEnabled()) {
            glTopCoverView.showGuide(0, true);
            guideMessage.clear(this);
        }
    }

    private void sendMemoryBroadcast() {
        // A bare broadcast with no extras; receivers act on the action alone.
        Intent intent = new Intent("com.melviria.launcherstyleoppof5theme.common.UPDATE_MEM_PERCENT");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "onDestroy", null);
        }

        super.onDestroy();

        // Saves the current positions of a copy of the app list. It uses the application's content
        // resolver, which is still usable after super.onDestroy.
        final AppInfoDao appDao = new AppInfoDao(LauncherApplication.getInstance().getContentResolver());
        appDao.updateScreenItemListPositions(AppManager.getInstance().getAppsCopy());
        // The host exists only when the storage check passed, hence the null check; it is cleared
        // once it stops listening.
        if (appWidgetHost != null) {
            appWidgetHost.stopListening();
            appWidgetHost = null;
        }
        WallpaperController.getInstance(this).unregisterReceiver2(this);
        unRegisterContentObservers();
        // Cancels a data check still waiting in TaskRunner, so it cannot run after the activity is
        // gone.
        TaskRunner.removeCallbacks(dataCheckTask);
        if (loader != null) {
            loader.setListener(null);
        }
        com.evlarix.cleanplugln.boost.a.a();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "onSaveInstanceState", null);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                onMenuKeyPressed();
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    /**
     * Grab the menu key on the top-level
     */
    public void onMenuKeyPressed() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "onMenuKeyPressed", null);
        }

        // Delegates to the key handler registry; the boolean it returns is not used.
        KeyEventHandlerRegistry.getInstance().hasVisibleHandler();
    }

    @Override
    public void onBackPressed() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "onBackPressed", null);
        }

        // super.onBackPressed is never called, so the back key never finishes the launcher; the
        // registry gets the key instead.
        KeyEventHandlerRegistry.getInstance().hasActiveHandler();
    }

    /**
     * Reached only from the runnable that onNewIntent posts for a home intent.
     */
    protected void onHomePressed() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "onHomePressed", null);
        }

        KeyEventHandlerRegistry.getInstance().hasEnabledHandler();
    }

    /**
     * Type 1 does nothing. Type 2 shows the debug-mode dialog, whose OK button sends the logs and
     * then clears them; its cancel button has no action.
     */
    protected void onNotificationClick(int type) {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "onNotificationClick", "notificationId=" + type);
        }

        switch (type) {
            case 1:
                break;
            case 2:
                // The dialog is shown before its title, message and buttons are set on it.
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.show();
                dialog.setTitle(R.string.debug_mode);
                dialog.setMessage(R.string.debug_mode_close_dialog_content);
                dialog.setOkAction(R.string.send, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.sendLogs(LauncherActivity.this);
                        Logger.clearLog(LauncherActivity.this);
                    }
                });
                dialog.setCancelAction(R.string.send_later, null);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "onNewIntent", null);
        }

        // Drawer visibility comes from the application's UI state, not from the appDrawer field.
        boolean isAppDrawerVisible = LauncherApplication.getInstance().getUiState().isDrawerVisible();
        if (isHomeIntent(intent)) {
            // Latches only the first home intent of a burst. Example: the drawer is open on the
            // first press and closed on a second press before the runnable runs; homeFlags[1]
            // stays true from the first press.
            if (!homeFlags[0]) {
                homeFlags[0] = true;
                homeFlags[1] = isAppDrawerVisible;
            }
            // Posted so onHomePressed runs after onNewIntent returns; afterwards the flags go back
            // to false and true, and homeFlags[2] is not touched here.
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    onHomePressed();

                    homeFlags[0] = false;
                    homeFlags[1] = true;
                }
            });
        } else if (true == intent.getBooleanExtra("com.melviria.launcherstyleoppof5theme.notification.running.click",
                false)) {
            // A click on the running notification, which maps to the no-op type 1.
            onNotificationClick(1);
        } else if (true == intent
                .getBooleanExtra("com.melviria.launcherstyleoppof5theme.notification.debugmodel.click", false)) {
            onNotificationClick(2);
        }
    }

    public boolean isTopVisible() {
        // Depends on launcherTopContainer having been found in setupViews.
        return launcherTopContainer.getWindowVisibility() == View.VISIBLE;
    }

    public boolean isDrawerVisible() {
        // Null-safe, so it returns false before setupGLViews has run.
        return appDrawer == null ? false : appDrawer.isVisible();
    }

    @Override
    public void onLoadCompleted() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "onLoadCompleted", null);
        }

        // The state becomes LOADED before the statistics alarm and the data check are scheduled.
        loadState = LoadState.LOADED;
        StatisticsManager.getInstance().startStatisticsAlarm(getApplicationContext());
        if (!StatisticsManager.newInstalledState) {
            // Sends the cross-process flag as false with zero args only while the statistics
            // manager has not recorded the newly-installed state.
            CrossProcessMessage.sendMessage(this, "statistics_new_installed_state", false, 0L, 0);
        }
        // The first data check runs 60 seconds after a completed load; startDataCheck does nothing
        // if the loader then reports it is loaded.
        TaskRunner.postDelayed(dataCheckTask, 60000L);

    }

    private boolean isHomeIntent(final Intent intent) {
        // A home intent is ACTION_MAIN with CATEGORY_HOME; an intent with no categories never
        // matches.
        return Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.getCategories() != null
                && intent.getCategories().contains(Intent.CATEGORY_HOME);
    }

    /**
     * Despite its name, it checks only the stored flag_storage_enable preference, which defaults
     * to true, so a fresh install passes. When the flag is false, it is set back to true so the
     * next launch passes, and a dialog whose OK and cancel both clean up and exit is shown; the
     * method then returns false.
     */
    protected boolean checkSdCard() {
        boolean validated = true;
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "checkSDCard", null);
        }

        Preferences prefs = Preferences.getInstance(getApplicationContext());
        if (!prefs.getBoolean("flag_storage_enable", true)) {
            prefs.putBoolean("flag_storage_enable", true);
            final MessageDialog dialog = new MessageDialog(this);
            dialog.show();
            dialog.setTitle(R.string.tips);
            dialog.setMessage(R.string.tips_no_usable_sdcard_and_exit);

            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Logger.isEnabled()) {
                        Logger.log(LauncherActivity.this.getClass(), "checkSDCard", "Ok onclick");
                    }

                    dialog.dismiss();

                    LauncherApplication.getInstance().cleanup();
                    LauncherApplication.exit(false);
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (Logger.isEnabled()) {
                        Logger.log(LauncherActivity.this.getClass(), "checkSDCard", "Cancel onclick");
                    }

                    dialog.dismiss();

                    LauncherApplication.getInstance().cleanup();
                    LauncherApplication.exit(false);
                }
            });

            validated = false;
        }

        return validated;
    }

    private void startLoader() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "startLoader", null);
        }

        final LauncherApplication app = (LauncherApplication) getApplication();
        // The loader belongs to the application; this activity becomes its listener before load
        // starts, so a completion cannot be missed.
        loader = app.getLoader();
        loader.setListener(this);
        loader.load(app, true);
    }

    /**
     * Reads the layout again from the database (after a theme change or a mounted card); the
     * managers hand it to the views, and onLoadCompleted follows.
     */
    public void reload() {
        loader.load(getApplication(), true);
    }

    /**
     * Checks data only while a loader exists that has not finished loading.
     */
    public void startDataCheck() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "startDataCheck", null);
        }

        if (loader != null && !loader.isLoaded()) {
            loader.checkData(this.getApplicationContext());
        }
    }

    /**
     * Removing before posting keeps at most one check pending. Example: two calls 10 s apart leave
     * a single check 60 s after the second call. Nothing is scheduled once the loader is loaded.
     */
    public void scheduleDataCheck() {
        if (!isLoaderReady()) {
            TaskRunner.removeCallbacks(dataCheckTask);
            TaskRunner.postDelayed(dataCheckTask, 60000L);
        }
    }

    public boolean isLoaderReady() {
        return loader != null && loader.isLoaded();
    }

    private void initAppWidgetHost() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "initAppWidgetHost", null);
        }

        // The host listens from creation until onDestroy stops it.
        appWidgetHost = new AppWidgetHostWrapper(this);
        appWidgetHost.startListening();
    }

    private void registerDataObserver() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "registeDataObserver", null);
        }

        AppManager appManager = AppManager.getInstance();
        FolderManager folderManager = FolderManager.getInstance();

        // FolderItemManager observes both the app manager and the folder manager, so it hears
        // about both kinds of change.
        appManager.addObserver(ScreenItemManager2.getInstance());
        appManager.addObserver(ScreenItemManager.getInstance());
        appManager.addObserver(DockManager.getInstance());
        appManager.addObserver(AppDrawerManager.getInstance());
        appManager.addObserver(FolderItemManager.getInstance());
        folderManager.addObserver(FolderItemManager.getInstance());

    }

    private void registerContentObservers() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "registerContentObservers", null);
        }
        ContentResolver resolver = this.getContentResolver();

        // The true argument also delivers changes for URIs below each content URI.
        themeObserver = new ThemeObserver(this);
        resolver.registerContentObserver(LauncherProvider.THEME_CONTENT_URI, true,
                themeObserver);

        launcherObserver = new LauncherObserver(this);
        resolver.registerContentObserver(LauncherProvider.LAUNCHER_CONTENT_URI, true,
                launcherObserver);
    }

    private void unRegisterContentObservers() {
        Logger.log(getClass(), "unRegisterContentObservers", null);
        ContentResolver resolver = this.getContentResolver();

        if (themeObserver != null) {
            resolver.unregisterContentObserver(themeObserver);
            themeObserver = null;
        }

        if (launcherObserver != null) {
            resolver.unregisterContentObserver(launcherObserver);
            launcherObserver = null;
        }
    }

    public boolean areObserversRegistered() {
        return themeObserver != null && launcherObserver != null;
    }

    private void setupViews() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "setupViews", null);
        }

        // The GL content view is inserted at index 0 of the frame, so it is drawn before, and
        // beneath, the container's other children.
        launcherTopContainer = (LauncherTopContainer) findViewById(R.id.container_launcher_top);
        contentView = new GLContentView(getApplicationContext(), true);
        launcherTopContainer.addView(contentView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setSurfaceView(contentView, false);

        wrapperView = (FrameLayout) findViewById(R.id.launcher_wrapper_view);
        // The wrapper frame from the layout becomes the GL view's overlaid view group.
        contentView.setOverlayedViewGroup(wrapperView);
        // The wallpaper receiver registered here is unregistered in onDestroy.
        WallpaperController.getInstance(LauncherActivity.this).registerReceiver2(this);

        setupGLViews();
    }

    private void setupGLViews() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "setupGLViews", null);
        }

        layoutInflater = GLLayoutInflater.from(this);
        // The top container becomes the GL content and the cover is added over it. The workspace,
        // dock, drawer and delete zone are found in the container; the control center and search
        // view are found in the cover.
        glTopContainer = (GLTopContainer) layoutInflater.inflate(
                R.layout.gl_top_container, null);
        setContentGlView(glTopContainer);

        glTopCoverView = (GLTopCoverView) layoutInflater
                .inflate(R.layout.gl_top_cover, null);
        addContentGlView(glTopCoverView);

        workspace = (Workspace) glTopContainer.findViewById(R.id.workspace);
        dock = (Dock) glTopContainer.findViewById(R.id.dock);
        // The dock's indicator follows workspace scrolling.
        workspace.setScrollListener(dock.getIndicator());

        appDrawer = (AppDrawer) glTopContainer.findViewById(R.id.appdrawer);
        deleteZone = (DeleteZone) glTopContainer.findViewById(R.id.delete_zone);

        controlCenter = (ControlCenter) glTopCoverView
                .findViewById(R.id.control_center);
        searchView = (SearchView) glTopCoverView.findViewById(R.id.search);

        // search screen or panel events handling

        final ScrollSwipeDetector d = workspace.getGestureState();
        // One detector from the workspace drives both the control center's sliding and the routing
        // listener below.
        controlCenter.setSlideController(d);
        d.setListener(new ScrollSwipeDetector.ScrollListener() {
            // The target picked at scroll start, held until scroll end; while it is null, scroll
            // events are dropped.
            private ScrollSwipeDetector.ScrollListener activeListener;

            @Override
            public void onScrollStart(MotionEvent e, int swipeDirection,
                    int downscreenIndex) {
                activeListener = null;

                final boolean isShownControlCenter = controlCenter
                        .getVisibility() == View.VISIBLE;
                // Direction 1 opens the control center only when it is not already visible;
                // direction 2 always goes to the search view. Example: direction 1 while the
                // control center shows picks no target, so that whole gesture is ignored here.
                if (!isShownControlCenter && swipeDirection == 1) {
                    activeListener = controlCenter;
                } else if (swipeDirection == 2) {
                    activeListener = searchView;
                }

                if (activeListener != null) {
                    activeListener.onScrollStart(e, swipeDirection, downscreenIndex);
                }
            }

            @Override
            public void onScroll(MotionEvent e, int swipeDirection,
                    int downscreenIndex) {
                if (activeListener != null) {
                    activeListener.onScroll(e, swipeDirection, downscreenIndex);
                }
            }

            @Override
            public void onScrollEnd(MotionEvent e, int swipeDirection,
                    int velocity, int downscreenIndex) {
                if (activeListener != null) {
                    activeListener.onScrollEnd(e, swipeDirection, velocity, downscreenIndex);
                    // Cleared after the end event, so a later onScroll without a new start reaches
                    // no one.
                    activeListener = null;
                }
            }
        });

        final AddingView addingView = (AddingView) glTopContainer
                .findViewById(R.id.adding_view);
        // The adding view and both preview views hold the workspace they act on.
        addingView.setWorkspace(workspace);
        final DragPreview previewView = (DragPreview) glTopContainer.findViewById(R.id.screen_preview);
        previewView.setWorkspace(workspace);
        final Preview preview = (Preview) glTopContainer.findViewById(R.id.preview);
        preview.setWorkspace(workspace);
        // Runs last, after every view it registers has been found.
        setupDragController();
    }

    private void setupDragController() {
        // The workspace, dock and delete zone are both drag sources and drag listeners. The app
        // drawer registers itself with the controller rather than the reverse. The preview and the
        // top container also keep the controller.
        dragController = new DragController(glTopContainer);
        dragController.addDragSource(workspace);
        dragController.addDragSource(dock);
        dragController.addDragSource(deleteZone);
        dragController.addDragListener(workspace);
        dragController.addDragListener(dock);
        dragController.addDragListener(deleteZone);
        workspace.setDragController(dragController);
        dock.setDragController(dragController);
        appDrawer.addDragSource(dragController);

        Preview preview = (Preview) glTopContainer.findViewById(R.id.preview);
        preview.setDragController(dragController);
        glTopContainer.setDragController(dragController);
    }

    public DragController getDragController() {
        return dragController;
    }

    public GLTopContainer getTopContainer() {
        return glTopContainer;
    }

    public GLTopCoverView getTopCoverView() {
        return glTopCoverView;
    }

    /** The current home screen drawn once at full size, until reset. */
    public ScreenCapture getScreenPreview() {
        return screenCapture;
    }

    /**
     * One capture per activity; getScreenPreview always returns this same instance.
     */
    private final ScreenCapture screenCapture = new ScreenCapture();

    /**
     * Inner class, not static, because it reads the workspace field of the activity.
     */
    public class ScreenCapture {
        private GLDrawable drawable;

        public GLDrawable getDrawable() {
            GLView screen = workspace.getCurrentScreenView();
            // Captures only once: the first non-null drawing cache is kept until reset. While
            // there is no current screen, it returns null and tries again on the next call.
            if (drawable == null && screen != null) {
                drawable = screen.getDrawingCache(null);
            }
            return drawable;
        }

        public void reset() {
            drawable = null;
        }
    }

    public AppWidgetHostWrapper getAppWidgetHost() {
        return appWidgetHost;
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public void pickImage(int x, int y, int maxWidth, int maxHeight, int type,
            String name,
            Runnable runnable, boolean needDelFile) {
        pendingX = x;
        pendingY = y;
        cropWidth = maxWidth;
        cropHeight = maxHeight;
        pendingType = type;
        pendingName = name;
        pendingRunnable = runnable;
        cropFlag = needDelFile;

        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        try {
            startActivityForResult(intent, ACTIVITY_REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Widget-bind result. If the provider has a configure activity, that is started next.
        // Otherwise the pending widget is placed. On any other result the id is released and the
        // pending view is attached again. No branch returns, so checks below also run.
        if (3 == requestCode) {
            // When the user allowed the bind, a provider with a configure activity is configured
            // first (code 5); otherwise the widget is bound straight into the workspace.
            if (resultCode == RESULT_OK) {
                AppWidgetProviderInfo appWidget = AppWidgetManager
                        .getInstance(LauncherActivity.this).getAppWidgetInfo(appWidgetId);
                if (appWidget != null && appWidget.configure != null) {
                    configureWidget(appWidget, appWidgetId);
                } else {
                    workspace.bindWidget(appWidgetId);
                }
            } else {
                appWidgetHost.deleteAppWidgetId(appWidgetId);
                appWidgetId = -1;
                attachPendingWorkspaceView();
            }
        }

        // A cancelled widget pick or configure puts the pending workspace view back, as a refused
        // bind does above.
        if (resultCode != RESULT_OK) {
            if (REQUEST_PICK_APPWIDGET == requestCode) {
                attachPendingWorkspaceView();
            } else if (ACTIVITY_REQUEST_CREATE_XSCREEN == requestCode) {
                attachPendingWorkspaceView();
            }
        }

        // Only successful results that carry data get past this point.
        if (data == null || "".equals(data) || resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == ACTIVITY_REQUEST_PICK_IMAGE) {
            if (data != null) {
                // Chains the picked image into a crop activity; its result comes back as
                // ACTIVITY_REQUEST_CROP.
                final Intent cropIntent = ImageUtils.createCropIntent(this,
                        data,
                        pendingType == 32 ? 5 : 6, true, pendingName, cropWidth,
                        cropHeight,
                        cropFlag);
                if (cropIntent != null) {
                    startActivityForResult(cropIntent, ACTIVITY_REQUEST_CROP);
                }
            }
        } else if (requestCode == ACTIVITY_REQUEST_CROP) {
            // Tells dispatcher code 7 that a crop for pendingType has finished.
            MessageDispatcher.getInstance().sendMessage(-1, 7, pendingType,
                    null);
        } else if (requestCode == ACTIVITY_REQUEST_CUSTOM) {
            pendingRunnable.run();
        } else if (ACTIVITY_REQUEST_CREATE_XSCREEN == requestCode) {
            // The configure result carries the widget id, which is bound into the workspace.
            removeWidgetItem(data);
        } else if (ACTIVITY_REQUEST_CREATE_SHORTCUT == requestCode) {
            handleShortcutResult(data);
        } else if (REQUEST_PICK_APPWIDGET == requestCode) {
            handleWidgetPick(data);
        } else if (ACTIVITY_REQUEST_CROP_FOR_WORKSPACE == requestCode) {
            if (null != data) {
                // Crop mode 4 with no size limits and false flags; its result code, CUSTOM, is
                // received but acted on by nothing.
                Intent cropIntent = ImageUtils.createCropIntent(this, data,
                        4, false, null, 0, 0, false);
                startActivityForResult(cropIntent, ACTIVITY_REQUEST_CROP_FOR_WORKSPACE_CUSTOM);
            }
        } else if (ACTIVITY_REQUEST_CROP_FOR_WORKSPACE_CUSTOM == requestCode) {
            // Nothing to handle for this request.
        } else if (ACTIVITY_REQUEST_ICON_EDIT == requestCode) {
            handleIconEditResult(data);
        }
    }

    /**
     * Reads the picked id, defaulting to -1. A provider with a configure activity gets one started
     * with code 5. Otherwise onActivityResult is called again as if configuration had succeeded,
     * so the data flows to removeWidgetItem and the widget is bound.
     */
    private void handleWidgetPick(final Intent data) {
        if (data != null) {
            final int appWidgetId = data
                    .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            AppWidgetProviderInfo appWidget = AppWidgetManager.getInstance(
                    getApplication()).getAppWidgetInfo(appWidgetId);
            if (appWidget != null && appWidget.configure != null) {
                Intent createIntent = new Intent(
                        AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                createIntent.setComponent(appWidget.configure);
                createIntent.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        appWidgetId);
                startActivitySafely(createIntent, ACTIVITY_REQUEST_CREATE_XSCREEN);
            } else {
                onActivityResult(ACTIVITY_REQUEST_CREATE_XSCREEN, RESULT_OK, data);
            }
        }
    }

    private void handleShortcutResult(final Intent data) {
        if (data != null) {
            // The returned shortcut intent only gates the call; the whole result intent and the
            // name go to the pending runnable.
            Intent intent = ((Intent) data
                    .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
            String name = data
                    .getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

            if (intent != null && pendingRunnable instanceof ToolPanelAttributeLayout.IntentRunnable) {
                ((ToolPanelAttributeLayout.IntentRunnable) pendingRunnable).onIntentResult(name, data);
            }
        }
    }

    /**
     * On API 16 and later, it stores the id and tries a silent bind. It returns true when the bind
     * is allowed, and also when the bind throws. When the bind is refused, it posts the system
     * bind request after delay milliseconds and returns false. Below API 16 it opens the widget
     * picker only when delay is 0, and it always returns false there.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean bindWidget(final int appWidgetId, final ComponentName providerName,
            final long delay) {
        // Below API 16, fall back to the widget picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.appWidgetId = appWidgetId;
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
                    LauncherActivity.this
                            .getApplication());
            try {
                if (!appWidgetManager.bindAppWidgetIdIfAllowed(this.appWidgetId, providerName)) {
                    TaskRunner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                            // Reads the field when the runnable runs, so a second bindWidget call
                            // within the delay changes which id is sent.
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                    LauncherActivity.this.appWidgetId);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER,
                                    providerName);
                            startActivitySafely(intent, ACTIVITY_REQUEST_CREATE_APPWIDGET);
                        }
                    }, delay);
                    return false;
                }
            } catch (Exception e) {
                return true;
            }
            return true;
        } else if (delay == 0) {
            startWidgetPick(appWidgetId);
        }
        return false;
    }

    /**
     * The picker's result returns as REQUEST_PICK_APPWIDGET and is handled by handleWidgetPick.
     */
    private void startWidgetPick(final int appWidgetId) {
        // Start pick widget.
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivitySafely(pickIntent, REQUEST_PICK_APPWIDGET);
    }

    /**
     * The caller must pass a provider with a non-null configure component; the result returns as
     * code 5 and ends in workspace.bindWidget.
     */
    public void configureWidget(final AppWidgetProviderInfo appWidget,
            final int appWidgetId) {
        Intent createIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        createIntent.setComponent(appWidget.configure);
        createIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivitySafely(createIntent, ACTIVITY_REQUEST_CREATE_XSCREEN);
    }

    private void removeWidgetItem(final Intent data) {
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // A missing id reaches the workspace as -1.
                final int appWidgetId = extras
                        .getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                workspace.bindWidget(appWidgetId);
            }
        }
    }

    private void attachPendingWorkspaceView() {
        workspace.attachPendingView();
    }

    public void addWidget(AppWidgetProviderInfo appWidget) {
        workspace.addWidget(appWidget);
    }

    /**
     * The runnable saved here runs when the CREATE_SHORTCUT result arrives and adds the returned
     * shortcut to the workspace.
     */
    public void startAddShortcut(final ResolveInfo res) {
        pendingRunnable = new ToolPanelAttributeLayout.IntentRunnable() {

            @Override
            public void onIntentResult(final String name, final Intent data) {
                workspace.addShortcutFromIntent(data);
            }
        };
        Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT", null);
        intent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
        startActivityForResult(intent, ACTIVITY_REQUEST_CREATE_SHORTCUT);
    }

    /**
     * Same flow as startAddShortcut, but the result replaces an existing shortcut's intent. If the
     * launch throws, the runnable is cleared so no later result is applied.
     */
    public void startReplaceShortcut(final ResolveInfo res) {
        pendingRunnable = new ToolPanelAttributeLayout.IntentRunnable() {

            @Override
            public void onIntentResult(final String name, final Intent data) {
                workspace.replaceShortcutIntent(data);
            }
        };
        try {
            Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT", null);
            intent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
            startActivityForResult(intent, ACTIVITY_REQUEST_CREATE_SHORTCUT);
        } catch (Exception e) {
            pendingRunnable = null;
        }

    }

    public void handleIntent(Intent intent) {
        // Ignored until setupGLViews has created the workspace.
        if (workspace != null) {
            workspace.handleIntent(intent);
        }
    }

    public void addFakeInfo(FakeInfo info) {
        workspace.addFakeItem(info);
    }

    /**
     * Only ActivityNotFoundException and SecurityException are turned into a toast; any other
     * exception still propagates.
     */
    public void startActivitySafely(final Intent intent, final int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public void enterFullscreen() {
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // ORing in the bit sets fullscreen and leaves every other window flag unchanged;
        // exitFullscreen clears only that bit.
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
    }

    public void exitFullscreen() {
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
    }

    /**
     * The runnable is saved before launch and runs only when the result comes back with code
     * ACTIVITY_REQUEST_CUSTOM and RESULT_OK.
     */
    public void startActivityForWorkspace(XElement item, Intent intent, int requestCode,
            Runnable runnable) {
        pendingRunnable = runnable;
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次进入已更新的版本后
     */
    private void checkNewVersionFirstRun(final Context context) {

        boolean firstRun = false;
        // -1 means no version has been stored yet.
        int oldVersion = VersionStore.getVersionCode();
        int newVersion;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            newVersion = info.versionCode;
            VersionStore.setVersionCode(newVersion);
            // First run after an update is true only when an earlier version was stored and
            // differs. Example: stored 12, installed 13 gives true; stored -1 on a fresh install
            // gives false.
            if (oldVersion != -1) {
                if (newVersion != oldVersion) {
                    firstRun = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(LauncherActivity.class, "checkNewVersionFirstRun", "", e);
        }
        // After the new code is stored, the static field is set back to the old value.
        VersionStore.versionCode = oldVersion;
        if (firstRun) {
            // Dispatcher code 18 is sent and the A/B test marks the user as upgraded, once per
            // version change.
            MessageDispatcher.getInstance().sendMessage(-1, 18, 0, null);
            ABTest.getInstance(LauncherActivity.this).setUpgradeUser();
        }
    }

    public void openIconEditor(GLView item) {
        Intent intent = new Intent(this, IconEditMenuActivity.class);
        intent.putExtra("key_width_value", DensityUtils.screenWidth);
        intent.putExtra("key_height_value", DensityUtils.screenHeight);
        // The view and its tag are saved so handleIconEditResult knows which item to update.
        editingView = item;
        editingTag = item.getTag();
        if (editingTag instanceof ScreenItem) {
            ScreenItem screenItem = (ScreenItem) editingTag;

            Bitmap originalIcon = screenItem.getRawBitmap(this);
            Bitmap rawBitmap;
            // A recycled bitmap is restored from native memory before it is written as a PNG at
            // quality 100.
            if (originalIcon != null && originalIcon.isRecycled()) {
                rawBitmap = BitmapTexture.restoreBitmapFromNativeMemory(originalIcon);
            } else {
                rawBitmap = originalIcon;
            }
            BitmapUtil.saveBitmap(IconReplaceActivity.DEFAULT_BITMAP_PATH, rawBitmap,
                    Bitmap.CompressFormat.PNG, 100);

            intent.putExtra("key_defaultimage_value",
                    IconReplaceActivity.DEFAULT_BITMAP_PATH);

            // Item type 3 uses the folder string as its default name instead of the resolved
            // title.
            if (screenItem.getItemType() == 3) {
                intent.putExtra("key_defaultname_value", getString(R.string.folder));
            } else {
                intent.putExtra("key_defaultname_value", screenItem.resolveTitle(this));
            }

            Bitmap iconBitmap = screenItem.loadBitmap(this);
            if (iconBitmap != null && iconBitmap.isRecycled()) {
                iconBitmap = BitmapTexture.restoreBitmapFromNativeMemory(iconBitmap);
            }
            BitmapUtil.saveBitmap(IconReplaceActivity.SOURCE_BITMAP_PATH, iconBitmap,
                    Bitmap.CompressFormat.PNG, 100);

            intent.putExtra("key_image_value", IconReplaceActivity.SOURCE_BITMAP_PATH);
            intent.putExtra("key_name_value", screenItem.getTitle());
            // The file name is built from the item id, so each item keeps its own replacement
            // image.
            intent.putExtra("key_file_name", "icon_replace_" + screenItem.getItemId());
            intent.putExtra("key_image_path_value", screenItem.getImagePath());

        } else if (editingTag instanceof XElement) {

            XScreenItem xScreenItem = ((XElement) editingTag).attrs;

            Bitmap originalIcon = xScreenItem.getRawBitmap(this);
            Bitmap rawBitmap;
            if (originalIcon != null && originalIcon.isRecycled()) {
                rawBitmap = BitmapTexture.restoreBitmapFromNativeMemory(originalIcon);
            } else {
                rawBitmap = originalIcon;
            }
            BitmapUtil.saveBitmap(IconReplaceActivity.DEFAULT_BITMAP_PATH, rawBitmap,
                    Bitmap.CompressFormat.PNG, 100);

            intent.putExtra("key_defaultimage_value",
                    IconReplaceActivity.DEFAULT_BITMAP_PATH);

            if (xScreenItem.getItemType() == 3) {
                intent.putExtra("key_defaultname_value", getString(R.string.folder));
            } else {
                intent.putExtra("key_defaultname_value", xScreenItem.resolveTitle(this));
            }

            Bitmap iconBitmap = xScreenItem.loadBitmap(this);
            if (iconBitmap != null && iconBitmap.isRecycled()) {
                iconBitmap = BitmapTexture.restoreBitmapFromNativeMemory(iconBitmap);
            }
            BitmapUtil.saveBitmap(IconReplaceActivity.SOURCE_BITMAP_PATH, iconBitmap,
                    Bitmap.CompressFormat.PNG, 100);

            intent.putExtra("key_image_value", IconReplaceActivity.SOURCE_BITMAP_PATH);
            intent.putExtra("key_name_value", xScreenItem.getTitle());
            intent.putExtra("key_file_name", "icon_replace_" + xScreenItem.getItemId());
            intent.putExtra("key_image_path_value", xScreenItem.getImgPath());

        }
        startActivityForResult(intent, ACTIVITY_REQUEST_ICON_EDIT);
    }

    private void handleIconEditResult(Intent data) {
        // Does nothing unless openIconEditor saved a tag.
        if (editingTag != null) {
            String drawablePath = data.getStringExtra("key_drawable_value");
            Bitmap bitmap = BitmapFactory.decodeFile(drawablePath);
            // When the returned file cannot be decoded, the old icon stays; the title is applied
            // either way.
            if (bitmap != null) {
                // The edited view must contain model_icon and app_name children.
                IconView iconView = (IconView) editingView.findViewById(R.id.model_icon);
                iconView.setIcon(GLDrawable.getDrawable(new BitmapDrawable(bitmap)));
            }
            GLTextView glTextView = (GLTextView) editingView.findViewById(R.id.app_name);
            String title = data.getStringExtra("key_name_value");
            glTextView.setText(title);

            if (editingTag instanceof ScreenItem) {
                ScreenItem screenItem = (ScreenItem) editingTag;
                String path = data.getStringExtra("key_image_path_value");
                // A returned path marks the icon as user-defined. No path clears the mark and
                // deletes the item's previous image file if one exists.
                if (path != null) {
                    screenItem.setUserDef(true);
                } else {
                    screenItem.setUserDef(false);
                    if (screenItem.getImagePath() != null) {
                        File f = new File(screenItem.getImagePath());
                        if (f != null && f.exists() && f.isFile()) {
                            f.delete();
                        }
                    }
                }
                screenItem.loadCachedBitmap(path);
                screenItem.setTitle(title);

                ScreenItemManager2.getInstance().updateScreenItem(screenItem);
            } else if (editingTag instanceof HostedViewInfo) {
                XScreenItem xitem = ((HostedViewInfo) editingTag).attrs;
                String xpath = data.getStringExtra("key_image_path_value");
                if (xpath == null) {
                    if (xitem.getImgPath() != null) {
                        File f = new File(xitem.getImgPath());
                        if (f != null && f.exists() && f.isFile()) {
                            f.delete();
                        }
                    }
                }
                xitem.loadCachedBitmap(xpath);
                xitem.setTitle(title);
                ScreenItemManager.getInstance().updateScreenItem(xitem);
            }
            // Cleared so a stray result cannot edit the same item again.
            editingTag = null;
            editingView = null;
        }
    }

    /**
     * Set by openIconEditor and cleared once the edit result is applied.
     */
    private GLView editingView;
    private Object editingTag;

    public void noop() {
    }

    public void setIconSize(int size) {
        // Float division keeps the ratio exact. Above 1.15 the grids shrink to 3 columns by 4
        // rows, and the folder app grid to 3 rows by 4 columns. Example: with a default of 100,
        // size 120 gives 1.2 and the smaller grids; size 115 gives 1.15 and keeps the larger 4 by
        // 5 grids.
        float scale = (float) size / GLModel3DView.defaultIconSize;
        if (scale > 1.15f) {
            FolderContentView.columns = 3;
            FolderContentView.maxRows = 4;
            AllAppsContentView.columns = 3;
            AllAppsContentView.maxRows = 4;
            HideAppsContentView.columns = 3;
            HideAppsContentView.maxRows = 4;
            FolderAppContentView.rows = 3;
            FolderAppContentView.columns = 4;

        } else {
            FolderContentView.columns = 4;
            FolderContentView.maxRows = 5;
            AllAppsContentView.columns = 4;
            AllAppsContentView.maxRows = 5;
            HideAppsContentView.columns = 4;
            HideAppsContentView.maxRows = 5;
            FolderAppContentView.rows = 4;
            FolderAppContentView.columns = 5;
        }
        GLModel3DView.iconSize = size;

        // The size is saved under key_icon_size after the static sizes change.
        Preferences.getInstance(getApplicationContext()).putInt("key_icon_size", size);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // The permission checker receives the results before the superclass does.
        PermissionChecker.getInstance().onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
