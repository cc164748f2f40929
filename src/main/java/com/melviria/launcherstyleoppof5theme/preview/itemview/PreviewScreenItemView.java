/*
 * A preview tile for one workspace screen: it draws the wrapped screen view scaled to fit, then
 * overlays delete, edit and home buttons, a shadow strip and an outline. setItemView supplies the
 * screen and decides which buttons stay visible. Delete removes the tile from its
 * PreviewScreenLayout parent, asking for confirmation first when a ScreenView or XScreenView still
 * has children. Home toggles this tile's home marker, and turning it on points ScreenManager's
 * current screen at the wrapped screen's ScreenInfo. Edit switches the workspace to that screen
 * and sends messages through MessageDispatcher, some of them after a delay.
 */
package com.melviria.launcherstyleoppof5theme.preview.itemview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.go.gl.widget.GLImageButton;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog.OptionListener;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.preview.Preview;
import com.melviria.launcherstyleoppof5theme.preview.PreviewScreenLayout;
import com.melviria.launcherstyleoppof5theme.workspace.Toggleable;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XMusicService;

public class PreviewScreenItemView extends GLViewGroup implements GLView.OnClickListener{
	/**
	 * The screen being previewed; it is not added as a child here but drawn directly in
	 * dispatchDraw.
	 */
	private GLView itemView;
	private boolean homeHit = false;
	private SimpleTextDialog deleteDialog;

	/**
	 * Starts at 0, so the buttons and outline are drawn fully transparent until setAlpha is
	 * called; the wrapped screen is drawn before this alpha is applied.
	 */
	private int alpha = 0; 	///0~255
	private boolean alphaEnabled = true;
	private GLImageButton deleteButton;
	private GLImageButton editButton;
	private GLView shadowView;
	private GLImageButton homeButton;
	
	/**
	 * Side length of both the delete and the edit button, read from resources once.
	 */
	private int deleteButtonSize;
	
	public PreviewScreenItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		deleteButton = new GLImageButton(context);
		deleteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.preview_screen_delete_selector));
		deleteButtonSize = getResources().getDimensionPixelSize(R.dimen.preview_screen_item_delete_button_size);
		deleteButton.setOnClickListener(this);
		addView(deleteButton);
		
		//add edit button
		editButton = new GLImageButton(context);
		editButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.preview_screen_edit_selector));
		editButton.setOnClickListener(this);
		addView(editButton);
		
		//add shadow view
		shadowView = new GLView(context);
		shadowView.setBackgroundColor(0x88000000);
		addView(shadowView);
		
		//add home button
		homeButton = new GLImageButton(context);
		homeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.screen_preview_home_normal));
		homeButton.setOnClickListener(this);
		addView(homeButton);
	}
	
	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		if (itemView != null) {
			// The scale factors map the item view's full size onto this tile; e.g. a 720x1280
			// screen in a 180x320 tile is drawn at 0.25 on both axes.
			float sx = (float) getWidth() / itemView.getWidth();
			float sy = (float) getHeight() / itemView.getHeight();
			// save and restore keep the scale from reaching the buttons that super.dispatchDraw
			// draws next.
			canvas.save();
			canvas.scale(sx, sy);
			itemView.draw(canvas);
			canvas.restore();
		}
		// When disabled, the children draw at whatever alpha the canvas already has.
		if (alphaEnabled) {
			canvas.setAlpha(alpha);
		}
		super.dispatchDraw(canvas);
		drawBorder(canvas);
	}
	
	private void drawBorder(GLCanvas canvas) {
		// Two nested rectangles one pixel apart form a two-pixel outline, drawn after the children
		// so it sits on top.
		canvas.drawRect(0, 0, getWidth(), getHeight());
		canvas.drawRect(1, 1, getWidth()-1, getHeight()-1);
	}
	
	public void setItemView(GLView itemView) {
		this.itemView = itemView;
		// ScreenView items never show the edit button.
		if(this.itemView instanceof ScreenView){
			editButton.setVisibility(INVISIBLE);
		}
		// A screen that is not removable shows neither edit nor delete.
		if(isRemovable() == false){
			editButton.setVisibility(INVISIBLE);
			deleteButton.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Returns false only for a Toggleable item whose isGridScreen is false; a null item or any
	 * item that is not Toggleable counts as removable.
	 */
	public boolean isRemovable(){
		// 返回当前屏是否可删除：只要无法切换即为不可删除状态
		if(itemView == null || !(itemView instanceof Toggleable) || ((Toggleable)itemView).isGridScreen()){
			return true;
		}
		return false;
	}
	
	public GLView getItemView() {
		return itemView;
	}
	
	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidate();
	}
	
	public void setAlphaEnabled(boolean enabled) {
		alphaEnabled = enabled;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r-l;
		int h = b-t;
		deleteButton.layout(w-deleteButtonSize, 0, w, deleteButtonSize);
		editButton.layout(0, 0, deleteButtonSize, deleteButtonSize);
		
		// The home strip is the workspace bottom padding scaled by the tile-to-display height
		// ratio; e.g. 60px padding, a 1280px display and a 320px tile give 15px.
		int homeButtonHeight = (int) ((float) (getResources().getDimensionPixelSize(R.dimen.workspace_page_bottom_padding) * h) /
		                      ScreenUtils.getDisplayHeight(mContext));
		// The home button is a square of that height centred horizontally on the bottom strip; the
		// shadow spans the full width of the same strip.
		int left = (w - homeButtonHeight) / 2;
		int top = h - homeButtonHeight;
		shadowView.layout(0, top, w, top+homeButtonHeight);
		homeButton.layout(left, top, left+homeButtonHeight, top+homeButtonHeight);
	}
	
	/**
	 * Only turning the marker on touches ScreenManager, and only when the item's tag is a
	 * ScreenInfo; clearing it leaves the current screen unchanged.
	 */
	public void setHomeHit(boolean homeHit) {
		this.homeHit = homeHit;
		
		Drawable homeButtonDrawable = null;
		if (this.homeHit) {
			homeButtonDrawable = getResources().getDrawable(R.drawable.screen_preview_home_hit);
			homeButton.setBackgroundDrawable(homeButtonDrawable);
		} else {
			homeButtonDrawable = getResources().getDrawable(R.drawable.screen_preview_home_normal);
			homeButton.setBackgroundDrawable(homeButtonDrawable);
		}
		if(this.homeHit == true){
			if(this.itemView != null){
				Object obj = this.itemView.getTag();
				if(obj != null && obj instanceof ScreenInfo){
					ScreenInfo scrInfo = (ScreenInfo)obj;
					ScreenManager.getInstance().setCurrentScreen(scrInfo);
				}
			}
		}
	}
	
	@Override
	public void onClick(GLView v) {
		if (v == deleteButton) {
			// Only ScreenView and XScreenView items are deleted here: a non-empty one goes through
			// the confirmation dialog, an empty one is removed at once.
			if(itemView != null){
				if(itemView instanceof ScreenView || itemView instanceof XScreenView){
					if(((GLViewGroup) itemView).getChildCount() > 0){
						showDeleteDialog();
					}else{
						removeItem();
					}
				}
				if(((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() == 0){
				}else
					if(((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() == 1){
				}
			}
		}
		else if (v == homeButton) {
			// The toggle below reads homeHit after the parent's resetItemStates has run, so it
			// flips whatever state that reset leaves on this tile.
			PreviewScreenLayout layout = (PreviewScreenLayout)getGLParent();
			if (layout != null) {
				layout.resetItemStates();
			}
			setHomeHit(!homeHit);
			if(((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() == 0){
			}else 
				if(((Preview) ModuleRegistry.getInstance().getModule(12)).getPreviewState() == 1){
			}
		}
		else if (v == editButton) {
			// Assumes itemView is set and is a direct child of a Workspace.
			Workspace workspace = (Workspace)itemView.getGLParent();
			// The screen count is resynced to the workspace's actual child count before switching
			// to this tile's screen.
			workspace.setScreenCount(workspace.getChildCount());
			final int currentIndex = workspace.indexOfChild(itemView);
			workspace.setCurrentScreen(currentIndex);
			MessageDispatcher.getInstance().sendMessage(-1, 12, 25, null);
			// The remaining messages are posted 650 ms later on this view and read the workspace's
			// current screen at that time, not now.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.obj = itemView;
					MessageDispatcher.getInstance().sendMessage(-1, 7, 18, msg);
					Workspace w = (Workspace)ModuleRegistry.getInstance().getModule(1);
					GLView v = w.getCurrentScreenView();
					if (v instanceof XScreenView){
						Message m = Message.obtain();
						// For an XScreenView, a second message carries the element at the screen's
						// centre with arg1 set to 1.
						m.obj = ((XScreenView)v).getElementAtCenter();
						m.arg1 = 1;
						MessageDispatcher.getInstance().sendMessage(-1, 7, 5, m);
						Object obj = v.getTag();
						if (obj instanceof XScreen) {
							long pkgId =((XScreen)obj).getXPkgId();
							int index =((XScreen)obj).getIndex();
						}
					}
				}
			}, 650);
		}
	}
	
	private void showDeleteDialog() {
		// The dialog is kept in deleteDialog so dismissDeleteDialog can close it from outside;
		// each listener callback checks it for null, so a dialog already closed that way does
		// nothing.
		deleteDialog = new SimpleTextDialog(mContext, R.string.template_delete_tip, R.string.screen_delete_message);
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();
		deleteDialog.setOptionListener(new OptionListener() {
			@Override
			public void onOk() {
				if (deleteDialog != null) {
					deleteDialog.dismiss();
					// After this tile is removed, every workspace screen is scanned; if no
					// XScreenView holds an element with one of the listed type codes,
					// XMusicService is stopped.
					GLViewParent parent = getGLParent();
					if (parent != null) {
						((PreviewScreenLayout) parent).removeScreen(PreviewScreenItemView.this);
						Workspace ws = (Workspace) ModuleRegistry.getInstance().getModule(1);
						boolean isContainMusic = false;
						// The inner break leaves one screen's elements; the outer check then ends
						// the scan over screens once a match is found.
						for (int i = 0, count = ws.getChildCount(); i < count; i++) {
							GLView v = ws.getChildAt(i);
							if (v instanceof XScreenView) {
								for (XElement e : ((XScreenView) v).getElements()) {
									if (e.getType() == 34
											|| e.getType() == 35
											|| e.getType() == 31
											|| e.getType() == 33
											|| e.getType() == 32
											|| e.getType() == 29
											|| e.getType() == 30) {
										isContainMusic = true;
										break;
									}
								}
								if (isContainMusic) {
									break;
								}
							}
						}
						if (!isContainMusic) {
							ComponentName serviceName = new ComponentName(LauncherApplication.getInstance().getApplicationContext(),
									XMusicService.class);
							Intent intent = new Intent();
							intent.setComponent(serviceName);
							LauncherApplication.getInstance().getApplicationContext().stopService(intent);
						}
					}
					// Cleared even when there is no parent, so the dialog is not kept after OK.
					deleteDialog = null;
				}
			}
			
			@Override
			public void onCancel() {
				if (deleteDialog != null) {
					deleteDialog.dismiss();
					deleteDialog = null;
				}
			}
		});
	}
	
	/**
	 * Removes without confirmation; a tile with no parent is left as it is.
	 */
	private void removeItem() {
		GLViewParent parent = getGLParent();
		if (parent != null) {
			((PreviewScreenLayout) parent).removeScreen(this);
		}
	}
	
	public boolean isHomeHit() {
		return homeHit;
	}
	
	@Override
	public void cleanup() {
		// Drops the reference to the wrapped screen before the group's own cleanup; the screen
		// view itself is not cleaned up here.
		itemView = null;
		super.cleanup();
	}
	
	@Override
	public void clearAnimation() {
		// The listener is notified before the animation is cleared, on every call, whether or not
		// an animation is running.
		if(this.animationListener != null){
			this.animationListener.onAnimationEnd2();
		}
		super.clearAnimation();
	}
	
	private AnimationListener animationListener;
	public void setAnimationListener(AnimationListener al){
		this.animationListener = al;
	}
	
	public static interface AnimationListener{
		void onAnimationEnd2();
	}
	
	// 如果删除窗口存在，则关闭并置空，返回true，否则返回false
	public boolean dismissDeleteDialog() {
		boolean dismiss = false;
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
			dismiss = true;
		}
		return dismiss;
	}
}
