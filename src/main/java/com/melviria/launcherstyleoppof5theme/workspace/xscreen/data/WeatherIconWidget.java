/*
 * Places a weather icon on an editable screen: it picks a drawable from a table of eight icon sets
 * by colorIndex and by the status of one weather theme, and shows it in a ShapeImageView. Its
 * state (style, iconIndex, colorIndex) is loaded from attribute ids 37, 40 and 43 of a stored
 * item, copied to clones by copyTo and reported back through collectChanges. Once the view is
 * attached it draws from the current themes and registers with WeatherManager, so onWeatherChanged
 * redraws until detachView unregisters. setIconIndex and setColorIndex log each change to
 * OperationHistory and redraw only when the value differs.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.WeatherManager;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.ThemeItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ImageHolder;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ShapeImageView;

import java.util.List;

public class WeatherIconWidget extends XScreenImageElement implements WeatherManager.WeatherListener {
    public int style;
    public int iconIndex;
    public int colorIndex;

    /**
     * Builds a widget that is not backed by a stored item: no image source, iconIndex 7,
     * colorIndex 0 and the given style. The three fields are set twice, and the later assignments
     * are the ones that stay.
     */
    public WeatherIconWidget(int style2) {
        this.style = 0;
        this.iconIndex = 7;
        this.colorIndex = 0;
        // The table has eight rows of eight drawable ids. updateIcon falls back to row 0 when
        // colorIndex is 8 or more. It falls back to column 0 when there are no themes or the
        // status type is 8 or more.
        this.iconResources = new int[][]{new int[]{R.drawable.weather_icon_type_a_dark_unknown, R.drawable.weather_icon_type_a_dark_sunny, R.drawable.weather_icon_type_a_dark_cloudddy, R.drawable.weather_icon_type_a_dark_overcast, R.drawable.weather_icon_type_a_dark_snow, R.drawable.weather_icon_type_a_dark_fog, R.drawable.weather_icon_type_a_dark_rainy, R.drawable.weather_icon_type_a_dark_thunderstrom}, new int[]{R.drawable.weather_icon_type_a_light_unknown, R.drawable.weather_icon_type_a_light_sunny, R.drawable.weather_icon_type_a_light_cloudddy, R.drawable.weather_icon_type_a_light_overcast, R.drawable.weather_icon_type_a_light_snow, R.drawable.weather_icon_type_a_light_fog, R.drawable.weather_icon_type_a_light_rainy, R.drawable.weather_icon_type_a_light_thunderstrom}, new int[]{R.drawable.weather_icon_type_b_dark_unknown, R.drawable.weather_icon_type_b_dark_sunny, R.drawable.weather_icon_type_b_dark_cloudddy, R.drawable.weather_icon_type_b_dark_overcast, R.drawable.weather_icon_type_b_dark_snow, R.drawable.weather_icon_type_b_dark_fog, R.drawable.weather_icon_type_b_dark_rainy, R.drawable.weather_icon_type_b_dark_thunderstrom}, new int[]{R.drawable.weather_icon_type_b_light_unknown, R.drawable.weather_icon_type_b_light_sunny, R.drawable.weather_icon_type_b_light_cloudddy, R.drawable.weather_icon_type_b_light_overcast, R.drawable.weather_icon_type_b_light_snow, R.drawable.weather_icon_type_b_light_fog, R.drawable.weather_icon_type_b_light_rainy, R.drawable.weather_icon_type_b_light_thunderstrom}, new int[]{R.drawable.weather_icon_type_c_unknown, R.drawable.weather_icon_type_c_sunny, R.drawable.weather_icon_type_c_cloudddy, R.drawable.weather_icon_type_c_overcast, R.drawable.weather_icon_type_c_snow, R.drawable.weather_icon_type_c_fog, R.drawable.weather_icon_type_c_rainy, R.drawable.weather_icon_type_c_thunderstrom}, new int[]{R.drawable.weather_icon_type_d_dark_unknown, R.drawable.weather_icon_type_d_dark_sunny, R.drawable.weather_icon_type_d_dark_cloudddy, R.drawable.weather_icon_type_d_dark_overcast, R.drawable.weather_icon_type_d_dark_snow, R.drawable.weather_icon_type_d_dark_fog, R.drawable.weather_icon_type_d_dark_rainy, R.drawable.weather_icon_type_d_dark_thunderstrom}, new int[]{R.drawable.weather_icon_type_d_light_unknown, R.drawable.weather_icon_type_d_light_sunny, R.drawable.weather_icon_type_d_light_cloudddy, R.drawable.weather_icon_type_d_light_overcast, R.drawable.weather_icon_type_d_light_snow, R.drawable.weather_icon_type_d_light_fog, R.drawable.weather_icon_type_d_light_rainy, R.drawable.weather_icon_type_d_light_thunderstrom}, new int[]{R.drawable.weather_icon_type_e_dark_unknown, R.drawable.weather_icon_type_e_dark_sunny, R.drawable.weather_icon_type_e_dark_cloudddy, R.drawable.weather_icon_type_e_dark_overcast, R.drawable.weather_icon_type_e_dark_snow, R.drawable.weather_icon_type_e_dark_fog, R.drawable.weather_icon_type_e_dark_rainy, R.drawable.weather_icon_type_e_dark_thunderstrom}};
        // Width and height both come from DensityUtils.dpToPx(50.0f), giving a square default
        // size.
        this.width = DensityUtils.dpToPx(50.0f);
        this.height = DensityUtils.dpToPx(50.0f);
        this.sourceType2 = 0;
        this.sourcePath = null;
        this.style = style2;
        this.iconIndex = 7;
        this.colorIndex = 0;
    }

    // Rows are the icon sets selected by colorIndex, columns the weather conditions.
    private final int[][] iconResources;

    public WeatherIconWidget(int style2, XScreenItem item) {
        super(item);
        this.style = 0;
        this.iconIndex = 7;
        this.colorIndex = 0;
        this.iconResources = new int[][]{new int[]{R.drawable.weather_icon_type_a_dark_unknown, R.drawable.weather_icon_type_a_dark_sunny, R.drawable.weather_icon_type_a_dark_cloudddy, R.drawable.weather_icon_type_a_dark_overcast, R.drawable.weather_icon_type_a_dark_snow, R.drawable.weather_icon_type_a_dark_fog, R.drawable.weather_icon_type_a_dark_rainy, R.drawable.weather_icon_type_a_dark_thunderstrom}, new int[]{R.drawable.weather_icon_type_a_light_unknown, R.drawable.weather_icon_type_a_light_sunny, R.drawable.weather_icon_type_a_light_cloudddy, R.drawable.weather_icon_type_a_light_overcast, R.drawable.weather_icon_type_a_light_snow, R.drawable.weather_icon_type_a_light_fog, R.drawable.weather_icon_type_a_light_rainy, R.drawable.weather_icon_type_a_light_thunderstrom}, new int[]{R.drawable.weather_icon_type_b_dark_unknown, R.drawable.weather_icon_type_b_dark_sunny, R.drawable.weather_icon_type_b_dark_cloudddy, R.drawable.weather_icon_type_b_dark_overcast, R.drawable.weather_icon_type_b_dark_snow, R.drawable.weather_icon_type_b_dark_fog, R.drawable.weather_icon_type_b_dark_rainy, R.drawable.weather_icon_type_b_dark_thunderstrom}, new int[]{R.drawable.weather_icon_type_b_light_unknown, R.drawable.weather_icon_type_b_light_sunny, R.drawable.weather_icon_type_b_light_cloudddy, R.drawable.weather_icon_type_b_light_overcast, R.drawable.weather_icon_type_b_light_snow, R.drawable.weather_icon_type_b_light_fog, R.drawable.weather_icon_type_b_light_rainy, R.drawable.weather_icon_type_b_light_thunderstrom}, new int[]{R.drawable.weather_icon_type_c_unknown, R.drawable.weather_icon_type_c_sunny, R.drawable.weather_icon_type_c_cloudddy, R.drawable.weather_icon_type_c_overcast, R.drawable.weather_icon_type_c_snow, R.drawable.weather_icon_type_c_fog, R.drawable.weather_icon_type_c_rainy, R.drawable.weather_icon_type_c_thunderstrom}, new int[]{R.drawable.weather_icon_type_d_dark_unknown, R.drawable.weather_icon_type_d_dark_sunny, R.drawable.weather_icon_type_d_dark_cloudddy, R.drawable.weather_icon_type_d_dark_overcast, R.drawable.weather_icon_type_d_dark_snow, R.drawable.weather_icon_type_d_dark_fog, R.drawable.weather_icon_type_d_dark_rainy, R.drawable.weather_icon_type_d_dark_thunderstrom}, new int[]{R.drawable.weather_icon_type_d_light_unknown, R.drawable.weather_icon_type_d_light_sunny, R.drawable.weather_icon_type_d_light_cloudddy, R.drawable.weather_icon_type_d_light_overcast, R.drawable.weather_icon_type_d_light_snow, R.drawable.weather_icon_type_d_light_fog, R.drawable.weather_icon_type_d_light_rainy, R.drawable.weather_icon_type_d_light_thunderstrom}, new int[]{R.drawable.weather_icon_type_e_dark_unknown, R.drawable.weather_icon_type_e_dark_sunny, R.drawable.weather_icon_type_e_dark_cloudddy, R.drawable.weather_icon_type_e_dark_overcast, R.drawable.weather_icon_type_e_dark_snow, R.drawable.weather_icon_type_e_dark_fog, R.drawable.weather_icon_type_e_dark_rainy, R.drawable.weather_icon_type_e_dark_thunderstrom}};
        // The image source is reset only when findValue(11) returns null, so a source the item
        // already provides for attribute 11 is kept.
        if (findValue(11) == null) {
            this.sourceType2 = 0;
        }
        if (findValue(11) == null) {
            this.sourcePath = null;
        }
        // Defaults go in first and the item's attributes then override them. An item lacking ids
        // 37, 40 or 43 keeps the given style, iconIndex 7 or colorIndex 0 respectively.
        this.style = style2;
        this.iconIndex = 7;
        this.colorIndex = 0;
        ElementInfo ele = (ElementInfo) item.getItemInfo();
        List<XAttribute> attrs = ele.getElements();
        // If an id appears twice, the later entry overwrites the earlier one. Ids other than 37,
        // 40 and 43 are ignored here.
        for (int i = 0; i < attrs.size(); i++) {
            XAttribute attr = (XAttribute) attrs.get(i);
            switch (attr.getAttrId()) {
                case 37:
                    this.style = parseInt(attr.getValue());
                    break;
                case 40:
                    this.iconIndex = parseInt(attr.getValue());
                    break;
                case 43:
                    this.colorIndex = parseInt(attr.getValue());
                    break;
            }
        }
    }

    @Override
    protected void copyTo(XElement element) {
        // The base element state is copied before the three widget fields.
        super.copyTo(element);
        // element must be a WeatherIconWidget, otherwise this cast throws ClassCastException.
        WeatherIconWidget widget = (WeatherIconWidget) element;
        widget.style = this.style;
        widget.iconIndex = this.iconIndex;
        widget.colorIndex = this.colorIndex;
    }

    /**
     * The reported type is this instance's style, so it follows whatever style was loaded, copied
     * or passed to the constructor.
     */
    @Override
    public int getType() {
        return this.style;
    }

    @Override
    public void collectChanges(List<XAttribute> addAttr, List<XAttribute> removeAttr, List<XAttribute> updateAttr) {
        super.collectChanges(addAttr, removeAttr, updateAttr);
        // Each field is reported with a reference value (23, 7, 0) and the same attribute id the
        // item constructor reads back (37, 40, 43). This keeps saved values reloading into the
        // same fields.
        addIntChange(this.style, 23, 37, addAttr, removeAttr, updateAttr);
        addIntChange(this.iconIndex, 7, 40, addAttr, removeAttr, updateAttr);
        addIntChange(this.colorIndex, 0, 43, addAttr, removeAttr, updateAttr);
    }

    @Override
    public void detachView(Context context) {
        // Unregistering before the base detach means later weather changes no longer call
        // updateIcon on this widget.
        WeatherManager.getInstance().removeListener(this);
        super.detachView(context);
    }

    @Override
    protected void onViewAttached(Context context) {
        super.onViewAttached(context);
        // The base attach runs first so getView2 can supply the view. The icon is drawn at once
        // from the current themes, and only then does the listener take over later updates.
        updateIcon(WeatherManager.getInstance().getThemes());
        WeatherManager.getInstance().addListener(this);
    }

    @Override
    public void onWeatherChanged() {
        // The callback carries no data, so the redraw always reads the manager's current themes.
        updateIcon(WeatherManager.getInstance().getThemes());
    }

    /**
     * Puts one icon from iconResources into the attached ShapeImageView. Nothing happens when
     * getView2 or its inner view is null.
     */
    public void updateIcon(ThemeItem[] themes) {
        // A colorIndex of 8 or more is reset to 0, and the reset stays in the field after this
        // call.
        if (this.colorIndex >= this.iconResources.length) {
            this.colorIndex = 0;
        }
        // With null or empty themes, column 0 of the current row is shown, whatever the style.
        if (themes == null || themes.length <= 0) {
            GLViewWrapper wrapper = (GLViewWrapper) getView2();
            if (wrapper != null) {
                ShapeImageView imageView = (ShapeImageView) wrapper.getView();
                if (imageView != null) {
                    Drawable drawable = LauncherApplication.getInstance().getApplicationContext().getResources().getDrawable(this.iconResources[this.colorIndex][0]);
                    ImageHolder holder = new ImageHolder(drawable, this.iconResources[this.colorIndex][0]);
                    imageView.setImage(holder);
                }
            }
        } else {
            // iconIndex selects which theme supplies the status, so it must be below
            // themes.length. The default 7 needs at least eight themes.
            ThemeItem theme = themes[this.iconIndex];
            // Only style 23 changes the image here; for any other style the icon is left as it
            // was.
            switch (this.style) {
                case 23:
                    // The theme's status type picks the column. For example, colorIndex 2 with
                    // status 4 shows iconResources[2][4], while a status of 9 falls back to column
                    // 0.
                    int iconIndex2 = theme.getStatusType();
                    if (iconIndex2 >= this.iconResources[0].length) {
                        iconIndex2 = 0;
                    }
                    GLViewWrapper wrapper2 = (GLViewWrapper) getView2();
                    if (wrapper2 != null) {
                        ShapeImageView shapeImageView = (ShapeImageView) wrapper2.getView();
                        if (shapeImageView != null) {
                            Drawable drawable2 = LauncherApplication.getInstance().getApplicationContext().getResources().getDrawable(this.iconResources[this.colorIndex][iconIndex2]);
                            ImageHolder holder2 = new ImageHolder(drawable2, this.iconResources[this.colorIndex][iconIndex2]);
                            shapeImageView.setImage(holder2);
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Changes which theme entry the icon follows, as a step recorded in OperationHistory.
     */
    public void setIconIndex(int idx) {
        Class[] clsArr = {Integer.TYPE};
        // The old and new values are boxed before the field changes, so the history holds the
        // value from before this call.
        Integer[] numArr = {Integer.valueOf(this.iconIndex)};
        Integer[] numArr2 = {Integer.valueOf(idx)};
        // beginRecording reports whether this call opened a recording. Only in that case is the
        // operation added and endRecording called, which keeps begin and end paired.
        boolean bRecording = OperationHistory.getInstance().beginRecording();
        if (bRecording) {
            OperationHistory.getInstance().addOperate(this, clsArr, numArr, numArr2);
        }
        int iconIndex2 = this.iconIndex;
        // A request for 1 is stored as 7: setIconIndex(1) leaves iconIndex 7, and setIconIndex(3)
        // leaves 3. The history keeps idx as passed, so replaying 1 maps to 7 again.
        if (idx == 1) {
            this.iconIndex = 7;
        } else {
            this.iconIndex = idx;
        }
        // The redraw happens only when the stored value actually changed. For example,
        // setIconIndex(1) on a widget already at 7 draws nothing.
        if (iconIndex2 != this.iconIndex) {
            updateIcon(WeatherManager.getInstance().getThemes());
        }
        if (bRecording) {
            OperationHistory.getInstance().endRecording();
        }
        // notifyParent is called only while the history is replaying, not on ordinary edits.
        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    /**
     * Follows the same recording and redraw pattern as setIconIndex but maps no values. An idx of
     * 8 or more is stored as given and is reset to 0 only when updateIcon runs, which this call
     * triggers only if the value changed.
     */
    public void setColorIndex(int idx) {
        Class[] clsArr = {Integer.TYPE};
        Integer[] numArr = {Integer.valueOf(this.colorIndex)};
        Integer[] numArr2 = {Integer.valueOf(idx)};
        boolean bRecording = OperationHistory.getInstance().beginRecording();
        if (bRecording) {
            OperationHistory.getInstance().addOperate(this, clsArr, numArr, numArr2);
        }
        int colorIndex2 = this.colorIndex;
        this.colorIndex = idx;
        if (colorIndex2 != this.colorIndex) {
            updateIcon(WeatherManager.getInstance().getThemes());
        }
        if (bRecording) {
            OperationHistory.getInstance().endRecording();
        }
        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    /**
     * Requires an attached view: getView2 must return a GLViewWrapper around a ShapeImageView,
     * otherwise the casts or the call throw. Overlays animationColor on the icon.
     */
    @Override
    public void initTransition() {
        ((ShapeImageView) ((GLViewWrapper) getView2()).getView()).setOverlayColor(this.animationColor);
    }

    /**
     * Has the same attached-view precondition as initTransition, and removes the icon's overlay.
     */
    @Override
    public void clearSelectedState() {
        ((ShapeImageView) ((GLViewWrapper) getView2()).getView()).clearOverlay();
    }
}
