/*
 * Shows a one-row, four-column paged grid of installed activities that accept an image send
 * intent, and sends the chosen image URIs to whichever one is tapped. The constructor queries the
 * package manager and moves a fixed set of packages to the front of the results. It then builds
 * the icon views on a background task and adds them on the UI thread. A tap goes to the touch
 * animation manager first; if the manager takes it, the share runs later from onViewAction once a
 * pending drop is flagged. The enclosing layout supplies the URIs through setShareUris and can
 * supply statistics info and a position, which are reported after the target activity starts; the
 * hosting activity is then finished.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.go.gl.GLActivity;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.adding.LineContentView;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.manager.ThemeManager;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.statistics.AppStatistics;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ShareAppsContentView extends LineContentView implements GLView.OnClickListener, IconViewActionListener {
    /**
     * Static, so all instances share one value; each constructor overwrites it with the localized
     * share_text string, and launchShareApp sends it as EXTRA_TEXT.
     */
    public static String shareText = null;

    /**
     * Set only by setShareUris; while it is null or empty, launchShareApp shows a toast and starts
     * nothing.
     */
    private ArrayList<Uri> shareUris = null;
    
    /**
     * Each resolved activity's package name is compared exactly against these entries. Matches
     * move ahead of all other share targets, keeping the order the package manager returned rather
     * than the order of this array.
     */
    private String[] preferredPackages = { "com.facebook.katana", 
    		"com.twitter.android", "com.whatsapp", 
    		"com.facebook.orca", "com.instagram.android",
    		"jp.naver.line.android", "com.pinterest",
    		"com.tencent.mobileqq", "com.tencent.mm", "com.sina.weibo",
    		"com.qzone", "com.baidu.tieba", "com.skype.raider", "com.snapchat.android" };
    
    /**
     * Chooses the statistics event name recorded after a share, and whether the stored position or
     * 0 is reported.
     */
    private boolean fromDetail;
    public long themeId;
    private int position;
    
    public ShareAppsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareText = context.getResources().getString(R.string.share_text);
        // Set before loadShareTargets so the inherited grid dimensions are in place when items are
        // added.
        rowCount = 1;
        columnCount = 4;
        loadShareTargets();

		// Reads the saved theme package name, defaulting to this app's own package, and selects it
		// in ThemeManager.
		Preferences pConfig = Preferences.getInstance(getContext());
		String theme = pConfig.getString("com.melviria.launcherstyleoppof5theme.THEME",
				"com.melviria.launcherstyleoppof5theme");
		ThemeManager.getInstance().selectTheme(theme);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadShareTargets() {
        final List<AppInfo> appItems = new ArrayList<AppInfo>();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
		PackageManager mPackageManager = getContext().getPackageManager();
        List<ResolveInfo> infos = mPackageManager.queryIntentActivities(intent, 0);
        List<ResolveInfo> preferredInfos = new ArrayList<ResolveInfo>();
        List<ResolveInfo> otherInfos = new ArrayList<ResolveInfo>();
        if(infos == null || infos.size() == 0) {
            return;
        }

        // Preferred share apps come first, the rest keep their order
        for (ResolveInfo info : infos) {
        	boolean find = false;
			for (int i = 0; i < preferredPackages.length; i++) {
				String findPackage = preferredPackages[i];
				if (info.activityInfo.packageName.equals(findPackage)) {
					preferredInfos.add(info);
					find = true;
					break;
				}
			}
        	if (!find) {
        		otherInfos.add(info);
        	}
        }
        
        // Rewrites the query's own result list in place, preferred first and then the rest; for
        // example [A, P1, B, P2], with P1 and P2 preferred, becomes [P1, P2, A, B].
        infos.clear();
        infos.addAll(preferredInfos);
        infos.addAll(otherInfos);

        for (ResolveInfo resolveInfo : infos) {
            final AppInfo item = PackageUtils.createAppItem(getContext(), resolveInfo);
            if (item == null) {
                continue;
            }
            appItems.add(item);
        }

        // View creation runs through TaskRunner.post, while addItem and setScreenCount run through
        // postToUi, so the grid is changed only on the UI thread and only after every view exists.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                final List<GLView> views = createShareViews(appItems);
                TaskRunner.postToUi(new Runnable() {

                    @Override
                    public void run() {
                        for (int i = 0; i < views.size(); i++) {
                            final GLView icon = views.get(i);
                            addItem(icon, i);
                        }
                        // The screen count is recomputed once, after all items are added, so it
                        // reflects the final number of targets.
                        setScreenCount(getPageCount());
                    }
                });
            }
        });
    }

    /**
     * Only AppInfo elements produce views and anything else is skipped; a null list yields an
     * empty result.
     */
    private List<GLView> createShareViews(final List<?> items) {
        final List<GLView> res = new ArrayList<GLView>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                final Object obj = items.get(i);
                if (obj instanceof AppInfo) {
                    final AppInfo item = (AppInfo) obj;
                    final GLView view = createShareView(item, false);
                    if (view == null) {
                        continue;
                    }

                    res.add(view);
                } 
            }
        }

        return res;
    }

	/**
	 * Inflates an icon layout through the factory with style 2 and fills its IconView with the
	 * item's icon and title. The layout is tagged with the AppInfo so shareFromView can recover
	 * it. A null item returns null, which createShareViews drops.
	 */
	private GLView createShareView(final AppInfo item, final boolean isEdit) {
        GLLinearLayout view;
        if (item != null) {
            view = (GLLinearLayout) IconViewFactory.createIconView(getContext(), item, 2);
            // Find the icon view
            IconView iv = (IconView) view.findViewById(R.id.model_icon);
            iv.reset();
            iv.setIcon(item.getGLIcon());
            iv.setTitle(item.getTitle());
            view.setTag(item);
            view.setOnClickListener(this);
        } else {
            view = null;
        }

        return view;
    }

    @Override
    public void onClick(GLView v) {
    	// When the touch animation manager accepts the click with action 100, the share is
    	// deferred; onViewAction later receives action 100 and performs the share if a drop is
    	// pending.
    	if (TouchAnimationManager.dispatchToIcon(v, 100)) {
    		return;
    	}
    	shareFromView(v);
    }

    private void shareFromView(GLView v) {
    	final Object tag = v.getTag();
        if (tag != null) {
            if (tag instanceof AppInfo) {
                launchShareApp((AppInfo) tag);
            }
        }
    }

    @Override
    public void removeView(GLView view) {
        super.removeView(view);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Clips to the visible region, from scrollX across one view width, so items scrolled
        // outside it are not drawn.
        canvas.clipRect(getScrollX(), 0.0F, getScrollX() + getWidth(), getHeight());
        super.dispatchDraw(canvas);
    }

    public void launchShareApp(AppInfo appInfo) {
        // Only items whose state is 1 can be shared; any other state returns silently.
        if (appInfo == null || appInfo.getState() != 1) {
            return;
        }
        Context context = LauncherApplication.getInstance().getApplicationContext();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_TEXT, ShareAppsContentView.shareText);
        intent.putExtra(Intent.EXTRA_SUBJECT, "HomeDeck 主题");

        // Checked after the intent is built, so a tap with no selected images shows only the
        // minimum-selection toast.
        if (shareUris == null || shareUris.size() == 0) {
            Toast.makeText(getContext(), R.string.theme_share_limit_least, Toast.LENGTH_SHORT).show();
            return;
        }

        // One URI uses plain ACTION_SEND with EXTRA_STREAM; two or more switch to
        // ACTION_SEND_MULTIPLE, so three selected previews go out as a three-element parcelable
        // list.
        if (shareUris.size() == 1) {
            // For a single image, it is specified by the EXTRA_STREAM
            // extra parameter
            intent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
        } else {
            /* For multiple images, specify the ACTION_SEND_MULTIPLE  action and a list of uris */
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        }

        try {
            // Targets the exact tapped activity by package and class name instead of going through
            // a chooser. NEW_TASK is needed because the start uses the application context rather
            // than an activity.
            intent.setComponent(new ComponentName(appInfo.getResolveInfo().activityInfo.applicationInfo.packageName,
                    appInfo.getResolveInfo().activityInfo.name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
    		// Statistics are recorded only after startActivity returns without throwing; launches
    		// from the detail screen report the stored position, and all others report 0.
    		if (fromDetail) {
    			new AppStatistics(String.valueOf(themeId), "shar_de", "1", "", String.valueOf(position), "", appInfo.getResolveInfo().activityInfo.applicationInfo.packageName, "", "");		
    		} else {
    			new AppStatistics(String.valueOf(themeId), "shar_lo", "1", "", String.valueOf(0), "", appInfo.getResolveInfo().activityInfo.applicationInfo.packageName, "", "");
    		}
    		
    		// Finishes the hosting activity only when the view's context is a GLActivity;
    		// otherwise the screen stays open.
    		GLActivity activity = getActivity();
    		if (activity != null) {
    			activity.finish();
    		}
        } catch (Exception e) {
            // Any failure to start the activity is logged and swallowed; no toast is shown, no
            // statistics are recorded and the activity is not finished.
            Logger.error(getClass(), "launchApp", MessageFormat.format("Launch App[{0}] failed! Please check.", appInfo), e);
        }
        
    }
    
    /**
     * Keeps the caller's list itself through a cast, so the argument must be an ArrayList;
     * ShareThemeLayout passes a fresh ArrayList on every selection change.
     */
    public void setShareUris(List<Uri> selectThemes) {
        shareUris = (ArrayList<Uri>) selectThemes;
    }

    @Override
    public void onViewAction(GLView view, int what) {
        // Completes a share that onClick deferred: only action 100 with a pending drop triggers
        // it, and the flag is cleared so the share fires once.
        if (view != null && what == 100) {
            if (TouchAnimationManager.getInstance().isPendingDrop()) {
                shareFromView(view);
                TouchAnimationManager.getInstance().setPendingDrop(false);
            }
        }
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
    	// Wraps the normal dispatch so the touch animation manager sees each event both before and
    	// after the children handle it.
    	TouchAnimationManager.getInstance().onTouchDown(this, event);
    	boolean ret = super.dispatchTouchEvent(event);
    	TouchAnimationManager.getInstance().onTouchUp(this, event);
    	return ret;
    }
    
	/**
	 * Call before a share so the reported theme id and event type are right; themeId is 0 until
	 * then.
	 */
	public void setStatisticsInfo(long themeId, boolean fromDetail) {
		this.themeId = themeId;
		this.fromDetail = fromDetail;
	}
	
	/**
	 * Returns null when the view's context is not a GLActivity.
	 */
	public GLActivity getActivity() {
		GLActivity activity = null;
		Context context = getContext();
		if (context instanceof GLActivity) {
			activity = (GLActivity) context;
		}
		return activity;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
