/*
 * Carries out the actions chosen from the workspace metaball menus. Each action first dismisses
 * the menu, then works on the view the menu was opened for. Views are told apart by their tag,
 * either a ScreenItem or an XElement, and both yield an ItemInfo. Info, edit and uninstall post
 * their work to the view after a short delay, while remove plays a particle effect and detaches
 * the view when the effect ends.
 */
package com.melviria.launcherstyleoppof5theme.workspace.menu;

import android.content.Context;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.glext.particle.GLParticleView;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

public class MenuActions {
	public static void showInfo(final GLView itemView, MetaballMenu menu) {

		// dismiss menu first
		if (menu != null) {
			menu.dismiss();
		}

		// then handle the item only if it is an application
		if (itemView != null && itemView.getTag() instanceof ScreenItem) {
			final ScreenItem screenItem = (ScreenItem) itemView.getTag();
			final ItemInfo itemInfo = screenItem.getItemInfo();
			if (itemInfo instanceof AppInfo) {
				final AppInfo appInfo = (AppInfo) itemInfo;
				// The details screen opens 300 ms later, posted on the view, after dismiss has
				// already been requested.
				itemView.postDelayed(new Runnable() {
					public void run() {
						PackageUtils.openAppDetails(itemView.getContext(), appInfo.getPackageName());
					}
				}, 300);
			}
		} else if (itemView != null && itemView.getTag() instanceof XElement) {
			final XElement element = (XElement) itemView.getTag();
			final ItemInfo itemInfo = element.attrs.getItemInfo();
			if (itemInfo instanceof AppInfo) {
				final AppInfo appInfo = (AppInfo) itemInfo;
				itemView.postDelayed(new Runnable() {
					public void run() {
						PackageUtils.openAppDetails(itemView.getContext(), appInfo.getPackageName());
					}
				}, 300);
			}
		}
	}

	public static void openEditor(final GLView itemView, MetaballMenu menu) {
		// dismiss menu first
		if (menu != null) {
			menu.dismiss();
		}

		if (itemView != null) {
			final Context context = itemView.getContext();
			itemView.postDelayed(new Runnable() {
				public void run() {
					((LauncherActivity) context).openIconEditor(itemView);
				}
			}, 350);
		}
	}

	public static void removeItem(final GLView itemView, MetaballMenu menu) {
		// dismiss menu first
		if (menu != null) {
			menu.dismiss();
		}

		if (itemView != null) {
			// The particle view is looked up in ModuleRegistry under id 15; if none is registered,
			// the item is neither hidden nor removed.
			GLParticleView particleView = (GLParticleView) ModuleRegistry.getInstance().getModule(15);
			if (particleView != null) {
				particleView.loadParticles("deleteicon_particle");
				particleView.setListener(new GLParticleView.ParticleListener() {
					@Override
					public void onProgress(GLParticleView v, float timePhase) {
						if (itemView != null) {
							// After 20% of the particle run the item is hidden. It is detached
							// only in onFinish.
							if (timePhase > 0.2f) {
								// hide the item once the particles have covered it
								itemView.setVisibility(GLView.INVISIBLE);
							}
						}
					}

					@Override
					public void onFinish(GLParticleView v) {
						// Runs when the particles end. A ScreenItem view is detached from its
						// GLViewGroup parent and then dropped from ScreenItemManager2, while an
						// XElement is deleted through its XScreenView parent, which happens only
						// if the view still has a parent.
						if (itemView.getTag() instanceof ScreenItem) {
							ScreenItem screenItem = (ScreenItem) itemView.getTag();
							if (itemView.getGLParent() != null) {
								((GLViewGroup) itemView.getGLParent()).removeView(itemView);
							}
							ScreenItemManager2.getInstance().removeScreenItem(screenItem);
						} else if (itemView.getTag() instanceof XElement) {
							XElement element = (XElement) itemView.getTag();
							if (itemView.getGLParent() != null) {
								((XScreenView) itemView.getGLParent()).deleteElement(element);
							}
						}
					}
				});
				// The effect starts at the item's centre in its parent's coordinates; for left 100
				// and width 80, x is 100 + 40 = 140.
				particleView.start(itemView.getLeft() + itemView.getWidth() / 2, itemView.getTop() + itemView.getHeight() / 2);
			}
		}
	}

	public static void uninstallItem(final GLView itemView, MetaballMenu menu) {

		// dismiss menu first
		if (menu != null) {
			menu.dismiss();
		}

		// then handle the item only if it is an application
		if (itemView != null && itemView.getTag() instanceof ScreenItem) {
			final ScreenItem screenItem = (ScreenItem) itemView.getTag();
			final ItemInfo itemInfo = screenItem.getItemInfo();
			if (itemInfo instanceof AppInfo) {
				final AppInfo appInfo = (AppInfo) itemInfo;
				itemView.postDelayed(new Runnable() {
					public void run() {
						PackageUtils.uninstallPackage(itemView.getContext(), appInfo.getPackageName());
					}
				}, 300);
			}
		} else if (itemView != null && itemView.getTag() instanceof XElement) {
			final XElement element = (XElement) itemView.getTag();
			final ItemInfo itemInfo = element.attrs.getItemInfo();
			if (itemInfo instanceof AppInfo) {
				final AppInfo appInfo = (AppInfo) itemInfo;
				itemView.postDelayed(new Runnable() {
					public void run() {
						PackageUtils.uninstallPackage(itemView.getContext(), appInfo.getPackageName());
					}
				}, 300);
			}
		}

	}
}
