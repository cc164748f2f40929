/*
 * Models one editable element of a screen layout: its box, rotation, anchor alignment, visibility,
 * lock, title, an optional linked app, fake icon, shortcut or folder, and a transition target. The
 * constructor loads these from an XScreenItem and its attribute list. isChanged and saveToConfig
 * compare and write the cell fields, while collectChanges diffs the attribute-backed fields
 * against defaults and stored values. Edits run as begin/end gestures or setters that record
 * undoable operations in OperationHistory. During replay, the apply methods change the geometry,
 * keep the anchor in step, relayout the attached GLView and notify its EventFilter parent and the
 * listener group.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Build;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.go.gl.animation.Animation;
import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderManager;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XGroupItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.ColorUtil;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.XScreenToolPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition.XElementTransitionAnimation;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition.XElementTransitionStartState;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getType and createView; loading, diffing, editing and undo recording are
 * shared here. The inherited left, top, right and bottom fields carry the item id, screen id,
 * group id and z-order, as saveToConfig writes them back to those four properties.
 */
public abstract class XElement extends PaddingInfo
{
  /**
   * Parent group. Its updateBounds runs after each geometry change, and its isShown result gates
   * whether this element's view is visible.
   */
  private GroupElement listener = null;

  /**
   * Anchor point chosen by alignment and set by alignToCenter; rotation and resizing pivot around
   * it. It stays at -1 until alignToCenter first runs.
   */
  public int centerX = -1;
  public int centerY = -1;
  /**
   * Once true, applyRotation and applySize keep the existing anchor instead of recomputing it from
   * x and y. setPosition and applyPosition set it right after recomputing the anchor, and nothing
   * here clears it.
   */
  private boolean dirty = false;
  /**
   * 0 none, 1 app, 2 fake icon, 3 shortcut, 4 folder; selects which of the four info fields
   * getSource, getSourceName and collectChanges read.
   */
  public int sourceType = 0;
  public int animationType = -1;
  public int soundType = -1;
  public int animationColor = 0;
  public boolean soundEnabled = false;

  /**
   * While true, isChanged and saveToConfig ignore cell position and size; applyPosition and
   * applySize clear it.
   */
  protected boolean positionFixed = false;

  protected boolean extraFlag = false;
  /**
   * Reused by every getBounds call, so a caller must copy the four values before calling again.
   */
  int[] boundsBuffer = new int[4];
  /**
   * Default output of rotatePoint; each call overwrites the previous result.
   */
  float[] pointBuffer = new float[2];

  /**
   * Scratch for the rotations in rotatePointAround and setAlignment, together with inVector and
   * outVector; both methods share them, so their calls must not interleave.
   */
  float[] matrix = new float[16];

  float[] inVector = new float[4];

  float[] outVector = new float[4];
  public int x;
  public int y;
  public int width;
  public int height;
  /**
   * Width-to-height ratio captured in onViewAttached, beginResize and setKeepAspect; applySize
   * derives the height from it while keepAspect is set.
   */
  float aspect;
  protected boolean shown;
  protected boolean locked;
  public int rotation;
  public int alignment;
  public boolean keepAspect;
  public String title;
  /**
   * The persisted item; its cell values and attribute list are the baseline that isChanged and
   * collectChanges diff against.
   */
  public XScreenItem attrs;
  private AppInfo appInfo;
  private FakeInfo fakeInfo;
  private ShortcutInfo shortcutInfo;
  private FolderInfo folderInfo;

  private Object userData;
  /**
   * Transition targets; as an inner-class instance it compares its targets against this element's
   * own fields.
   */
  private TransitionState transition;
  private GLView view;

  /**
   * Delegates to copy, so the result is a new element of the same type on a freshly generated item
   * id, not a field-for-field clone.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    return copy();
  }

  /**
   * Defaults come from the same helpers collectChanges diffs against, so fields left at these
   * values produce no attribute entries. The results are: position 0,0, size -1 by -1, rotation 0
   * (toAlignment gives 0 for any id but 8), alignment 8, keepAspect true and title null.
   */
  public XElement() {
    this.x = 0;
    this.y = 0;
    this.width = -1;
    this.height = -1;

    this.shown = true;
    this.locked = false;

    this.rotation = toAlignment(60);
    this.alignment = toAlignment(8);
    this.keepAspect = defaultFlag(9);

    this.title = textFor(57);

    this.animationColor = 0;
    this.soundEnabled = false;

    initTransition();
    this.animationType = -1;
  }

  /**
   * Copies the stored cell geometry, then walks the attribute list for every other field. y and
   * height are scaled by usableHeightRatio on load and divided by it in saveToConfig. With a ratio
   * of 0.5, stored cellY 200 becomes y 100 and is written back as 200.
   */
  public XElement(XScreenItem item) {
    this.attrs = item;
    // The same four values are what isChanged compares and saveToConfig writes back from left,
    // top, right and bottom.
    setBounds(this.attrs.getItemId(), this.attrs.getScreenId(), this.attrs.getGroupId(), this.attrs.getZOrder());
    this.x = item.getCellX();
    this.y = ((int)(item.getCellY() * DensityUtils.usableHeightRatio));
    this.width = item.getWidth();
    this.height = ((int)(item.getHeight() * DensityUtils.usableHeightRatio));
    this.shown = item.isVisible();
    this.locked = item.isLocked();

    this.rotation = toAlignment(60);
    this.alignment = toAlignment(8);
    this.keepAspect = defaultFlag(9);

    this.title = textFor(57);

    this.animationColor = 0;
    this.soundEnabled = false;

    initTransition();

    // A repeated attribute id overwrites the earlier value, since the loop keeps assigning.
    // Non-numeric text in any unguarded parseInt below throws out of the constructor.
    List<XAttribute> attrs = ((ElementInfo)item.getItemInfo()).getElements();
    int appId = -1;
    int fakeId = -1;
    int shortcutId = -1;
    int folderId = -1;
    boolean invalid = false;
    for (int i = 0; i < attrs.size(); i++) {
      XAttribute attr = attrs.get(i);
      if (attr.getAttrId() == 60)
        this.rotation = parseInt(attr.getValue());
      else if (attr.getAttrId() == 8)
        this.alignment = parseInt(attr.getValue());
      else if (attr.getAttrId() == 9)
        this.keepAspect = parseBool(attr.getValue());
      else if (attr.getAttrId() == 57)
        this.title = nullIfNullWord(attr.getValue());
      else if (attr.getAttrId() == 62) {
        appId = parseInt(attr.getValue());
      } else if (attr.getAttrId() == 63) {
        fakeId = parseInt(attr.getValue());
      } else if (attr.getAttrId() == 64) {
        shortcutId = parseInt(attr.getValue());
      } else if (attr.getAttrId() == 65) {
        folderId = parseInt(attr.getValue());
      } else if (attr.getAttrId() == 77) {
        // Only the transition position and size parses are guarded. One bad value sets invalid,
        // and the whole transition is reset after the loop.
        try {
          this.transition.x = parseInt(attr.getValue());
        } catch (Exception e) {
          invalid = true;
        }
      } else if (attr.getAttrId() == 78) {
        try {
          this.transition.y = parseInt(attr.getValue());
        } catch (Exception e) {
          invalid = true;
        }
      } else if (attr.getAttrId() == 81) {
        this.transition.alpha = parseInt(attr.getValue());
      } else if (attr.getAttrId() == 82) {
        this.transition.interpolatorType = parseInt(attr.getValue());
      } 
      else if (attr.getAttrId() == 83) {
        this.transition.rotation = parseInt(attr.getValue());
      }
      else if (attr.getAttrId() == 79) {
        try {
          this.transition.width = parseInt(attr.getValue());
        } catch (Exception e) {
          invalid = true;
        }
      } else if (attr.getAttrId() == 80) {
        try {
          this.transition.height = parseInt(attr.getValue());
        } catch (Exception e) {
          invalid = true;
        }
      } else if (attr.getAttrId() == 84) {
        this.animationType = parseInt(attr.getValue());
      } else if (attr.getAttrId() == 85) {
        this.soundType = parseInt(attr.getValue());
      } else if (attr.getAttrId() == 86) {
        this.animationColor = parseInt(attr.getValue());
      } else if (attr.getAttrId() == 87) {
        this.soundEnabled = parseBool(attr.getValue());
      }
    }

    // An app id wins over fake, shortcut and folder ids, and the chosen id is carried in appId for
    // the lookup below. For example, a fake id 3 plus a folder id 7 give sourceType 2 and lookup
    // id 3.
    if (appId != -1) {
      this.sourceType = 1;
    } else if (fakeId != -1) {
      this.sourceType = 2;
      appId = fakeId;
    } else if (shortcutId != -1) {
      this.sourceType = 3;
      appId = shortcutId;
    } else if (folderId != -1) {
      this.sourceType = 4;
      appId = folderId;
    } else {
      appId = -1;
    }

    // Each branch drops sourceType to 0 when the manager has no entry or the id is negative. The
    // element is then unlinked, although its info field may still hold the lookup result.
    if (1 == this.sourceType && appId >= 0){
      this.appInfo = AppManager.getInstance().getAppById(appId);
      if (appInfo == null) {
        this.sourceType = 0;
      }
    } else if (2 == this.sourceType && appId >= 0){
      this.fakeInfo = FakeIconLauncher.getFakeIcon(appId);
      // On restricted devices at API level 21 or higher, fake id 21 is refused even when it
      // resolves.
      if (DeviceConfig.isNotificationShortcutRestricted() && Build.VERSION.SDK_INT >= 21 && appId == 21) this.sourceType = 0;
      if (fakeInfo == null) {
        this.sourceType = 0;
      }
    } else if (3 == this.sourceType && appId >= 0){
      this.shortcutInfo = ShortcutManager.getInstance().getShortcutById(
              appId);
      if (shortcutInfo == null) {
        this.sourceType = 0;
      }
    } else if (4 == this.sourceType && appId >= 0){
      this.folderInfo = FolderManager.getInstance().getFolderById(appId);
      if (folderInfo == null) {
        this.sourceType = 0;
      }
    } else {
      this.sourceType = 0;
    }

    // These are exactly the TransitionState field defaults, the same values reset assigns.
    if (invalid) {
      this.transition.x = -10000;
      this.transition.y = -10000;
      this.transition.width = -10000;
      this.transition.height = -10000;
      this.transition.rotation = -10000;
      this.transition.alpha = 255;
      this.transition.interpolatorType = 0;
    }
  }

   /**
    * ElementFactory builds an empty element of the same type, and copyTo fills it in.
    */
   public XElement copy() {
    XElement copy = ElementFactory.createElementOfType(getType());
    copyTo(copy);
    return copy;
  }

   /**
    * Creates a new persisted item with a fresh id on this element's screen (top) and an empty
    * ElementInfo. It then copies geometry, flags, sound and animation settings and transition
    * targets. The linked source, listener, user data and view are not copied here.
    */
   protected void copyTo(XElement copy) {
    XScreenItem item = null;
    // Type 10000 gets an XGroupItem; the same type is exempt from the geometry checks in isChanged
    // and saveToConfig.
    if (getType() == 10000)
    {
      item = new XGroupItem(LayoutUtils.generateId(LauncherApplication.getInstance()), 
        this.top, new ElementInfo(copy.getType()));
    }
    else {
      item = new XScreenItem(LayoutUtils.generateId(LauncherApplication.getInstance()), 
        this.top, new ElementInfo(copy.getType()));
    }
    copy.attrs = item;
    // The copy takes its item and screen id from the new item, but keeps this element's group id
    // and z-order from right and bottom.
    copy.setBounds(item.getItemId(), item.getScreenId(), this.right, this.bottom);
    copy.x = this.x;
    copy.y = this.y;
    copy.width = this.width;
    copy.height = this.height;
    copy.shown = this.shown;
    copy.locked = this.locked;
    copy.rotation = this.rotation;
    copy.alignment = this.alignment;
    copy.keepAspect = this.keepAspect;
    // Built from this element's displayed name: the title, or the type's default name when the
    // title is null, followed by an underscore and the localized copy suffix.
    copy.title = (toString() + "_" + LauncherApplication.getInstance().getApplicationContext().getString(R.string.xscreen_element_copy_suffix));

    // The values go into the copy's own transition, whose animations then act on the copy.
    copy.transition.x = this.transition.x;
    copy.transition.y = this.transition.y;
    copy.transition.width = this.transition.width;
    copy.transition.height = this.transition.height;
    copy.transition.rotation = this.transition.rotation;
    copy.transition.alpha = this.transition.alpha;
    copy.transition.interpolatorType = this.transition.interpolatorType;
    copy.animationColor = this.animationColor;
    copy.soundEnabled = this.soundEnabled;
    copy.soundType = this.soundType;
    copy.animationType = this.animationType;
  }

  /**
   * Default int for an attribute id: 8 for id 8, 0 for every other id. It serves both as the
   * initial value and as the default collectChanges diffs against.
   */
  protected int toAlignment(int attr) {
    int result = 0;
    switch (attr) {
    case 8:
      result = 8;
    }

    return result;
  }

  /**
   * True only for id 9, false for all others.
   */
  protected boolean defaultFlag(int attr) {
    boolean flag = false;
    switch (attr) {
    case 9:
      flag = true;
    }

    return flag;
  }

  /**
   * The switch has no cases, so every id yields null, making a null title the default.
   */
  protected String textFor(int id) {
    String text = null;
    switch (id) {
    }
    return text;
  }

  /**
   * Integer.valueOf throws NumberFormatException for null or non-numeric text. Callers that must
   * tolerate bad stored values catch it.
   */
  int parseInt(String text) {
    return Integer.valueOf(text).intValue();
  }

  String intToString(int val) {
    return "" + val;
  }

  boolean parseBool(String text) {
    return Boolean.parseBoolean(text);
  }

  String boolToString(boolean val) {
    return "" + val;
  }

  /**
   * Reads stored hex colour text through ColorUtil; dimenToString is its counterpart for writing
   * in addDimenChange.
   */
  int parseDimen(String text) {
    return ColorUtil.parseHexColor(text);
  }

  String dimenToString(int val) {
    return ColorUtil.toArgbHex(val);
  }

  /**
   * Maps the word null, in any letter case, back to a Java null. This matches addStringChange,
   * which stores a null value as the text "null".
   */
  String nullIfNullWord(String text) {
    if (text.equalsIgnoreCase("null")) {
      text = null;
    }
    return text;
  }

   /**
    * True when the ids, visibility or lock differ from the item. For types other than 10000 whose
    * position is not fixed, it is also true when the geometry differs. Stored cellY and height are
    * scaled by usableHeightRatio first, so they are compared in the same units as y and height.
    */
   public boolean isChanged() {
    return (this.left != this.attrs.getItemId()) || (this.top != this.attrs.getScreenId()) || 
      (this.right != this.attrs.getGroupId()) || (this.bottom != this.attrs
      .getZOrder()) || ((
      10000 != getType()) && (!this.positionFixed) && (
      (this.x != this.attrs.getCellX()) || 
      (this.y != (int)(this.attrs.getCellY() * DensityUtils.usableHeightRatio)) || 
      (this.width != this.attrs.getWidth()) || 
      (this.height != (int)(this.attrs.getHeight() * DensityUtils.usableHeightRatio)))) || 

      (this.shown != this.attrs.isVisible()) || 
      (this.locked != this.attrs.isLocked());
  }

  /**
   * Reverses the constructor's scaling by dividing y and height by usableHeightRatio.
   * Attribute-backed fields are not written here; collectChanges reports them separately.
   */
  public void saveToConfig()
  {
    this.attrs.setItemId(this.left);
    this.attrs.setScreenId(this.top);
    this.attrs.setGroupId(this.right);
    this.attrs.setZOrder(this.bottom);
    if ((10000 != getType()) && (!this.positionFixed)) {
      this.attrs.setCellPosition(this.x, (int)(this.y / DensityUtils.usableHeightRatio));
      this.attrs.setWidth(this.width);
      this.attrs.setHeight((int)(this.height / DensityUtils.usableHeightRatio));
    }
    this.attrs.setVisible(this.shown);
    this.attrs.setLocked(this.locked);
  }

   /**
    * Runs the full diff only to test whether any of the three lists is non-empty, then discards
    * the lists.
    */
   public boolean hasChanges() {
    ArrayList<XAttribute> added = new ArrayList<>();
    ArrayList<XAttribute> removed = new ArrayList<>();
    ArrayList<XAttribute> changed = new ArrayList<>();
    collectChanges(added, removed, changed);
    return (added.size() > 0) || (removed.size() > 0) || (changed.size() > 0);
  }

  /**
   * Sorts every attribute-backed field into added, removed or changed by comparing it with its
   * default and with the value stored on the item. A field at its default with nothing stored
   * produces nothing. Each entry carries the item id.
   */
  public void collectChanges(List<XAttribute> added, List<XAttribute> removed, List<XAttribute> changed)
  {
    addIntChange(this.rotation, toAlignment(60), 60, added, removed, changed);
    addIntChange(this.alignment, toAlignment(8), 8, added, removed, changed);
    addBoolChange(this.keepAspect, defaultFlag(9), 9, added, removed, changed);

    addStringChange(this.title, textFor(57), 57, added, removed, changed);
    // addIntChange parses the stored text. If that throws, the current value is reported as
    // changed outright, so the bad stored value gets replaced.
    try
    {
      addIntChange(this.transition.x, -10000, 77, added, removed, changed);
    } catch (Exception e) {
      changed.add(new XAttribute(this.attrs.getItemId(), 77, intToString(this.transition.x)));
    }

    try
    {
      addIntChange(this.transition.y, -10000, 78, added, removed, changed);
    } catch (Exception e) {
      changed.add(new XAttribute(this.attrs.getItemId(), 78, intToString(this.transition.y)));
    }

    try
    {
      addIntChange(this.transition.width, -10000, 79, added, removed, changed);
    } catch (Exception e) {
      changed.add(new XAttribute(this.attrs.getItemId(), 79, intToString(this.transition.width)));
    }

    try
    {
      addIntChange(this.transition.height, -10000, 80, added, removed, changed);
    } catch (Exception e) {
      changed.add(new XAttribute(this.attrs.getItemId(), 80, intToString(this.transition.height)));
    }

    addIntChange(this.transition.alpha, 255, 81, added, removed, changed);

    addIntChange(this.transition.interpolatorType, 0, 82, added, removed, changed);
    addIntChange(this.transition.rotation, -10000, 83, added, removed, changed);
    addIntChange(this.animationType, -1, 84, added, removed, changed);
    addIntChange(this.soundType, -1, 85, added, removed, changed);
    addIntChange(this.animationColor, 0, 86, added, removed, changed);
    addBoolChange(this.soundEnabled, false, 87, added, removed, changed);

    // Only the active source contributes its real id. The other three ids are diffed as -1 against
    // a default of -1, so a stale stored id for them lands in removed. Switching from folder 7 to
    // app 5 gives 62 added and 65 removed.
    if (1 == this.sourceType){
      addIntChange(this.appInfo.getId(), -1, 62, added, removed, changed);
      addIntChange(-1, -1, 63, added, removed, changed);
      addIntChange(-1, -1, 64, added, removed, changed);
      addIntChange(-1, -1, 65, added, removed, changed);
    } else if (2 == this.sourceType){
      addIntChange(-1, -1, 62, added, removed, changed);
      addIntChange(this.fakeInfo.getId(), -1, 63, added, removed, changed);
      addIntChange(-1, -1, 64, added, removed, changed);
      addIntChange(-1, -1, 65, added, removed, changed);
    } else if (3 == this.sourceType){
      addIntChange(-1, -1, 62, added, removed, changed);
      addIntChange(-1, -1, 63, added, removed, changed);
      addIntChange(this.shortcutInfo.getId(), -1, 64, added, removed, changed);
      addIntChange(-1, -1, 65, added, removed, changed);
    } else if (4 == this.sourceType){
      addIntChange(-1, -1, 62, added, removed, changed);
      addIntChange(-1, -1, 63, added, removed, changed);
      addIntChange(-1, -1, 64, added, removed, changed);
      addIntChange(this.folderInfo.getId(), -1, 65, added, removed, changed);
    } else {
      addIntChange(-1, -1, 62, added, removed, changed);
      addIntChange(-1, -1, 63, added, removed, changed);
      addIntChange(-1, -1, 64, added, removed, changed);
      addIntChange(-1, -1, 65, added, removed, changed);
    }
  }

  /**
   * Same three outcomes as addIntChange, with the values read and written as boolean text.
   */
  void addBoolChange(boolean value, boolean defval, int attrId, List<XAttribute> added, List<XAttribute> removed, List<XAttribute> changed)
  {
    String current = findValue(attrId);
    if (value == defval)
    {
      if (current != null) {
        if (parseBool(current) == defval) {
          return;
        }
        removed.add(new XAttribute(this.attrs.getItemId(), attrId, boolToString(value)));
      }
    } else if (current != null) {
      if (value != parseBool(current))
        changed.add(new XAttribute(this.attrs.getItemId(), attrId, boolToString(value)));
    }
    else
      added.add(new XAttribute(this.attrs.getItemId(), attrId, boolToString(value)));
  }

  /**
   * If the value equals the default, a stored non-default value is removed, and otherwise nothing
   * happens. If it differs, a different stored value is changed and a missing one is added. With
   * default 0: 45 with nothing stored is added, 0 with "30" stored is removed, and 45 with "45"
   * stored gives nothing.
   */
  void addIntChange(int value, int defval, int attrId, List<XAttribute> added, List<XAttribute> removed, List<XAttribute> changed)
  {
    String current = findValue(attrId);
    if (value == defval)
    {
      if (current != null) {
        if (parseInt(current) == defval) {
          return;
        }
        removed.add(new XAttribute(this.attrs.getItemId(), attrId, intToString(value)));
      }
    } else if (current != null) {
      if (value != parseInt(current))
        changed.add(new XAttribute(this.attrs.getItemId(), attrId, intToString(value)));
    }
    else
      added.add(new XAttribute(this.attrs.getItemId(), attrId, intToString(value)));
  }

  /**
   * Same three outcomes as addIntChange, with the values read and written as ARGB hex text through
   * ColorUtil.
   */
  void addDimenChange(int value, int defval, int attrId, List<XAttribute> added, List<XAttribute> removed, List<XAttribute> changed)
  {
    String current = findValue(attrId);
    if (value == defval)
    {
      if (current != null) {
        if (parseDimen(current) == defval) {
          return;
        }
        removed.add(new XAttribute(this.attrs.getItemId(), attrId, dimenToString(value)));
      }
    } else if (current != null) {
      if (value != parseDimen(current))
        changed.add(new XAttribute(this.attrs.getItemId(), attrId, dimenToString(value)));
    }
    else
      added.add(new XAttribute(this.attrs.getItemId(), attrId, dimenToString(value)));
  }

  /**
   * Compares text directly with equals; no parsing takes place, so no parse failure can occur.
   */
  void addStringChange(String value, String defval, int attrId, List<XAttribute> added, List<XAttribute> removed, List<XAttribute> changed)
  {
    // Nulls become the text "null" so they can be compared and stored. For example, a null title
    // with "Clock" stored lands in removed with value "null".
    if (value == null) value = "null";
    if (defval == null) {
      defval = "null";
    }
    String current = findValue(attrId);
    if (value.equals(defval))
    {
      if (current != null) {
        if (current.equals(defval)) {
          return;
        }
        removed.add(new XAttribute(this.attrs.getItemId(), attrId, value));
      }
    } else if (current != null) {
      if (!value.equals(current))
        changed.add(new XAttribute(this.attrs.getItemId(), attrId, value));
    }
    else
      added.add(new XAttribute(this.attrs.getItemId(), attrId, value));
  }

  /**
   * Returns the first stored attribute with this id, or null when there is none. It reads the live
   * list on the persisted item.
   */
  String findValue(int id)
  {
    String result = null;
    List<XAttribute> attrs = ((ElementInfo)this.attrs.getItemInfo()).getElements();
    for (int i = 0; i < attrs.size(); i++) {
      XAttribute attr = attrs.get(i);
      if (attr.getAttrId() == id) {
        result = attr.getValue();
        break;
      }
    }
    return result;
  }

  public void setListener(GroupElement listener) {
    this.listener = listener;
  }

  public GroupElement getListener() {
    return this.listener;
  }

  /**
   * Uses the stored title, or the localized type name when the title is null; copyTo derives copy
   * titles from this.
   */
  public String toString() {
    return this.title != null ? this.title : defaultTitle();
  }

  /**
   * Maps each known type number to a localized name resource.
   */
  protected String defaultTitle() {
    int strId = 0;
    switch (getType()) {
    case 1:
      strId = R.string.xscreen_element_Image;
      break;
    case 0:
      strId = R.string.xscreen_element_text;
      break;
    case 2:
      strId = R.string.xscreen_element_shape_circle;
      break;
    case 4:
      strId = R.string.xscreen_element_shape_square;
      break;
    case 3:
      strId = R.string.xscreen_element_shape_polygon;
      break;
    case 7:
      strId = R.string.xscreen_element_battery_digit;
      break;
    case 5:
      strId = R.string.xscreen_element_battery_square;
      break;
    case 6:
      strId = R.string.xscreen_element_battery_circle;
      break;
    case 9:
      strId = R.string.xscreen_element_time_hour;
      break;
    case 11:
      strId = R.string.xscreen_element_time_ampm;
      break;
    case 12:
      strId = R.string.xscreen_element_time_divider;
      break;
    case 10:
      strId = R.string.xscreen_element_time_minute;
      break;
    case 8:
      strId = R.string.xscreen_element_time_bundel;
      break;
    case 13:
      strId = R.string.xscreen_element_pointer_clock;
      break;
    case 14:
      strId = R.string.xscreen_element_circular_clock;
      break;
    case 16:
      strId = R.string.xscreen_element_date_year;
      break;
    case 17:
      strId = R.string.xscreen_element_date_month;
      break;
    case 18:
      strId = R.string.xscreen_element_date_date;
      break;
    case 20:
      strId = R.string.xscreen_element_date_week;
      break;
    case 19:
      strId = R.string.xscreen_element_date_sunday;
      break;
    case 15:
      strId = R.string.xscreen_element_date_bundle;
      break;
    case 21:
      strId = R.string.xscreen_element_weather_temperature;
      break;
    case 22:
      strId = R.string.xscreen_element_weather_condition;
      break;
    case 23:
      strId = R.string.xscreen_element_weather_icon;
      break;
    case 24:
      strId = R.string.xscreen_element_weather_location;
      break;
    case 25:
      strId = R.string.xscreen_element_weather_windspeed;
      break;
    case 26:
      strId = R.string.xscreen_element_weather_windblows;
      break;
    case 27:
      strId = R.string.xscreen_element_weather_humidity;
      break;

    case 34:
      strId = R.string.xscreen_element_music_title;
      break;
    case 30:
      strId = R.string.xscreen_element_music_artist;
      break;
    case 35:
      strId = R.string.xscreen_element_music_album;
      break;
    case 31:
      strId = R.string.xscreen_element_music_album_photo;
      break;
    case 29:
      strId = R.string.xscreen_element_music_play_pause;
      break;
    case 32:
      strId = R.string.xscreen_element_music_previous;
      break;
    case 33:
      strId = R.string.xscreen_element_music_next;
    }

    // Unlisted types leave strId at 0 and fall back to the subclass's simple class name.
    return strId > 0 ? LauncherApplication.getInstance().getApplicationContext().getString(strId) : getClass().getSimpleName();
  }

  /**
   * Type number read by defaultTitle, copy, copyTo and the type 10000 checks.
   */
  public abstract int getType();

  /**
   * Builds the view for this element. When it returns null, attachView leaves the element without
   * a view.
   */
  protected abstract GLView createView(Context context);

   /**
    * Tags the view with this element so code holding only the view can find it, and applies the
    * combined visibility. It then stores the view and lets onViewAttached compute the anchor and
    * aspect.
    */
   public GLView attachView(Context context) {
    GLView view = createView(context);
    if (view != null) {
      view.setTag(this);
      view.setVisible(applyVisibility());
      this.view = view;
      onViewAttached(context);
    }
    return view;
  }

   /**
    * Removes the view from its parent, cast to GLViewGroup, but keeps the reference so releaseView
    * can still clean it up.
    */
   public void detachView(Context context) {
    GLView view = getView2();
    if (view != null)
    {
      ((GLViewGroup)view.getGLParent()).removeView(view);
    }
  }

   /**
    * After this, the geometry methods skip their layout, invalidate and parent-notification steps
    * until a new view is attached.
    */
   public void releaseView(Context context) {
    GLView view = getView2();
    if (view != null)
    {
      view.cleanup();
      this.view = null;
    }
  }

  /**
   * For example, a 200 by 100 box gives aspect 2.0. The -1 by -1 default size gives 1.0.
   */
  protected void onViewAttached(Context context) {
    alignToCenter();
    this.aspect = (this.width * 1.0F / this.height);
  }

   /**
    * Returns the attached view, or null before attachView and after releaseView.
    */
   public GLView getView2() {
    return this.view == null ? null : this.view;
  }

  /**
   * Lays the view out again after the element's geometry changed outside the edit calls.
   */
  public void refreshLayout() {
    GLView view = getView2();
    if (view != null) {
      view.requestLayout();
    }
  }

  /**
   * Position at beginMove; endMove compares it with the current position, and moveTo records it as
   * the undo value.
   */
  private int savedX = 0;
  private int savedY = 0;

  /**
   * Saves the position and opens a recording. endMove closes that recording, so the two calls must
   * be paired.
   */
  public void beginMove()
  {
    this.savedX = this.x;
    this.savedY = this.y;
    OperationHistory.getInstance().beginRecording();
  }

   /**
    * Records an operation only when the position actually changed; otherwise it just closes the
    * recording. Outside replay the -1 arguments are ignored.
    */
   public void endMove() {
    if ((this.savedX != this.x) || (this.savedY != this.y)) {
      moveTo(-1, -1);
    }
    OperationHistory.getInstance().endRecording();
  }

  /**
   * Outside replay it ignores its arguments and records the saved and current positions as the old
   * and new values of a two-int operation. During replay it applies the given position and
   * notifies the parent.
   */
  public void moveTo(int x, int y) {
    if (OperationHistory.getInstance().isReplaying()) {
      applyPosition(x, y);
      notifyParent();
    } else {
      Class[] args = { Integer.TYPE, Integer.TYPE };
      Integer[] oldArgs = { this.savedX, this.savedY };
      Integer[] newArgs = { this.x, this.y };
      OperationHistory.getInstance().addOperate(this, args, oldArgs, newArgs);
    }
  }

  /**
   * Recomputes the anchor from the new position, marks the element dirty, relays out the view and
   * informs an EventFilter parent (code 1) and the listener group. It leaves positionFixed
   * unchanged, so a fixed element still keeps its position out of saving.
   */
  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
    alignToCenter();
    this.dirty = true;
    GLView view = getView2();
    if (view != null) {
      view.requestLayout();
      if ((view.getGLParent() instanceof EventFilter))
        ((EventFilter)view.getGLParent()).accept(this, 1, 0, 0, this);
    }
    if (this.listener != null)
      this.listener.updateBounds();
  }

   /**
    * Does the same as setPosition, but also clears positionFixed so the new position counts in
    * isChanged and saveToConfig.
    */
   public void applyPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
    this.positionFixed = false;
    alignToCenter();
    this.dirty = true;
    GLView view = getView2();
    if (view != null) {
      view.requestLayout();
      if ((view.getGLParent() instanceof EventFilter))
        ((EventFilter)view.getGLParent()).accept(this, 1, 0, 0, this);
    }
    if (this.listener != null)
      this.listener.updateBounds();
  }

  private int savedRotation = 0;

  /**
   * Follows the same gesture pattern as beginMove, for rotation.
   */
  public void beginRotate() {
    this.savedRotation = this.rotation;
    OperationHistory.getInstance().beginRecording();
  }

   public void endRotate() {
    if (this.savedRotation != this.rotation) {
      rotateTo(-1);
    }
    OperationHistory.getInstance().endRecording();
  }

  /**
   * Uses the same replay-or-record split as moveTo, with a single int argument.
   */
  public void rotateTo(int r) {
    if (OperationHistory.getInstance().isReplaying()) {
      applyRotation(r);
      notifyParent();
    } else {
      Class[] args = { Integer.TYPE };
      Integer[] oldArgs = { this.savedRotation };
      Integer[] newArgs = { this.rotation };
      OperationHistory.getInstance().addOperate(this, args, oldArgs, newArgs);
    }
  }

   /**
    * Accepts inputs from -360 upward: -30 becomes 330, 370 becomes 10, and 360 stays 360. A
    * rotation needs only a redraw, so postInvalidate is used instead of a layout.
    */
   public void applyRotation(int r) {
    if (r < 0) {
      r += 360;
    } else if (r > 360) {
      r %= 360;
    }
    this.rotation = r;
    if (!this.dirty) {
      alignToCenter();
      this.dirty = true;
    }
    GLView view = getView2();
    if (view != null) {
      view.postInvalidate();
      if ((view.getGLParent() instanceof EventFilter))
        ((EventFilter)view.getGLParent()).accept(this, 1, 0, 0, this);
    }
    if (this.listener != null)
      this.listener.updateBounds();
  }

  /**
   * Returns the axis-aligned box of the element as turned, as left, top, right, bottom. Unrotated,
   * 10,20 with size 100 by 50 gives 10, 20, 110, 70.
   */
  public int[] getBounds() {
    if (this.rotation == 0) {
      this.boundsBuffer[0] = this.x;
      this.boundsBuffer[1] = this.y;
      this.boundsBuffer[2] = (this.x + this.width);
      this.boundsBuffer[3] = (this.y + this.height);
    }
    else {
      // The sign flip makes rotatePoint turn the corners by minus rotation, the same direction
      // getHandlePoint and setAlignment use. It is restored right after the four corners, so
      // rotation is unchanged afterwards.
      this.rotation = (-this.rotation);
      float[] temp = null;
      int[] p0 = null;
      int[] p1 = null;
      int[] p2 = null;
      int[] p3 = null;
      temp = rotatePoint(this.x, this.y);
      p0 = new int[] { (int)temp[0], (int)temp[1] };
      temp = rotatePoint(this.x + this.width, this.y);
      p1 = new int[] { (int)temp[0], (int)temp[1] };
      temp = rotatePoint(this.x + this.width, this.y + this.height);
      p2 = new int[] { (int)temp[0], (int)temp[1] };
      temp = rotatePoint(this.x, this.y + this.height);
      p3 = new int[] { (int)temp[0], (int)temp[1] };
      this.rotation = (-this.rotation);

      // Seeding with 0 here and 10000 for the minima clamps the result: maxima are never below 0
      // and minima never above 10000.
      int maxX = Math.max(
        Math.max(
        Math.max(
        Math.max(0, p0[0]), p1[0]), p2[0]), p3[0]);

      int maxY = Math.max(
        Math.max(
        Math.max(
        Math.max(0, p0[1]), p1[1]), p2[1]), p3[1]);

      int minX = Math.min(
        Math.min(
        Math.min(
        Math.min(10000, p0[0]), p1[0]), p2[0]), p3[0]);

      int minY = Math.min(
        Math.min(
        Math.min(
        Math.min(10000, p0[1]), p1[1]), p2[1]), p3[1]);

      this.boundsBuffer[0] = minX;
      this.boundsBuffer[1] = minY;
      this.boundsBuffer[2] = maxX;
      this.boundsBuffer[3] = maxY;
    }

    return this.boundsBuffer;
  }

   /**
    * Turns a point about the anchor by the current rotation into pointBuffer. getBounds copies
    * each result into ints at once because the next call overwrites it.
    */
   public float[] rotatePoint(float x, float y) {
    return rotatePointAround(x, y, this.centerX, this.centerY, this.rotation, this.pointBuffer);
  }

   /**
    * Works in y-up space by negating y. It composes translate-to-anchor, rotate and
    * translate-back, then applies the matrix to the origin, which gives the anchor plus the
    * rotated offset. A positive angle turns counterclockwise on screen: anchor 0,0, point 10,0 and
    * angle 90 give 0,-10. A zero angle returns the point without touching the shared matrix.
    */
   public float[] rotatePointAround(float px, float py, int cx, int cy, int r, float[] out)
  {
    if (out == null) {
      out = new float[2];
    }
    if (r == 0) {
      out[0] = px;
      out[1] = py;
    } else {
      Matrix.setIdentityM(this.matrix, 0);

      Matrix.translateM(this.matrix, 0, px, -py, 0.0F);

      Matrix.translateM(this.matrix, 0, cx - px, -(cy - py), 0.0F);

      Matrix.rotateM(this.matrix, 0, r, 0.0F, 0.0F, 1.0F);

      Matrix.translateM(this.matrix, 0, -(cx - px), cy - py, 0.0F);

      this.inVector[0] = 0.0F;
      this.inVector[1] = 0.0F;
      this.inVector[2] = 0.0F;
      this.inVector[3] = 1.0F;
      Matrix.multiplyMV(this.outVector, 0, this.matrix, 0, this.inVector, 0);
      out[0] = this.outVector[0];
      out[1] = (-this.outVector[1]);
    }
    return out;
  }

  private int savedWidth = 0;
  private int savedHeight = 0;

  /**
   * Also recaptures the aspect, so keepAspect resizes during this gesture keep the starting shape.
   */
  public void beginResize() {
    this.aspect = (this.width * 1.0F / this.height);
    this.savedWidth = this.width;
    this.savedHeight = this.height;
    OperationHistory.getInstance().beginRecording();
  }

   public void endResize() {
    if ((this.savedWidth != this.width) || (this.savedHeight != this.height)) {
      resizeTo(-1, -1);
    }
    OperationHistory.getInstance().endRecording();
  }

  /**
   * Uses the same replay-or-record split as moveTo, with width and height.
   */
  public void resizeTo(int width, int height) {
    if (OperationHistory.getInstance().isReplaying()) {
      applySize(width, height);
      notifyParent();
    } else {
      Class[] args = { Integer.TYPE, Integer.TYPE };
      Integer[] oldArgs = { this.savedWidth, this.savedHeight };
      Integer[] newArgs = { this.width, this.height };
      OperationHistory.getInstance().addOperate(this, args, oldArgs, newArgs);
    }
  }

   /**
    * Sizes above XScreenToolPanel.screenSize are refused: nothing changes, and a message is posted
    * after 100 ms. Otherwise the width and height are clamped to at least 1. With keepAspect, the
    * height follows the width: aspect 2.0 and width 300 give height 150.
    */
   public void applySize(int width, int height) {
    if ((width > XScreenToolPanel.screenSize) || (height > XScreenToolPanel.screenSize)) {
      MessageDispatcher.getInstance().sendMessageDelayed(-1, 7, 31, null, 100L, true);
    }
    else {
      if (!this.dirty) {
        alignToCenter();
        this.dirty = true;
      }
      this.positionFixed = false;
      this.width = width;
      if (this.width <= 0) this.width = 1;
      if (this.keepAspect)
        this.height = ((int)(this.width / this.aspect));
      else {
        this.height = height;
      }
      if (this.height <= 0) this.height = 1;
      // Rebuilds x and y from the fixed anchor so the anchored point stays put. With alignment 8,
      // anchor 150,150 and new width 200, x becomes 50. Alignment 0 needs no case because its
      // anchor is x,y; other cases change only the coordinates that depend on size.
      switch (this.alignment) {
      case 3:
        this.x = (this.centerX - this.width);
        this.y = (this.centerY - this.height / 2);
        break;
      case 2:
        this.x = (this.centerX - this.width);
        break;
      case 5:
        this.x = (this.centerX - this.width / 2);
        this.y = (this.centerY - this.height);
        break;
      case 1:
        this.x = (this.centerX - this.width / 2);
        break;
      case 4:
        this.x = (this.centerX - this.width);
        this.y = (this.centerY - this.height);
        break;
      case 8:
        this.x = (this.centerX - this.width / 2);
        this.y = (this.centerY - this.height / 2);
        break;
      case 6:
        this.y = (this.centerY - this.height);
        break;
      case 7:
        this.y = (this.centerY - this.height / 2);
      }

      GLView view = getView2();
      if (view != null) {
        view.requestLayout();
        if ((view.getGLParent() instanceof EventFilter))
          ((EventFilter)view.getGLParent()).accept(this, 1, 0, 0, this);
      }
      if (this.listener != null)
        this.listener.updateBounds(); 
    } 
  }

   public boolean isShown() {
    return this.shown;
  }

   /**
    * Stores the element's own flag and pushes the effective visibility to the view.
    */
   public void setShown(boolean shown) {
    this.shown = shown;
    applyVisibility();
  }

  /**
   * The element is visible only if its own flag is set and, when it has a listener group, the
   * group's isShown is true. A hidden group therefore hides this view even when shown is true. The
   * result is returned for attachView.
   */
  boolean applyVisibility() {
    boolean result = this.shown;
    if ((result) && (this.listener != null)) {
      result = this.listener.isShown();
    }
    GLView view = getView2();
    if (view != null) {
      view.setVisible(result);
    }
    return result;
  }

   public boolean isLocked() {
    return this.locked;
  }

  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }

   /**
    * Uses only the element's own flag, not the group's visibility.
    */
   public boolean isActive() {
    return this.shown & !this.locked;
  }

  /**
   * Records the change and closes the recording only when beginRecording reports true. For an
   * unrotated element only the anchor moves. For a rotated one, the box itself must shift so the
   * turned picture stays in place.
   */
  public void setAlignment(int alignment) {
    Class[] args = { Integer.TYPE };
    Integer[] oldArgs = { this.alignment };
    Integer[] newArgs = { alignment };

    boolean needRecord = OperationHistory.getInstance().beginRecording();
    if (needRecord) {
      OperationHistory.getInstance().addOperate(this, args, oldArgs, newArgs);
    }
    this.alignment = alignment;
    int oldCenterX;
    int oldCenterY;
    if (this.rotation == 0) {
      alignToCenter();

      GLView view = getView2();
      if ((view != null) && ((view.getGLParent() instanceof EventFilter)))
        ((EventFilter)view.getGLParent()).accept(this, 1, 0, 0, this);
    }
    else {
      // The new anchor is first computed on the unrotated box, then turned about the old anchor by
      // minus rotation, the same direction getBounds uses. alignToPosition rebuilds x and y from
      // that point, and applyPosition lays the element out. The element keeps its on-screen place
      // but pivots about the new anchor afterwards.
      oldCenterX = this.centerX;
      oldCenterY = this.centerY;
      alignToCenter();

      Matrix.setIdentityM(this.matrix, 0);

      Matrix.translateM(this.matrix, 0, this.centerX, -this.centerY, 0.0F);

      Matrix.translateM(this.matrix, 0, oldCenterX - this.centerX, -(oldCenterY - this.centerY), 0.0F);

      Matrix.rotateM(this.matrix, 0, -this.rotation, 0.0F, 0.0F, 1.0F);

      Matrix.translateM(this.matrix, 0, -(oldCenterX - this.centerX), oldCenterY - this.centerY, 0.0F);

      this.inVector[0] = 0.0F;
      this.inVector[1] = 0.0F;
      this.inVector[2] = 0.0F;
      this.inVector[3] = 1.0F;
      Matrix.multiplyMV(this.outVector, 0, this.matrix, 0, this.inVector, 0);
      this.centerX = ((int)this.outVector[0]);
      this.centerY = ((int)(-this.outVector[1]));

      alignToPosition();
      applyPosition(this.x, this.y);
    }

    if (needRecord) {
      OperationHistory.getInstance().endRecording();
    }
    // During replay the parent also gets code 2, as with every other replayed edit.
    if (OperationHistory.getInstance().isReplaying())
      notifyParent();
  }

  /**
   * Reverses alignToCenter by setting x and y from the anchor and size. Alignments 0 to 8 place
   * the anchor at top-left, top-middle, top-right, right-middle, bottom-right, bottom-middle,
   * bottom-left, left-middle and middle. Other values leave x and y unchanged.
   */
  void alignToPosition()
  {
    switch (this.alignment) {
    case 0:
      this.x = this.centerX;
      this.y = this.centerY;
      break;
    case 1:
      this.x = (this.centerX - this.width / 2);
      this.y = this.centerY;
      break;
    case 2:
      this.x = (this.centerX - this.width);
      this.y = this.centerY;
      break;
    case 3:
      this.x = (this.centerX - this.width);
      this.y = (this.centerY - this.height / 2);
      break;
    case 4:
      this.x = (this.centerX - this.width);
      this.y = (this.centerY - this.height);
      break;
    case 5:
      this.x = (this.centerX - this.width / 2);
      this.y = (this.centerY - this.height);
      break;
    case 6:
      this.x = this.centerX;
      this.y = (this.centerY - this.height);
      break;
    case 7:
      this.x = this.centerX;
      this.y = (this.centerY - this.height / 2);
      break;
    case 8:
      this.x = (this.centerX - this.width / 2);
      this.y = (this.centerY - this.height / 2);
    }
  }

  /**
   * Sets the anchor from the box using the same nine positions. Halves use integer division, so
   * width 101 puts a middle anchor 50 in from x. Other alignment values leave the anchor
   * unchanged.
   */
  void alignToCenter()
  {
    switch (this.alignment) {
    case 0:
      this.centerX = this.x;
      this.centerY = this.y;
      break;
    case 1:
      this.centerX = (this.x + this.width / 2);
      this.centerY = this.y;
      break;
    case 2:
      this.centerX = (this.x + this.width);
      this.centerY = this.y;
      break;
    case 3:
      this.centerX = (this.x + this.width);
      this.centerY = (this.y + this.height / 2);
      break;
    case 4:
      this.centerX = (this.x + this.width);
      this.centerY = (this.y + this.height);
      break;
    case 5:
      this.centerX = (this.x + this.width / 2);
      this.centerY = (this.y + this.height);
      break;
    case 6:
      this.centerX = this.x;
      this.centerY = (this.y + this.height);
      break;
    case 7:
      this.centerX = this.x;
      this.centerY = (this.y + this.height / 2);
      break;
    case 8:
      this.centerX = (this.x + this.width / 2);
      this.centerY = (this.y + this.height / 2);
    }
  }

   /**
    * Records the change like setAlignment and recaptures the aspect from the current size, so
    * turning it on locks in the present shape.
    */
   public void setKeepAspect(boolean flag) {
    Class[] args = { Boolean.TYPE };
    Boolean[] oldArgs = { Boolean.valueOf(this.keepAspect) };
    Boolean[] newArgs = { Boolean.valueOf(flag) };

    boolean needRecord = OperationHistory.getInstance().beginRecording();
    if (needRecord) {
      OperationHistory.getInstance().addOperate(this, args, oldArgs, newArgs);
    }
    this.keepAspect = flag;
    this.aspect = (this.width * 1.0F / this.height);

    GLView view = getView2();
    if ((view != null) && ((view.getGLParent() instanceof EventFilter))) {
      ((EventFilter)view.getGLParent()).accept(this, 1, 0, 0, this);
    }
    if (needRecord) {
      OperationHistory.getInstance().endRecording();
    }
    if (OperationHistory.getInstance().isReplaying())
      notifyParent();
  }

  public boolean supportsEdit()
  {
    return false;
  }

  public boolean needsRebuild(Context context)
  {
    return false;
  }

   /**
    * Reads the name from whichever info field sourceType selects; returns null when sourceType is
    * 0.
    */
   public String getSourceName() {
    String sourceName = null;
    if (1 == this.sourceType) {
      sourceName = this.appInfo.getTitle();
    } else if (2 == this.sourceType) {
      sourceName = this.fakeInfo.getName();
    } else if (3 == this.sourceType) {
      sourceName = this.shortcutInfo.getShortcutName();
    } else if (4 == this.sourceType) {
      sourceName = this.folderInfo.getFolderName();
    }
    return sourceName;
  }

   /**
    * Returns the info object that sourceType selects, or null when sourceType is 0.
    */
   public Object getSource() {
    ItemInfo info = null;
    if (1 == this.sourceType) {
      info = this.appInfo;
    } else if (2 == this.sourceType) {
      info = this.fakeInfo;
    } else if (3 == this.sourceType) {
      info = this.shortcutInfo;
    } else if (4 == this.sourceType) {
      info = this.folderInfo;
    }
    return info;
  }

   public Object getUserData() {
    return this.userData;
  }

   /**
    * Only resets sourceType. The info fields keep their objects, but getSource, getSourceName and
    * collectChanges stop reading them.
    */
   public void clearSource() {
    this.sourceType = 0;
  }

   /**
    * A null argument unlinks the element, and a non-null one makes it an app source; the three
    * setters below work the same way. The other info fields are left as they are.
    */
   public void setAppInfo(AppInfo app) {
    if (app == null)
      this.sourceType = 0;
    else
      this.sourceType = 1;
    this.appInfo = app;
  }

   public void setFakeInfo(FakeInfo fake) {
    if (fake == null)
      this.sourceType = 0;
    else
      this.sourceType = 2;
    this.fakeInfo = fake;
  }

   public void setShortcutInfo(ShortcutInfo shortcut) {
    if (shortcut == null)
      this.sourceType = 0;
    else
      this.sourceType = 3;
    this.shortcutInfo = shortcut;
  }

   public void setFolderInfo(FolderInfo folder) {
    if (folder == null)
      this.sourceType = 0;
    else
      this.sourceType = 4;
    this.folderInfo = folder;
  }

   public void setUserData(Object data) {
    this.userData = data;
  }

   /**
    * Brings the folder and shortcut managers in line with the current source, using background
    * tasks. A linked folder or shortcut is registered if it is missing. One whose id is still
    * stored in the attributes but is no longer the source is deleted. The folder step and the
    * shortcut step both run on each call.
    */
   public void syncResources() {
    if (4 == this.sourceType) {
      TaskRunner.execute(new Runnable()
      {
        public void run() {
          // The check runs on the task and reads folderInfo at that time.
          if (FolderManager.getInstance().getFolderById(XElement.this.folderInfo.getId()) == null)
            FolderManager.getInstance().addFolder(XElement.this.folderInfo);
        }
      });
    }
    else {
      // Scans the stored attributes rather than folderInfo, so a folder saved earlier is found
      // after the source changed. The last attribute 65 wins, and -1 is looked up when none
      // exists.
      List<XAttribute> attrs = ((ElementInfo)this.attrs.getItemInfo()).getElements();
      int folderId = -1;
      for (int i = 0; i < attrs.size(); i++) {
        XAttribute attr = attrs.get(i);
        if (attr.getAttrId() == 65) {
          folderId = parseInt(attr.getValue());
        }
      }
      final FolderInfo folder = FolderManager.getInstance().getFolderById(folderId);
      if (folder != null) {
         TaskRunner.execute(new Runnable()
        {
          public void run()
          {
            FolderManager.getInstance().deleteFolder(folder);
          }
        });
      }
    }
    // Uses the same pair of cases as the folder step, for shortcuts and attribute 64.
    if (3 == this.sourceType) {
      TaskRunner.execute(new Runnable()
      {
        public void run() {
          if (ShortcutManager.getInstance().getShortcutById(XElement.this.shortcutInfo.getId()) == null)
            ShortcutManager.getInstance().addShortcut(XElement.this.shortcutInfo);
        }
      });
    }
    else {
      List<XAttribute> attrs = ((ElementInfo)this.attrs.getItemInfo()).getElements();
      int shortcutId = -1;
      for (int i = 0; i < attrs.size(); i++) {
        XAttribute attr = attrs.get(i);
        if (attr.getAttrId() == 64) {
          shortcutId = parseInt(attr.getValue());
        }
      }
      final ShortcutInfo shortcut = ShortcutManager.getInstance().getShortcutById(shortcutId);
      if (shortcut != null) {
         TaskRunner.execute(new Runnable()
        {
          public void run()
          {
            ShortcutManager.getInstance().removeShortcut(shortcut);
          }
        });
      }
    }
  }

   public void onDetach()
  {
  }

   public void clearListener() {
    this.listener = null;
  }

   public TransitionState getTransition() {
    return this.transition;
  }

  private void initTransition()
  {
    this.transition = new TransitionState();
  }

  /**
   * Returns the middle of the box turned about the anchor by rotation. It takes the offset from
   * the anchor to the middle, its length and its asin angle, using 180 minus that angle when the
   * offset points left. It then adds rotation and converts back. For anchor top-left, a 100 by 100
   * box and rotation 90, 45 degrees becomes 135, giving roughly the anchor plus -50,50.
   */
  public int[] getHandlePoint() {
    int[] point = null;
    // With alignment 8 both offsets are 0. asin then gets NaN, Math.round of NaN is 0, and the
    // point collapses onto the anchor.
    int diffy = this.y + this.height / 2 - this.centerY;
    int diffx = this.x + this.width / 2 - this.centerX;
    if (diffx < 0) {
      double diff = Math.sqrt(diffy * diffy + diffx * diffx);
      double angle = (180 - Math.round((float)(Math.asin(diffy / diff) / 3.141592653589793D * 180.0D)) + this.rotation) * 3.141592653589793D / 180.0D;

      int x = (int)(Math.cos(angle) * diff) + this.centerX;
      int y = (int)(Math.sin(angle) * diff) + this.centerY;
      point = new int[] { x, y };
    }
    else {
      double diff = Math.sqrt(diffy * diffy + diffx * diffx);
      double angle = (Math.round((float)(Math.asin(diffy / diff) / 3.141592653589793D * 180.0D)) + this.rotation) * 3.141592653589793D / 180.0D;

      int x = (int)(Math.cos(angle) * diff) + this.centerX;
      int y = (int)(Math.sin(angle) * diff) + this.centerY;
      point = new int[] { x, y };
    }

    return point;
  }

  /**
   * Sends code 2 to an EventFilter parent. Each replayed edit ends with this after its apply step.
   */
  void notifyParent() {
    GLView view = getView2();
    if ((view != null) && ((view.getGLParent() instanceof EventFilter)))
      ((EventFilter)view.getGLParent()).accept(this, 2, 0, 0, this);
  }

  /**
   * Holds the transition targets. -10000 marks an unset position, size or rotation, alpha 255 and
   * interpolator type 0 are the defaults, and the has methods and animation builders test against
   * these values. Being an inner class, it compares its targets with the owning element's current
   * fields.
   */
  public class TransitionState
    implements Cloneable
  {
    public int x = -10000;
    public int y = -10000;
    public int width = -10000;
    public int height = -10000;
    public int rotation = -10000;
    public int alpha = 255;
    public int interpolatorType = 0;

    /**
     * Both animations are built lazily by their getters and rebuilt by refreshAnimations.
     */
    public Animation startAnimation;

    public Animation animation;

    public TransitionState()
    {
    }

    protected Object clone()
      throws CloneNotSupportedException
    {
      return copyState();
    }

    /**
     * Makes a shallow copy through Object.clone: the copy shares the animation objects and still
     * belongs to the same element. It returns null, after logging, if cloning fails.
     */
    protected TransitionState copyState() { TransitionState copy = null;
      try {
        copy = (TransitionState)super.clone();
      } catch (CloneNotSupportedException e) {
        Logger.error(getClass(), "clone", e.getMessage(), e);
        copy = null;
      }
      return copy;
    }

    /**
     * When the build condition fails the field stays null, so each later call tries again and may
     * return null.
     */
    public Animation getAnimation()
    {
      if (this.animation == null)
        initAnimation();
      return this.animation; }

    /**
     * Cancels and drops any existing animation before deciding whether to build a new one.
     */
    private void initAnimation() {
      if (this.animation != null) this.animation.cancel();
      this.animation = null;
      // 450 ms by default, or 800 ms for interpolator type 4.
      long duration = 450L;
      if (this.interpolatorType == 4) {
        duration = 800L;
      }
      // An animation is built only if at least one target is set and at least one target differs
      // from the element's current x, y, width, height or rotation, or alpha is not 255.
      if (((this.width != -10000) || (this.height != -10000) || (this.rotation != -10000) || (this.x != -10000) || (this.y != -10000) || (this.alpha != 255)) && ((this.width != XElement.this.width) || (this.height != XElement.this.height) || (this.rotation != XElement.this.rotation) || (this.x != XElement.this.x) || (this.y != XElement.this.y) || (this.alpha != 255)))
      {
        Interpolator interpolator = createInterpolator(this.interpolatorType);

        this.animation = new XElementTransitionAnimation();
        this.animation.setInterpolator(interpolator);
        this.animation.setDuration(duration);
      }
    }

    public Animation getStartAnimation() {
      if (this.startAnimation == null)
        initStartAnimation();
      return this.startAnimation; }

    /**
     * Uses the same condition as initAnimation. The result has zero length and fills after, so its
     * state applies at once and stays applied.
     */
    private void initStartAnimation() {
      this.startAnimation = null;
      if (((this.width != -10000) || (this.height != -10000) || (this.rotation != -10000) || (this.x != -10000) || (this.y != -10000) || (this.alpha != 255)) && ((this.width != XElement.this.width) || (this.height != XElement.this.height) || (this.rotation != XElement.this.rotation) || (this.x != XElement.this.x) || (this.y != XElement.this.y) || (this.alpha != 255)))
      {
        this.startAnimation = new XElementTransitionStartState();
        this.startAnimation.setDuration(0L);
        this.startAnimation.setFillAfter(true);
      }
    }

    /**
     * True when either coordinate target is set; hasBounds does the same for width and height.
     */
    public boolean hasPosition() {
      return (this.x != -10000) || (this.y != -10000);
    }

    public boolean hasBounds() {
      return (this.width != -10000) || (this.height != -10000);
    }

    /**
     * True when a rotation target is set.
     */
    public boolean hasScale() {
      return this.rotation != -10000;
    }

    public boolean hasAlpha() {
      return this.alpha != 255;
    }

    /**
     * Call after changing targets; otherwise the getters keep returning animations built from the
     * old values.
     */
    public void refreshAnimations() {
      initAnimation();
      initStartAnimation();
    }

    /**
     * Returns all targets to unset but leaves both animations as they were built.
     */
    public void reset() {
      this.x = -10000;
      this.y = -10000;
      this.width = -10000;
      this.height = -10000;
      this.rotation = -10000;
      this.alpha = 255;
      this.interpolatorType = 0;
    }

    /**
     * Types 1 to 4 come from InterpolatorFactory and 5 bounces. Any other value, including the
     * default 0, gives a linear interpolator.
     */
    private Interpolator createInterpolator(int type) {
      Interpolator interpolator = null;
      switch (type)
      {
      case 1:
        interpolator = InterpolatorFactory.getInterpolator(7, 1, null);
        break;
      case 2:
        interpolator = InterpolatorFactory.getInterpolator(7, 0, null);
        break;
      case 3:
        interpolator = InterpolatorFactory.getInterpolator(7, 2, null);
        break;
      case 4:
        interpolator = InterpolatorFactory.getInterpolator(8, 0, new float[] { 0.5F, 0.1F });
        break;
      case 5:
        interpolator = new BounceInterpolator();
        break;
      default:
        interpolator = new LinearInterpolator();
      }
      return interpolator;
    }
  }
}
