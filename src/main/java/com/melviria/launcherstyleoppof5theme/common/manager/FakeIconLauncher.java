/*
 * Keeps a static, insertion-ordered table of built-in shortcut descriptors keyed by integer id,
 * and turns a tapped descriptor into an action. The static initializer fills the table once at
 * class load, adding the notification entry only when the device check allows it, and the getters
 * hand out copies of its values. launch reads the descriptor's action string and routes it to one
 * private handler. Most handlers build an Intent and start it, some trying hard-coded fallback
 * components and ending with an activity_not_found toast; the drawer, search, control-center and
 * workspace-state handlers, and one branch of clean tasks, post messages through MessageDispatcher
 * instead. Clean tasks also shares state with QuickToast's on-window flag and MemoryUtil's cached
 * available-memory value.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.MemoryUtil;
import com.melviria.launcherstyleoppof5theme.common.views.toast.QuickToast;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.clean.CleanTaskGLModel3DView;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeStoreActivity;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingMainActivity;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Has no instance state; every member is static, so the table below is built once, when the class
 * is first loaded.
 */
public class FakeIconLauncher {

  /**
   * Keyed by the same id each FakeInfo carries. LinkedHashMap keeps insertion order, so the lists
   * built below come out in ascending id order: 0 to 13, then 15 to 20, then 21 when present. The
   * initial capacity of 5 is smaller than the entry count, so the map resizes while the static
   * block fills it.
   */
  private static final Map<Integer, FakeInfo> fakeIcons = new LinkedHashMap<Integer, FakeInfo>(5);

  static {
    // Each entry pairs a title string, an icon drawable and the action string that launch compares
    // against. Id 14 is never put, so getFakeIcon(14) returns null.
    fakeIcons.put(0,
        new FakeInfo(0, R.string.dial, R.drawable.fake_icon_phone,
            "com.melviria.launcherstyleoppof5theme.action.fake.dial"));
    fakeIcons.put(1,
        new FakeInfo(1, R.string.contact, R.drawable.fake_icon_contact,
            "com.melviria.launcherstyleoppof5theme.action.fake.contact"));
    fakeIcons.put(2,
        new FakeInfo(2, R.string.appdrawer, R.drawable.fake_icon_appdrawer,
            "com.melviria.launcherstyleoppof5theme.action.fake.appdrawer"));
    fakeIcons.put(3,
        new FakeInfo(3, R.string.sms, R.drawable.fake_icon_sms,
            "com.melviria.launcherstyleoppof5theme.action.fake.sms"));
    fakeIcons.put(4,
        new FakeInfo(4, R.string.browser, R.drawable.fake_icon_browser,
            "com.melviria.launcherstyleoppof5theme.action.fake.browser"));
    fakeIcons.put(5,
        new FakeInfo(5, R.string.camera, R.drawable.fake_icon_camera,
            "com.melviria.launcherstyleoppof5theme.action.fake.camera"));
    fakeIcons.put(6,
        new FakeInfo(6, R.string.email, R.drawable.fake_icon_email,
            "com.melviria.launcherstyleoppof5theme.action.fake.email"));
    fakeIcons.put(7,
        new FakeInfo(7, R.string.desk_setting,
            R.drawable.fake_icon_desk_setting,
            "com.melviria.launcherstyleoppof5theme.action.fake.desk.setting"));
    fakeIcons.put(8,
        new FakeInfo(8, R.string.system_setting,
            R.drawable.fake_icon_sys_setting,
            "com.melviria.launcherstyleoppof5theme.action.fake.system.setting"));
    fakeIcons.put(9,
        new FakeInfo(9, R.string.map, R.drawable.fake_icon_map,
            "com.melviria.launcherstyleoppof5theme.action.fake.map"));
    fakeIcons.put(10,
        new FakeInfo(10, R.string.calendar, R.drawable.fake_icon_calendar,
            "com.melviria.launcherstyleoppof5theme.action.fake.calendar"));
    fakeIcons.put(11,
        new FakeInfo(11, R.string.music, R.drawable.fake_icon_music,
            "com.melviria.launcherstyleoppof5theme.action.fake.music"));
    fakeIcons.put(12,
        new FakeInfo(12, R.string.market, R.drawable.fake_icon_market,
            "com.melviria.launcherstyleoppof5theme.action.fake.market"));
    fakeIcons.put(13,
        new FakeInfo(13, R.string.calculator, R.drawable.fake_icon_calculator,
            "com.melviria.launcherstyleoppof5theme.action.fake.calculator"));
    fakeIcons.put(15,
        new FakeInfo(15, R.string.user_guide, R.drawable.fake_icon_guide,
            "com.melviria.launcherstyleoppof5theme.action.fake.userguide"));
    fakeIcons.put(16,
            new FakeInfo(16, R.string.gallery, R.drawable.common_launcher_photos,
                    "com.melviria.launcherstyleoppof5theme.action.fake.gallery"));
    // Uses the longer FakeInfo constructor, which also takes a layout and a second drawable; this
    // is the only entry built that way.
    fakeIcons.put(17,
        new FakeInfo(17, R.string.clean_tasks, R.drawable.memory_iconbase,
            "com.melviria.launcherstyleoppof5theme.action.fake.cleantasks", R.layout
            .fake_icon_clean_tasks, R.drawable.common_clean));
    fakeIcons.put(18,
        new FakeInfo(18, R.string.control_center,
            R.drawable.common_control_center,
            "com.melviria.launcherstyleoppof5theme.action.fake.control_center"));
    fakeIcons.put(19,
        new FakeInfo(19, R.string.search, R.drawable.common_search,
            "com.melviria.launcherstyleoppof5theme.action.fake.search"));
    fakeIcons.put(20,
        new FakeInfo(20, R.string.lab_tools,
            R.drawable.common_labtools, "com.melviria.launcherstyleoppof5theme.action.fake.lab_tools"));
    // The notification shortcut is not offered on restricted devices running Android 5.0 or later
    if (!DeviceConfig.isNotificationShortcutRestricted() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // launch re-checks the same condition for this action, so a notification FakeInfo that
      // reaches it on a restricted device gets an error toast instead of expanding the bar.
      fakeIcons.put(21,
          new FakeInfo(21, R.string.notification, R.drawable
              .common_notification,
              "com.melviria.launcherstyleoppof5theme.action.fake.notification"));
    }
  }

  /**
   * Plain map lookup: returns null for any id not in the table, such as 14, or 21 when the
   * notification entry was left out.
   */
  public static FakeInfo getFakeIcon(int id) {
    return fakeIcons.get(id);
  }

  /**
   * Copies the values into a new ArrayList, so a caller can add to or remove from the list without
   * changing the static table. The FakeInfo objects themselves are the shared ones.
   */
  public static List<FakeInfo> getFakeIcons() {
    List<FakeInfo> list = new ArrayList<FakeInfo>(fakeIcons.size());
    list.addAll(fakeIcons.values());
    return list;
  }

  /**
   * Makes the same copy as getFakeIcons, then removes every entry whose hasBadge() returns true.
   */
  public static List<FakeInfo> getVisibleFakeIcons() {
    List<FakeInfo> list = new ArrayList<FakeInfo>(fakeIcons.size());
    list.addAll(fakeIcons.values());

    // Walking backwards means remove(i) only shifts elements that were already checked, so no
    // index is skipped. For example, with badged entries at 3 and 4, index 4 is removed first and
    // index 3 is still the right element when it is checked.
    for (int i = list.size() - 1; i >= 0; i--) {
      if (list.get(i).hasBadge()) {
        list.remove(i);
      }
    }

    return list;
  }

  /**
   * Passes isFromWorkspace as false. Of the handlers that receive this flag, only openCleanTasks
   * reads it.
   */
  public static void launch(FakeInfo info, GLView targetGLView) {
    launch(info, targetGLView, false);
  }

  /**
   * Compares the action string against each known action in turn; an action that matches no branch
   * does nothing. Every handler gets the LauncherActivity from LauncherApplication as its Context,
   * which is why handlers that omit FLAG_ACTIVITY_NEW_TASK still start from an Activity.
   */
  public static void launch(FakeInfo info, GLView targetGLView, boolean isFromWorkspace) {
    String action = info.getAction();
    // Throws junit's AssertionFailedError when the application singleton is null, before any
    // handler runs.
    Assert.assertNotNull(LauncherApplication.getInstance());
    LauncherActivity activity = LauncherApplication.getInstance().getLauncherActivity();
    if ("com.melviria.launcherstyleoppof5theme.action.fake.dial".equals(action)) {
      startDial(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.sms".equals(action)) {
      startSms(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.appdrawer".equals(action)) {
      showAppDrawer(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.browser".equals(action)) {
      startBrowser(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.contact".equals(action)) {
      startContacts(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.camera".equals(action)) {
      startCamera(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.email".equals(action)) {
      startEmail(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.desk.setting".equals(action)) {
      startDeskSetting(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.system.setting".equals(action)) {
      startSystemSetting(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.map".equals(action)) {
      startMap(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.calendar".equals(action)) {
      startCalendar(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.music".equals(action)) {
      startMusic(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.market".equals(action)) {
      startMarket(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.calculator".equals(action)) {
      startCalculator(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.themestore".equals(action)) {
      startThemeStore(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.userguide".equals(action)) {
      startUserGuide(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.gallery".equals(action)) {
      startGallery(activity);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.cleantasks".equals(action)) {
      openCleanTasks(activity, targetGLView, isFromWorkspace);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.control_center".equals(action)) {
      openControlCenter(activity, targetGLView, isFromWorkspace);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.search".equals(action)) {
      openSearch(activity, targetGLView, isFromWorkspace);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.lab_tools".equals(action)) {
      // The lab-tools entry reports workspace state through a message rather than opening a
      // screen.
      reportWorkspaceState(activity, targetGLView, isFromWorkspace);
    } else if ("com.melviria.launcherstyleoppof5theme.action.fake.notification".equals(action)) {
      // Same condition as the static initializer, checked again at tap time.
      if (DeviceConfig.isNotificationShortcutRestricted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Toast.makeText(activity, R.string.customname_shownotification_error, Toast.LENGTH_SHORT)
            .show();
      } else {
        openNotification(activity, targetGLView, isFromWorkspace);
      }
    }
  }

  /**
   * Ignores the view and the workspace flag; the expanding is done entirely by DeviceConfig.
   */
  private static void openNotification(Context context, GLView targetGLView,
      boolean isFromWorkspace) {
    DeviceConfig.expandNotificationBar(context);
  }

  /**
   * Builds a Message whose bundle holds a "source" key naming the kind of the current screen view.
   * It sends the message with the same dispatcher arguments in both branches.
   */
  private static void reportWorkspaceState(Context context, GLView targetGLView,
      boolean isFromWorkspace) {
    // When module 1 is not registered, the message still goes out, with source set to Unknown and
    // arg1 and arg2 left at their default of 0.
    Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
    if (workspace == null) {
      Message message = new Message();
      Bundle bBox = new Bundle();
      bBox.putString("source", "Unknown");
      message.setData(bBox);
      MessageDispatcher.getInstance()
          .sendMessage(1, 4, 0, message);
    } else {
      // Cast to int so the values fit Message.arg1 and arg2.
      int screenCount = (int) workspace.getScreenCount();
      int currentScreenIndex = (int) workspace.getCurrentScreenIndex();
      GLView gcView = workspace.getCurrentScreenView();
      Message message = new Message();
      Bundle bBox = new Bundle();
      // ScreenView is tested before XScreenView. A null or other view type is reported as Unknown.
      if (gcView instanceof ScreenView) {
        bBox.putString("source", "Screen");
      } else if (gcView instanceof XScreenView) {
        bBox.putString("source", "Xscreen");
      } else {
        bBox.putString("source", "Unknown");
      }
      message.setData(bBox);
      message.arg1 = screenCount;
      message.arg2 = currentScreenIndex;
      MessageDispatcher.getInstance()
          .sendMessage(1, 4, 0, message);
    }
  }

  /**
   * Sends a message with no payload. The context, view and flag are not used.
   */
  private static void openSearch(Context context, GLView targetGLView, boolean isFromWorkspace) {
    MessageDispatcher.getInstance()
        .sendMessage(-1, 22, 0, null);
  }

  /**
   * Like openSearch, sends a payload-less message and uses none of its parameters.
   */
  private static void openControlCenter(Context context, GLView targetGLView,
      boolean isFromWorkspace) {
    MessageDispatcher.getInstance()
        .sendMessage(-1, 5, 0, null);
  }

  /**
   * Looks up Telephony.Sms.getDefaultSmsPackage by reflection and invokes it as a static method
   * with the context, so the code also runs on platform levels that lack that API. Any Throwable,
   * such as ClassNotFoundException or NoSuchMethodException, leaves the result null, and callers
   * treat null as having no default SMS app.
   */
  public static String getDefaultSmsPackage(Context context) {
    String sPackageName = null;
    try {
      sPackageName = (String) Class.forName("android.provider.Telephony$Sms")
          .getMethod("getDefaultSmsPackage", Context.class).invoke(null, context);
    } catch (Throwable e) {
      // ignore
    }
    return sPackageName;
  }

  /**
   * Kills background processes and reports the memory change, either locally through a toast and
   * the memory percentage or by handing the target view to a dispatcher message.
   */
  private static void openCleanTasks(final Context context, GLView targetGLView,
      boolean isFromWorkspace) {
    // While QuickToast reports its view on the window, a repeat tap returns here at once. The flag
    // is set below before any killing starts, so two cleanings do not overlap through this method.
    if (QuickToast.isViewOnWindow()) {
      return;
    }

    // flag is true when the launch comes from the workspace, when there is no target view, or when
    // the target has no child with id model. Only a non-workspace launch on a view that has that
    // child takes the message branch.
    boolean flag = isFromWorkspace;
    if (targetGLView == null) {
      flag = true;
    } else {
      // Precondition: any child found under R.id.model must be a GLModel3DView, or this cast
      // throws ClassCastException.
      GLModel3DView view = (GLModel3DView) targetGLView.findViewById(R.id.model);
      if (view == null) {
        flag = true;
      }
    }

    QuickToast.setViewOnWindow(true);
    if (flag) {
      // Reads MemoryUtil's cached available-memory value before the kill, so the reading taken
      // after the delay can be compared with it.
      final long startAvailable = MemoryUtil.availableMemory;
      MemoryUtil.killBackgroundProcesses(context);
      // The runnable runs 100 ms later and reads everything through LauncherApplication rather
      // than the captured context.
      TaskRunner.postDelayed(new Runnable() {
        @Override
        public void run() {
          final long endAvailable = MemoryUtil.getAvailableMemory(LauncherApplication.getInstance());
          // The difference is passed unchanged to showReleasedToast. For example, a start reading
          // of 500 and an end reading of 380 give 120.
          final long memoryReleased = startAvailable - endAvailable;
          MemoryUtil.showReleasedToast(LauncherApplication.getInstance(), memoryReleased);
          // Both values are shifted right by 10, which divides by 1024 and drops the remainder,
          // before the float division, and percent is the used fraction. For example, an available
          // reading of 1048576 against a total of 4194304 becomes 1024 / 4096 = 0.25, so percent =
          // 0.75. If the shifted total were 0, float division would give Infinity or NaN rather
          // than throwing.
          final float percent = 1f - (float) (endAvailable >> 10) / (float) (
              MemoryUtil.getTotalMemory(LauncherApplication.getInstance()) >> 10);
          CleanTaskGLModel3DView.updateMemPercent(percent);
        }
      }, 100L);
    } else {
      // Here the result is not computed locally. The target view and the pre-kill reading,
      // autoboxed to Long, are packed into msg.obj as Object[]{view, Long}, and the receiver must
      // unpack them in that order.
      long b = MemoryUtil.availableMemory;
      MemoryUtil.killBackgroundProcesses(context);
      Message msg = Message.obtain();
      msg.obj = new Object[] {
          targetGLView, b
      };
      MessageDispatcher.getInstance()
          .sendMessage(-1, 25, 256, msg);
    }
  }

  /**
   * Explicit intent to this app's ThemeStoreActivity. FLAG_ACTIVITY_NEW_TASK allows starting it
   * from a non-Activity Context, and a missing activity is shown as a toast and logged instead of
   * thrown.
   */
  public static void startThemeStore(Context context) {
    Intent intent = new Intent(context, ThemeStoreActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startThemeStoreActivity", e.getMessage(), e);
    }
  }

  /**
   * Logs only when Logger.isDebug() is true, then sends three payload-less messages one after
   * another, in the order written.
   */
  private static void showAppDrawer(Context context) {
    if (Logger.isDebug()) {
      Logger.debug(FakeIconLauncher.class, "showAppdrawer", null);
    }
    MessageDispatcher.getInstance()
        .sendMessage(-1, 1, 1, null);
    MessageDispatcher.getInstance()
        .sendMessage(-1, 3, 1, null);
    MessageDispatcher.getInstance()
        .sendMessage(-1, 2, 0, null);
  }

  /**
   * Uses the platform still-image camera action. On failure it goes straight to the toast, with no
   * fallback components.
   */
  private static void startCamera(Context context) {
    Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startCameraActivity", e.getMessage(), e);
    }
  }

  /**
   * ACTION_MAIN with the APP_EMAIL category lets the system pick the email app. There is no
   * fallback list.
   */
  private static void startEmail(Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory("android.intent.category.APP_EMAIL");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startEmailActivity", e.getMessage(), e);
    }
  }

  /**
   * Starts this app's settings screen without FLAG_ACTIVITY_NEW_TASK and without a catch, so an
   * ActivityNotFoundException reaches the caller.
   */
  private static void startDeskSetting(Context context) {
    Intent intent = new Intent(context, DeskSettingMainActivity.class);
    context.startActivity(intent);
  }

  /**
   * Opens the platform Settings screen. Like startDeskSetting, it adds no flag and catches
   * nothing.
   */
  private static void startSystemSetting(Context context) {
    Intent intent = new Intent(Settings.ACTION_SETTINGS);
    context.startActivity(intent);
  }

  /**
   * Tries three stages. First, resolveComponent picks a system app that handles APP_GALLERY and
   * launches it by explicit component; if none is found, the category intent itself is started. If
   * that throws, two hard-coded gallery components are tried in order, and the first that starts
   * ends the method.
   */
  private static void startGallery(Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory("android.intent.category.APP_GALLERY");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    ComponentName name = resolveComponent(context, intent);
    if (name != null) {
      // A new intent is built so that the explicit launch carries ACTION_MAIN and the component
      // but not the APP_GALLERY category.
      intent = new Intent(Intent.ACTION_MAIN);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setComponent(name);
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      List<ComponentName> names = new ArrayList<ComponentName>();
      names.add(new ComponentName("com.htc.album", "com.htc.album.AlbumMain.ActivityMainDropList"));
      names.add(new ComponentName("com.sonyericsson.album", "com.sonyericsson.album.MainActivity"));
      for (ComponentName componentName : names) {
        try {
          intent = new Intent();
          intent.setComponent(componentName);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          // Returning after the first successful start skips the toast. Each fallback's
          // ActivityNotFoundException is swallowed so the loop moves on to the next component.
          return;
        } catch (ActivityNotFoundException localException1) {
        }
      }
      // Reached only when every fallback failed. The logged exception is the first failure, from
      // the category or resolved intent.
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startGalleryActivity", e.getMessage(), e);
    }
  }

  /**
   * Walks the query results in the order returned and keeps the last activity whose app has
   * FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP. A system activity in one hard-coded gallery package is
   * returned at once. Non-system results are skipped, so with no system match the result is null.
   * For example, results [system A, user B, system C] yield C.
   */
  public static ComponentName resolveComponent(Context context, Intent intent) {
    ComponentName componentName = null;

    List<ResolveInfo> ris = context.getPackageManager().queryIntentActivities(intent, 0);

    // A null list returns null directly. An empty list also ends with null, because the loop never
    // assigns componentName.
    if (ris == null) {
      return null;
    } else {
      // pm is fetched but not read in the loop; all data comes from each ResolveInfo's
      // activityInfo.
      PackageManager pm = context.getPackageManager();
      for (ResolveInfo resolveInfo : ris) {
        String className = resolveInfo.activityInfo.name;
        String packageName = resolveInfo.activityInfo.packageName;
        ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
        boolean bSystemApp = false;
        //是否系统应用
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
            (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
          bSystemApp = true;
        }
        if (bSystemApp) {
          componentName = new ComponentName(packageName, className);
          if (componentName.getPackageName().equals("com.sonyericsson.album")) {
            return componentName;
          }
        }
      }
      return componentName;
    }
  }

  /**
   * Follows the same resolve-then-fallback path as startGallery, with one hard-coded maps
   * component as the only fallback.
   */
  private static void startMap(Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory("android.intent.category.APP_MAPS");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    ComponentName name = resolveComponent(context, intent);

    if (name != null) {
      intent = new Intent(Intent.ACTION_MAIN);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setComponent(name);
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      List<ComponentName> names = new ArrayList<ComponentName>();
      names.add(new ComponentName("com.google.android.apps.maps", "com.google.android.maps" +
          ".MapsActivity"));
      for (ComponentName componentName : names) {
        try {
          intent = new Intent();
          intent.setComponent(componentName);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          return;
        } catch (Exception localException1) {
        }
      }
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startMapActivity", e.getMessage(), e);
    }
  }

  /**
   * Starts the APP_CALENDAR category directly, without the resolveComponent step. On failure it
   * tries two activities from the same hard-coded calendar package in order.
   */
  private static void startCalendar(Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory("android.intent.category.APP_CALENDAR");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      List<ComponentName> names = new ArrayList<ComponentName>();
      names.add(new ComponentName("com.htc.calendar", "com.htc.calendar.CalendarActivityMain"));
      names.add(new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity"));
      for (ComponentName componentName : names) {
        try {
          intent = new Intent();
          intent.setComponent(componentName);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          return;
        } catch (ActivityNotFoundException localException1) {
        }
      }
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startCalendarActivity", e.getMessage(), e);
    }
  }

  /**
   * 启动响应android.intent.action.MUSIC_PLAYER的Activity，失败时尝试已知的音乐应用。
   */
  private static void startMusic(Context context) {
    Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      List<ComponentName> names = new ArrayList<ComponentName>();
      names.add(new ComponentName("com.htc.music",
          "com.htc.music.browserlayer.MusicBrowserTabActivity"));

      for (ComponentName componentName : names) {
        try {
          intent = new Intent();
          intent.setComponent(componentName);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          return;
        } catch (ActivityNotFoundException e2) {
        }
      }
      // Reached only after the single fallback also failed. The original exception is the one
      // logged.
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startMusicActivity", e.getMessage(), e);
    }
  }

  /**
   * Public, unlike most handlers here, and has no fallback list: a missing market app goes
   * straight to the toast and log.
   */
  public static void startMarket(Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory("android.intent.category.APP_MARKET");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startMarketActivity", e.getMessage(), e);
    }
  }

  /**
   * Public like startMarket. The fallbacks are tried in list order: com.android.calculator2,
   * com.android.calculator, then a vendor popup calculator. The first one that starts returns.
   */
  public static void startCalculator(Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory("android.intent.category.APP_CALCULATOR");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      List<ComponentName> names = new ArrayList<ComponentName>();
      names.add(new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"));
      names.add(new ComponentName("com.android.calculator", "com.android.calculator.Calculator"));
      names.add(new ComponentName("com.sec.android.app.popupcalculator",
          "com.sec.android" + ".app.popupcalculator.Calculator"));
      for (ComponentName componentName : names) {
        try {
          intent = new Intent();
          intent.setComponent(componentName);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
          return;
        } catch (ActivityNotFoundException localException1) {
        }
      }
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startCalculatorActivity", e.getMessage(), e);
    }
  }

  /**
   * ACTION_VIEW on about:blank lets whichever app handles that URI open it; with no handler, only
   * the toast and log follow.
   */
  private static void startBrowser(Context context) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("about:blank"));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startBrowseActivity", e.getMessage(), e);
    }
  }

  /**
   * Uses the platform default SMS app when DeviceConfig allows that lookup and it returns a
   * package. Otherwise it starts by MIME type, retrying once as ACTION_VIEW with a second type.
   */
  private static void startSms(Context context) {
    PackageManager pm = context.getPackageManager();
    String defaultSmsName = null;
    if (DeviceConfig.supportsDefaultSmsApp) {
      defaultSmsName = getDefaultSmsPackage(context);
    }
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_MAIN);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (defaultSmsName != null) {
      try {
        // Replaces the prepared intent with the package's launch intent. FLAG_ACTIVITY_NEW_TASK is
        // added again because the earlier flag was on the discarded intent.
        intent = pm.getLaunchIntentForPackage(defaultSmsName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Logger.error(FakeIconLauncher.class, "startSmsActivity", e.getMessage(), e);
        Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      }
    } else {
      intent.setType("vnd.android-dir/mms-sms");
      try {
        context.startActivity(intent);
      } catch (ActivityNotFoundException ex) {
        // Reuses the same intent object: the action and type are overwritten, and
        // FLAG_ACTIVITY_NEW_TASK stays set.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType("vnd.android.cursor.dir/gtalk-messages");
        try {
          context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Logger.error(FakeIconLauncher.class, "startSmsActivity", e.getMessage(), e);
          Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * DeviceConfig.useDialAction chooses between DIAL and CALL_BUTTON. The query flags only add
   * filter detail to the results, and this method reads only whether the list is empty.
   */
  private static void startDial(Context context) {
    PackageManager pm = context.getPackageManager();
    Intent intent;
    if (DeviceConfig.useDialAction) {
      intent = new Intent("android.intent.action.DIAL");
    } else {
      intent = new Intent("android.intent.action.CALL_BUTTON");
    }

    List<ResolveInfo> ris = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY
        | PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);

    // With no match, the action becomes ACTION_VIEW on an empty tel: URI, so a phone handler can
    // still open. The flag is added after this switch, so both paths carry it.
    if (ris == null || ris.size() == 0) {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("tel:"));
    }

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
      Logger.error(FakeIconLauncher.class, "startDialActivity", e.getMessage(), e);
    }
  }

  /**
   * Tries the APP_CONTACTS category only when DeviceConfig.hasContactsCategory is set. A failure
   * there is logged but shows no toast, and started stays false.
   */
  private static void startContacts(Context context) {
    boolean started = false;
    if (DeviceConfig.hasContactsCategory) {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(Intent.ACTION_MAIN);
      intent.addCategory("android.intent.category.APP_CONTACTS");
      try {
        context.startActivity(intent);
        started = true;
      } catch (ActivityNotFoundException e) {
        Logger.error(FakeIconLauncher.class, "startContactActivity", e.getMessage(), e);
      }
    }

    // Also runs when the category attempt was skipped. Viewing Contacts.CONTENT_URI is the last
    // attempt, and only its failure shows the toast.
    if (!started) {
      Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        Logger.error(FakeIconLauncher.class, "startContactActivity", e.getMessage(), e);
      }
    }
  }

  /**
   * Names the guide activity by a class-name string inside this app's package, so moving or
   * renaming that class breaks this launch at runtime rather than at compile time. There is no
   * flag and no catch.
   */
  private static void startUserGuide(Context context) {
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(context.getPackageName(),
        "com.melviria.launcherstyleoppof5theme.common.guide.GuideXScreenWebActivity"));
    context.startActivity(intent);
  }
}
