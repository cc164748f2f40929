/*
 * Turns launcher interactions on workspace, dock and folder items (moves, clicks, previews, edits,
 * deletions, folder merges, gestures) into StatisticsEvent records, each built by the constructor
 * and handed to report(). Most static reporters resolve the view's tag through getItemInfo, take a
 * component string by info kind (the FakeInfo action, a package name or a folder name), pick an
 * action code by info kind and often by the current mode, and add the current screen read from the
 * workspace module. The static fields sMode and sBaseScreen are written only by markDefault,
 * markDrag and markInFolder. Call one of those before reporting a move so the mode and base screen
 * match the gesture; otherwise the last mode set stays in effect. sPreviewMode is set by
 * reportEdit, cleared by reportDelete and read by reportUniversal.
 */
package com.melviria.launcherstyleoppof5theme.statistics;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.BaseItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;

public class UsageReporter {
	
	/**
	 * Built once in the constructor, so its event id is fixed by the sMode value at construction
	 * time.
	 */
	private StatisticsEvent event;
	
	/**
	 * Starts false and is shared by every caller; it only changes when reportEdit or reportDelete
	 * runs.
	 */
	private static boolean sPreviewMode = false;
	/**
	 * sMode holds one of these values; any other value falls to the default branches, which keep
	 * the event id at 339 and leave the action empty.
	 */
	private static final int MODE_DEFAULT = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_IN_FOLDER = 3;
	/**
	 * Static and shared by all reporters; it keeps its value until the next mark call, so a
	 * click-free report made long after a drag still sees drag mode.
	 */
	private static int sMode = MODE_DEFAULT;
	
	/**
	 * Screen index captured at mark time; reportMove compares it with the current screen, so
	 * marking on screen 2 and dropping on screen 3 selects the cross-screen action.
	 */
	private static int sBaseScreen = 0;
	
	/**
	 * For events with no type, folder description or target: those three fields are passed as
	 * empty strings.
	 */
	public UsageReporter(String component, String action, String value, String pkgName, String screen) {
		this(component, action, value, pkgName, screen, "", "", "");
	}
	
	/**
	 * The event id comes from sMode at this moment: 242 in MODE_DRAG and 339 otherwise, including
	 * unknown modes, because id starts at 339 before the switch.
	 */
	public UsageReporter(String component, String action, String value, String pkgName,
            String screen, String type, String folderType, String target) {
		int id = 339;
		switch (sMode) {
		case MODE_DEFAULT:
			id = 339;
			break;
		case MODE_DRAG:
			id = 242;
			break;
		case MODE_IN_FOLDER:
			id = 339;
			break;
		default:
			break;
		}
		event = new StatisticsEvent(id, component, action, value, pkgName, screen, 
        		type, folderType, target);
	}
	
	// Reporting is currently disabled.
	public void report() {
	}
	
	/**
	 * Reads module 1 from the registry and casts it to Workspace, so that module must be a
	 * Workspace. Returns 0 when the registry or module is null, which makes 0 mean both the first
	 * screen and no workspace.
	 */
	private static int getCurrentScreen() {
		ModuleRegistry registry = ModuleRegistry.getInstance();
		if (null != registry) {
			CountProvider countProvider = registry.getModule(1);
			if (null != countProvider) {
				return ((Workspace) countProvider).getCurrentScreen();
			}
		}
		return 0;
	}
	
	/**
	 * The view argument is not read here or in the other two mark methods. Each one records the
	 * current screen as the base and sets the mode that later move, delete and folder reports
	 * branch on.
	 */
	public static void markDefault(GLView view) {
		sBaseScreen = getCurrentScreen();
		sMode = MODE_DEFAULT;
	}
	
	/**
	 * Sets drag mode, which also switches new events to id 242.
	 */
	public static void markDrag(GLView view) {
		sBaseScreen = getCurrentScreen();
		sMode = MODE_DRAG;
	}
	
	/**
	 * Sets in-folder mode; reports then pick their folder-specific actions where the switch has
	 * such a case.
	 */
	public static void markInFolder(GLView view) {
		sBaseScreen = getCurrentScreen();
		sMode = MODE_IN_FOLDER;
	}
	
	/**
	 * Maps a view tag to a provider in three cases. A HostedViewInfo is wrapped in a new
	 * ScreenItem built from its attrs' item info, so reporters that require a ScreenItem also
	 * accept hosted views. BaseItem and FolderItem tags are returned as they are. Any other tag,
	 * including null, gives null, and every caller then returns without reporting. The view itself
	 * must not be null.
	 */
	private static ItemInfoProvider getItemInfo(GLView view) {
		ItemInfoProvider iip = null;
		Object tag = view.getTag();
		if (tag instanceof HostedViewInfo) {
			HostedViewInfo hostedViewInfo = (HostedViewInfo) tag;
			ItemInfo itemInfo = hostedViewInfo.attrs.getItemInfo();
			iip = new ScreenItem(0, 0, itemInfo);
		} else if (tag instanceof BaseItem) {
			iip = ((BaseItem) tag);
		} else if (tag instanceof FolderItem) {
			iip = ((FolderItem) tag);
		}
		
		return iip;
	}
	
	/**
	 * The action depends on the item's info kind and on sMode. In MODE_DEFAULT it also depends on
	 * whether the current screen still equals sBaseScreen.
	 */
	public static void reportMove(GLView target) {
		ItemInfoProvider iip = getItemInfo(target);
		if (null == iip) {
			return;
		}
		ItemInfo itemInfo = iip.getItemInfo();
		String action = "";
		String folderType = "";
		String pkg = "";
		// Only a ScreenItem provides a component string; other providers report an empty pkg.
		if (iip instanceof ScreenItem) {
			pkg = ((ScreenItem)iip).getComponentString();
		}
		String component ;
		// The first matching instanceof wins, so this branch order decides the kind when an info
		// object matches more than one type.
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			switch (sMode) {
			case MODE_DEFAULT:
				// Same screen as at mark time gives the plain move action; any other screen gives
				// the cross-screen variant.
				if (getCurrentScreen() == sBaseScreen) {
					action = "sc_udfico_mv";
				} else {
					action = "sc_udfico_mv_cro";
				}
				break;
			case MODE_DRAG:
				action = "do_udfic_mv_sc";
				break;
			case MODE_IN_FOLDER:
				action = "sc_fo_udfico_mv_sc";
				break;
			default:
				break;
			}
			
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
				if (getCurrentScreen() == sBaseScreen) {
					action = "sc_fico_mv";
				} else {
					action = "sc_fico_mv_cro";
				}
				break;
			case MODE_DRAG:
				action = "do_fic_mv_sc";
				break;
			case MODE_IN_FOLDER:
				action = "sc_fo_fico_mv_sc";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof FolderInfo) {
			component = ((FolderInfo)itemInfo).getFolderName();
			// This switch has no MODE_IN_FOLDER case, so a folder moved in that mode is reported
			// with an empty action.
			switch (sMode) {
			case MODE_DEFAULT:
				if (getCurrentScreen() == sBaseScreen) {
					action = "sc_fo_mv";
				} else {
					action = "sc_fo_mv_cro";
				}
				break;
			case MODE_DRAG:
				action = "do_fo_mv_sc";
				break;
			default:
				break;
			}
			// Folder description format is "type;id;name"; for example, type 1, id 42 and name
			// Tools give "1;42;Tools". The same format is used throughout this class.
			folderType = ((FolderInfo)itemInfo).getFolderType() + ";"
					+ ((FolderInfo)itemInfo).getId() + ";"
					+ ((FolderInfo)itemInfo).getFolderName();
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
				if (getCurrentScreen() == sBaseScreen) {
					action = "sc_ico_mv";
				} else {
					action = "sc_ico_mv_cro";
				}
				break;
			case MODE_DRAG:
				action = "do_ic_mv_sc";
				break;
			case MODE_IN_FOLDER:
				action = "sc_fo_ico_mv_sc";
				break;
			default:
				break;
			}
		} else {
			// An unrecognised info kind still produces an event, with an empty component and an
			// empty action.
			component = "";
		}
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				pkg, screen, "", folderType, "").report();
	}
	
	/**
	 * Only ScreenItem providers are reported. The action depends on the info kind alone, not on
	 * the mode.
	 */
	public static void reportClick(GLView target) {
		ItemInfoProvider iip = getItemInfo(target);
		if (null == iip) {
			return;
		}
		
		if (!(iip instanceof ScreenItem)) {
			return;
		}
		
		ItemInfo itemInfo = iip.getItemInfo();
		String action = "";
		String pkg = ((ScreenItem)iip).getComponentString();
		String folderType = "";
		String component ;
		
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			action = "sc_udfico_cli";
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			action = "sc_fico_cli";
		} else if (itemInfo instanceof FolderInfo) {
			component = ((FolderInfo)itemInfo).getFolderName();
			action = "sc_fo_cli";
			folderType = ((FolderInfo)itemInfo).getFolderType() + ";"
					+ ((FolderInfo)itemInfo).getId() + ";"
					+ ((FolderInfo)itemInfo).getFolderName();
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			action = "sc_ico_cli";
		} else {
			component = "";
		}
		
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				pkg, screen, "", folderType, "").report();
	}
	
	/**
	 * The clicked item must resolve to a ScreenItem. The sender only supplies the target: a screen
	 * package id, or the folder description when the item is a folder.
	 */
	public static void reportPreview(GLView sender, GLView clickedItem) {
		ItemInfoProvider iip = getItemInfo(clickedItem);
		if (null == iip) {
			return;
		}
		
		if (!(iip instanceof ScreenItem)) {
			return;
		}
		
		ItemInfo itemInfo = iip.getItemInfo();
		String action = "";
		String pkg = ((ScreenItem)iip).getComponentString();
		// Holds the screen package id, or the folder description for folders
		String target = "";
		// When the sender is an XScreenView, its tag must be an XScreen or this cast throws.
		if (sender instanceof XScreenView) {
			target = String.valueOf(((XScreen)sender.getTag()).getXPkgId());
		}
	
		String component ;
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			action = "sc_udfico_pre";
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			action = "sc_fico_pre";
		} else if (itemInfo instanceof FolderInfo) {
			component = ((FolderInfo)itemInfo).getFolderName();
			// For a folder, the folder description replaces any screen package id set above.
			target = ((FolderInfo)itemInfo).getFolderType() + ";"
					+ ((FolderInfo)itemInfo).getId() + ";"
					+ ((FolderInfo)itemInfo).getFolderName();
			action = "sc_fo_pre";
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			action = "sc_ico_pre";
		} else {
			component = "";
		}
		
		String screen = String.valueOf(getCurrentScreen());
		// The target is passed in the folderType slot, not in the constructor's target parameter.
		new UsageReporter(component, action, String.valueOf(1),
				pkg, screen, "", target, "").report();
	}
	
	/**
	 * The type code means different things per kind. For FakeInfo, ShortcutInfo and FolderInfo, 0
	 * is edit and 1 is delete. For AppInfo, 0 through 3 select four actions, and 1 there is edit.
	 * Any unlisted code leaves the action empty.
	 */
	public static void reportEdit(GLView view, int type) {
		ItemInfoProvider iip = getItemInfo(view);
		if (null == iip) {
			return;
		}
		
		if (!(iip instanceof ScreenItem)) {
			return;
		}
		
		ItemInfo itemInfo = iip.getItemInfo();
		String action = "";
		String pkg = ((ScreenItem)iip).getComponentString();
		String folderType = "";
		String component ;
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			switch (type) {
			case 0:
				action = "sc_udfico_pre_ed";
				break;
			case 1:
				action = "sc_udfico_pre_del";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			switch (type) {
			case 0:
				action = "sc_fico_pre_ed";
				break;
			case 1:
				action = "sc_fico_pre_del";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof FolderInfo) {
			component = ((FolderInfo)itemInfo).getFolderName();
			switch (type) {
			case 0:
				action = "sc_fo_pre_ed";
				break;
			case 1:
				action = "sc_fo_pre_del";
				break;
			default:
				break;
			}
			folderType = ((FolderInfo)itemInfo).getFolderType() + ";"
					+ ((FolderInfo)itemInfo).getId() + ";"
					+ ((FolderInfo)itemInfo).getFolderName();
		} else if (itemInfo instanceof AppInfo) {
			// AppInfo accepts type codes 0 to 3; for the other kinds, codes 2 and 3 give an empty
			// action.
			component = ((AppInfo)itemInfo).getPackageName();
			switch (type) {
			case 0:
				action = "sc_ico_pre_api";
				break;
			case 1:
				action = "sc_ico_pre_ed";
				break;
			case 2:
				action = "sc_ico_pre_del";
				break;
			case 3:
				action = "sc_ico_pre_uni_cli";
				break;
			default:
				break;
			}
		} else {
			component = "";
		}
		
		// Makes later reportUniversal calls choose the preview action until reportDelete clears
		// the flag.
		UsageReporter.sPreviewMode = true;
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				pkg, screen, "", folderType, "").report();
	}
	
	/**
	 * Works for any provider, not only ScreenItem. The action follows sMode with no base-screen
	 * comparison.
	 */
	public static void reportDelete(GLView view) {
		ItemInfoProvider iip = getItemInfo(view);
		if (null == iip) {
			return;
		}
		
		ItemInfo itemInfo = iip.getItemInfo();
		String pkg = "";
		String folderType = "";
		if (iip instanceof ScreenItem) {
			pkg = ((ScreenItem)iip).getComponentString();
		}
		String action = "";
		String component ;
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			switch (sMode) {
			case MODE_DEFAULT:
				action = "sc_udfico_mv_del";
				break;
			case MODE_DRAG:
				action = "do_udfic_mv_de";
				break;
			case MODE_IN_FOLDER:
				action = "sc_fo_udfico_mv_del";
				break;
			default:
				break;
			}
			
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
				action = "sc_fico_mv_del";
				break;
			case MODE_DRAG:
				action = "do_fic_mv_de";
				break;
			case MODE_IN_FOLDER:
				action = "sc_fo_fico_mv_del";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof FolderInfo) {
			component = ((FolderInfo)itemInfo).getFolderName();
			switch (sMode) {
			// Folders share one action in default and in-folder modes.
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_fo_mv_del";
				break;
			case MODE_DRAG:
				action = "do_fo_mv_de";
				break;
			default:
				break;
			}
			folderType = ((FolderInfo)itemInfo).getFolderType() + ";"
					+ ((FolderInfo)itemInfo).getId() + ";"
					+ ((FolderInfo)itemInfo).getFolderName();
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
				action = "sc_ico_mv_del";
				break;
			case MODE_DRAG:
				action = "do_ic_mv_de";
				break;
			case MODE_IN_FOLDER:
				action = "sc_fo_ico_mv_del";
				break;
			default:
				break;
			}
		} else {
			component = "";
		}
		
		// Clears the preview flag, so reportUniversal goes back to its move action.
		UsageReporter.sPreviewMode = false;		
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				pkg, screen, "", folderType, "").report();
	}
	
	/**
	 * folderInfo describes the destination folder and must be non-null. Items whose info is a
	 * FolderInfo have no branch here, so they report an empty component and action.
	 */
	public static void reportMoveIntoFolder(FolderInfo folderInfo, GLView item) {
		ItemInfoProvider iip = getItemInfo(item);
		if (null == iip) {
			return;
		}
		
		ItemInfo itemInfo = iip.getItemInfo();
		String action = "";
		String pkg = "";
		if (iip instanceof ScreenItem) {
			pkg = ((ScreenItem)iip).getComponentString();
		}
		String folderType = "";
		String component ;
		folderType = folderInfo.getFolderType() + ";"
				+ folderInfo.getId() + ";"
				+ folderInfo.getFolderName();
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			switch (sMode) {
			// Default and in-folder modes share an action here; only drag mode differs.
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_udfico_mv_in_fo";
				break;
			case MODE_DRAG:
				action = "do_udfic_mv_fo";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_fico_mv_in_fo";
				break;
			case MODE_DRAG:
				action = "do_fic_mv_fo";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_ico_mv_in_fo";
				break;
			case MODE_DRAG:
				action = "do_ic_mv_fo";
				break;
			default:
				break;
			}
		} else {
			component = "";
		}
		
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				pkg, screen, "", folderType, "").report();
	}
	
	/**
	 * An item moved into an existing folder, as the workspace reports it.
	 */
	public static void reportPreview(FolderInfo folderInfo, GLView item) {
		// Forwards both arguments unchanged, so it reports exactly what reportMoveIntoFolder
		// reports.
		reportMoveIntoFolder(folderInfo, item);
	}

	/**
	 * Two items merged into a new folder, as the workspace reports it.
	 */
	public static void reportMoveIntoScreen(FolderInfo folderInfo, GLView source) {
		// Forwards to reportFolderMerge, so the action is always the fixed folder-creation code.
		reportFolderMerge(folderInfo, source);
	}

	/**
	 * The action is fixed whatever sMode is. The new folder's description comes from folderInfo,
	 * which must be non-null, and the component comes from the source item's info.
	 */
	public static void reportFolderMerge(FolderInfo folderInfo, GLView source) {
		ItemInfoProvider iip = getItemInfo(source);
		if (null == iip) {
			return;
		}
		
		ItemInfo itemInfo = iip.getItemInfo();
		String pkg = "";
		if (iip instanceof ScreenItem) {
			pkg = ((ScreenItem)iip).getComponentString();
		}
		String folderType = "";
		String component ;
		folderType = folderInfo.getFolderType() + ";"
				+ folderInfo.getId() + ";"
				+ folderInfo.getFolderName();
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
		} else {
			component = "";
		}
		
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, "sc_fo_cre_mer", 
				String.valueOf(1),
				pkg, screen, "", folderType, "").report();
	}
	
	
	/**
	 * Same kind and mode dispatch as reportMove, but with no base-screen comparison, and each mode
	 * has its own completion action.
	 */
	public static void reportMoveDone(GLView target) {
		ItemInfoProvider iip = getItemInfo(target);
		if (null == iip) {
			return;
		}

		ItemInfo itemInfo = iip.getItemInfo();
		String action = "";
		String pkg = "";
		String folderType = "";
		if (iip instanceof ScreenItem) {
			pkg = ((ScreenItem)iip).getComponentString();
		}
		String component ;
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			switch (sMode) {
			case MODE_DEFAULT:
				action = "sc_udfico_mv_do";
				break;
			case MODE_DRAG:
				action = "do_udfic_mv_cu";
				break;
			case MODE_IN_FOLDER:
				action = "sc_fo_udfico_mv_do";
				break;
			default:
				break;
			}
			
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
				action = "sc_fico_mv_do";
				break;
			case MODE_DRAG:
				action = "do_fic_mv_cu";
				break;
			case MODE_IN_FOLDER:
				action = "sc_fo_fico_mv_do";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof FolderInfo) {
			component = ((FolderInfo)itemInfo).getFolderName();
			switch (sMode) {
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_fo_mv_do";
				break;
			case MODE_DRAG:
				action = "do_fo_mv_cu";
				break;
			default:
				break;
			}
			folderType = ((FolderInfo)itemInfo).getFolderType() + ";"
					+ ((FolderInfo)itemInfo).getId() + ";"
					+ ((FolderInfo)itemInfo).getFolderName();
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
				action = "sc_ico_mv_do";
				break;
			case MODE_DRAG:
				action = "do_ic_mv_cu";
				break;
			case MODE_IN_FOLDER:
				action = "sc_fo_ico_mv_do";
				break;
			default:
				break;
			}
		} else {
			component = "";
		}
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				pkg, screen, "", folderType, "").report();
	}
	
	/**
	 * Same action table as reportMoveIntoFolder, but the folder description is read from the
	 * target view instead of being passed in.
	 */
	public static void reportMoveIntoScreen(GLView target, GLView item) {
		ItemInfoProvider iip = getItemInfo(item);
		if (null == iip) {
			return;
		}

		ItemInfo itemInfo = iip.getItemInfo();
		String action = "";
		String pkg = "";
		String folderType = "";
		if (iip instanceof ScreenItem) {
			pkg = ((ScreenItem)iip).getComponentString();
		}
		// The target's tag must be a BaseItem or this cast throws. When its info is not a
		// FolderInfo, folderType stays empty.
		if (((BaseItem)(target.getTag())).getItemInfo() instanceof FolderInfo) {
			FolderInfo folderInfo = (FolderInfo)(((BaseItem)(target.getTag())).getItemInfo());
			folderType = folderInfo.getFolderType() + ";"
					+ folderInfo.getId() + ";"
					+ folderInfo.getFolderName();
		}
		String component ;
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			switch (sMode) {
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_udfico_mv_in_fo";
				break;
			case MODE_DRAG:
				action = "do_udfic_mv_fo";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_fico_mv_in_fo";
				break;
			case MODE_DRAG:
				action = "do_fic_mv_fo";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_ico_mv_in_fo";
				break;
			case MODE_DRAG:
				action = "do_ic_mv_fo";
				break;
			default:
				break;
			}
		} else {
			component = "";
		}
		
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				pkg, screen, "", folderType, "").report();
	}
	
	/**
	 * Differs from reportMoveIntoScreen only in drag mode, where the folder-creation variants are
	 * chosen.
	 */
	public static void reportMoveCreate(GLView target, GLView item) {
		ItemInfoProvider iip = getItemInfo(item);
		if (null == iip) {
			return;
		}

		ItemInfo itemInfo = iip.getItemInfo();
		String action = "";
		String pkg = "";
		String folderType = "";
		if (iip instanceof ScreenItem) {
			pkg = ((ScreenItem)iip).getComponentString();
		}
		// Same precondition as in reportMoveIntoScreen: the target's tag must be a BaseItem.
		if (((BaseItem)(target.getTag())).getItemInfo() instanceof FolderInfo) {
			FolderInfo folderInfo = (FolderInfo) (((BaseItem)(target.getTag())).getItemInfo());
			folderType = folderInfo.getFolderType() + ";"
					+ folderInfo.getId() + ";"
					+ folderInfo.getFolderName();
		}
	
		
		String component ;
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			switch (sMode) {
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_udfico_mv_in_fo";
				break;
			case MODE_DRAG:
				action = "do_udfic_mv_cr_fo";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_fico_mv_in_fo";
				break;
			case MODE_DRAG:
				action = "do_fic_mv_cr_fo";
				break;
			default:
				break;
			}
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			switch (sMode) {
			case MODE_DEFAULT:
			case MODE_IN_FOLDER:
				action = "sc_ico_mv_in_fo";
				break;
			case MODE_DRAG:
				action = "do_ic_mv_cr_fo";
				break;
			default:
				break;
			}
		} else {
			component = "";
		}
		
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				pkg, screen, "", folderType, "").report();
	}
	
	/**
	 * instanceof is false for null, so a missing provider and a non-dock provider both return
	 * here. pkg is always reported empty.
	 */
	public static void reportClientClick(GLView view) {
		ItemInfoProvider iip = getItemInfo(view);
		if (!(iip instanceof DockItem)) {
			return;
		}
		
		ItemInfo itemInfo = iip.getItemInfo();
		String component = "";
		String action = "";
		String folderType = "";
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			action = "do_udfic_cl";
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			action = "do_fic_cl";
		} else if (itemInfo instanceof FolderInfo) {
			component = ((FolderInfo)itemInfo).getFolderName();
			action = "do_fo_cl";
			folderType = ((FolderInfo)itemInfo).getFolderType() + ";"
					+ ((FolderInfo)itemInfo).getId() + ";"
					+ ((FolderInfo)itemInfo).getFolderName();
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			action = "do_ic_cl";
		}
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				"", screen, "", folderType, "").report();
	}
	
	/**
	 * Only FolderItem providers are reported, and the folder description comes from the folderInfo
	 * argument. Items whose info is a FolderInfo fall through with an empty component and action.
	 */
	public static void reportFolderClick(FolderInfo folderInfo, GLView view) {
		ItemInfoProvider iip = getItemInfo(view);
		if (!(iip instanceof FolderItem)) {
			return;
		}
		
		ItemInfo itemInfo = iip.getItemInfo();
		String component = "";
		String action = "";
		String folderType = "";
		folderType = folderInfo.getFolderType() + ";"
				+ folderInfo.getId() + ";"
				+ folderInfo.getFolderName();
		if (itemInfo instanceof FakeInfo) {
			component = ((FakeInfo)itemInfo).getAction();
			action = "sc_fo_udfico_cli";
		} else if (itemInfo instanceof ShortcutInfo) {
			component = ((ShortcutInfo)itemInfo).getPackageName();
			action = "sc_fo_fico_cli";
		} else if (itemInfo instanceof AppInfo) {
			component = ((AppInfo)itemInfo).getPackageName();
			action = "sc_fo_ico_cli";
		}
		
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, String.valueOf(1),
				"", screen, "", folderType, "").report();
	}
	
	/**
	 * fi must be non-null. Only the folder name is sent, with no folder description.
	 */
	public static void reportFolderEdit(FolderInfo fi) {
		String component = fi.getFolderName();
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, "sc_fo_ed_cli", String.valueOf(1),
				"", screen, "", "", "").report();
	}
	
	/**
	 * Same shape as reportFolderEdit, differing only in its action code.
	 */
	public static void reportFolderRename(FolderInfo fi) {
		String component = fi.getFolderName();
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, "sc_fo_ren_cli", String.valueOf(1),
				"", screen, "", "", "").report();
	}
	
	/**
	 * Value and package come from the caller. The action switches to the preview variant while
	 * sPreviewMode is set, that is, after reportEdit and before the next reportDelete.
	 */
	public static void reportUniversal(String component, String value, String pkgName) {
		String action = "sc_ico_mv_uni";
		if (UsageReporter.sPreviewMode) {
			action = "sc_ico_pre_uni";
		}
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter(component, action, value, pkgName, screen).report();
	}
	
	/**
	 * The flag selects between two actions; the component and package are empty and the value is
	 * always "1".
	 */
	public static void reportGestureScroll(boolean upGuesture) {
		String action;
		String screen;
		if (upGuesture) {
			action = "sc_ge_gu";
		} else {
			action = "sc_ge_gd";
		}
		screen = String.valueOf(getCurrentScreen());
		new UsageReporter("", action, "1", "", screen).report();
	}
	
	/**
	 * Fixed action with an empty component; only the current screen varies.
	 */
	public static void reportDesktopChange() {
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter("", "sc_ns_dc", "1",
				"", screen).report();
	}
	
	/**
	 * Same shape as reportDesktopChange with a different fixed action.
	 */
	public static void reportNewScreenPreview() {
		String screen = String.valueOf(getCurrentScreen());
		new UsageReporter("", "sc_ns_pre", "1",
				"", screen).report();
	}
}
