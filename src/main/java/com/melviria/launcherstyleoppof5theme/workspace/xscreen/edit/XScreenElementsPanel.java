/*
 * Shows a panel listing the element types that can be added, grouped into eight expandable
 * categories, and tracks which ones the user has checked. Each group and child is a string
 * resource id held in two parallel arrays; the adapter reads labels and row layouts from them and
 * recomputes each checkbox from checkedChildIds whenever a row is bound. A child click toggles the
 * row's checkbox and mirrors the new state into that list. Showing the panel again clears the
 * selection and rebinds the rows, while slide animations and parent lifecycle callbacks ride on
 * the base panel's show and hide flow.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.animation.Animation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLBaseExpandableListAdapter;
import com.go.gl.widget.GLCheckBox;
import com.go.gl.widget.GLExpandableListAdapter;
import com.go.gl.widget.GLExpandableListView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;

import java.util.ArrayList;

public class XScreenElementsPanel extends XScreenPanel {

    /**
     * String resource ids of the checked children, each held at most once; every child name is a
     * distinct resource, so an id identifies a child across all groups and no group position is
     * stored.
     */
    private ArrayList<Integer> checkedChildIds = new ArrayList<Integer>();

    private GLExpandableListView listView;
    private GLLayoutInflater inflater;

    public XScreenElementsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created once inflation is done; getGroupView and getChildView below inflate every row
        // through it.
        inflater = GLLayoutInflater.from(mContext);
        final int[] groupNames =  new int[] {
            R.string.xscreen_group_normal,
            R.string.xscreen_group_shape,
                R.string.xscreen_group_battery,
                R.string.xscreen_group_analogclock,
                R.string.xscreen_group_digitalclock,
                R.string.xscreen_group_date,
            R.string.xscreen_group_weather,
            R.string.xscreen_group_music };
        // Row i holds the children of groupNames[i], so both arrays must keep the same length and
        // order; for example childNames[1][2] is the polygon entry under the shape group.
        final int[][] childNames = new int[][] {
            new int[] {R.string.xscreen_element_Image, R.string.xscreen_element_text},
            new int[] {R.string.xscreen_element_shape_square, R.string.xscreen_element_shape_circle, R.string.xscreen_element_shape_polygon},
            new int[] {R.string.xscreen_element_battery_square, R.string.xscreen_element_battery_circle, R.string.xscreen_element_battery_digit},
            new int[] {R.string.xscreen_element_pointer_clock,R.string.xscreen_element_circular_clock},
            new int[] {R.string.xscreen_element_time_bundel,R.string.xscreen_element_time_hour,R.string.xscreen_element_time_minute,R.string.xscreen_element_time_ampm,R.string.xscreen_element_time_divider},
            new int[] {R.string.xscreen_element_date_bundle,R.string.xscreen_element_date_year,R.string.xscreen_element_date_month,R.string.xscreen_element_date_date,R.string.xscreen_element_date_sunday,R.string.xscreen_element_date_week},
            new int[] {R.string.xscreen_element_weather_temperature,R.string.xscreen_element_weather_condition,R.string.xscreen_element_weather_icon,R.string.xscreen_element_weather_location,R.string.xscreen_element_weather_windspeed,R.string.xscreen_element_weather_windblows,R.string.xscreen_element_weather_humidity},
            new int[] {R.string.xscreen_element_music_album_photo,R.string.xscreen_element_music_play_pause,R.string.xscreen_element_music_previous,R.string.xscreen_element_music_next,R.string.xscreen_element_music_artist,R.string.xscreen_element_music_title,R.string.xscreen_element_music_album}

        };

        final GLExpandableListAdapter adapter = new GLBaseExpandableListAdapter() {

            @Override
            public Object getGroup(int groupPosition) {
                return groupNames[groupPosition];
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public int getGroupCount() {
                return groupNames.length;
            }

            @Override
            public int getGroupType(int groupPosition) {
                // Only the first group, the plain elements, uses its own view type; the other
                // seven share the layout with a divider, title and open/closed indicator.
                return groupPosition == 0? 0 : 1;
            }

            @Override
            public GLView getGroupView(int groupPosition,
                    boolean isExpanded, GLView convertView, GLViewGroup parent) {
                int type = getGroupType(groupPosition);
                if (type == 0) {
                    if (convertView == null) {
                        // Nothing is bound for type 0; the row is returned exactly as inflated,
                        // with no title or indicator set.
                        convertView = inflater.inflate(R.layout.xscreen_editpanel_group_itemview_none, null);
                    }
                } else {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.xscreen_editpanel_group_itemview_hasdivider, null);
                    }

                    int groupName = (Integer) getGroup(groupPosition);
                    final GLTextView nameView = (GLTextView) convertView.findViewById(R.id.xscreen_title);
                    nameView.setText(groupName);

                    final GLImageView indicatorView = (GLImageView) convertView.findViewById(R.id.xscreen_indicator);
                    // The indicator is set on every bind because a recycled view may come from a
                    // group in the other expanded state.
                    if (isExpanded) {
                        indicatorView.setImageResource(R.drawable.xscreen_addpanel_group_open);
                    } else {
                        indicatorView.setImageResource(R.drawable.xscreen_addpanel_group_closed);
                    }
                }
                return convertView;
            }

            @Override
            public int getGroupTypeCount() {
                // Must match the two values getGroupType returns, so a recycled row is only reused
                // for a group with the same layout.
                return 2;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return childNames[groupPosition][childPosition];
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // Positions repeat across groups, since child 0 exists in every group, which is
                // why hasStableIds reports false.
                return childPosition;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return childNames[groupPosition].length;
            }

            @Override
            public GLView getChildView(int groupPosition,
                    int childPosition, boolean isLastChild,
                    GLView convertView, GLViewGroup parent) {
                // The checkbox drawable is set only when the row is first inflated; recycled rows
                // keep it.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.xscreen_editpanel_child_itemview, null);
                    final GLCheckBox checkBox = (GLCheckBox) convertView.findViewById(R.id.xscreen_checkbox);
                    checkBox.setButtonDrawable(R.drawable.xscreen_checkbox_selector);
                }
                int childName = (Integer) getChild(groupPosition, childPosition);
                final GLCheckBox checkBox = (GLCheckBox) convertView.findViewById(R.id.xscreen_checkbox);
                // Checked state comes from checkedChildIds, not from the recycled view, so a
                // reused row never shows another child's state.
                checkBox.setChecked(-1 != checkedChildIds.indexOf(childName));
                final GLTextView nameView = (GLTextView) convertView.findViewById(R.id.xscreen_title);
                nameView.setText(childName);
                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition,
                    int childPosition) {
                return true;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

        };

        // Every group is expanded right after the adapter is set, so all eight categories start
        // open.
        listView = (GLExpandableListView) findViewById(R.id.xscreen_addpanel_content);
        listView.setAdapter(adapter);
        for (int i = 0, N = adapter.getGroupCount(); i < N; ++i) {
            listView.expandGroup(i);
        }
        listView.setOnChildClickListener(new GLExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(GLExpandableListView parent,
                    GLView v, int groupPosition, int childPosition, long id) {
                // The box is toggled first and the list is then synced to its new state: checked
                // adds the id if it is absent, unchecked removes it.
                final GLCheckBox checkBox = (GLCheckBox) v.findViewById(R.id.xscreen_checkbox);
                checkBox.toggle();
                int childName = (Integer) adapter.getChild(groupPosition, childPosition);
                if (checkBox.isChecked()) {
                    if (-1 == checkedChildIds.indexOf(childName)) {
                        checkedChildIds.add(childName);
                    }
                } else {
                    // The Integer cast selects remove(Object), removing the id by value; a plain
                    // int would be taken as an index.
                    checkedChildIds.remove((Integer) childName);
                }
                onSelectionChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });
        onSelectionChanged();
    }

    private void onSelectionChanged() {
    }

    @Override
    protected Animation createEnterAnimation() {
        // Slides in from one panel width to the left; the width is read when the animation is
        // created, so a panel not yet laid out (width 0) does not move.
        return new TranslateAnimation(-getWidth(), 0, 0, 0);
    }

    @Override
    protected Animation createExitAnimation() {
        return new TranslateAnimation(0, -getWidth(), 0, 0);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The parent hears about the panel only if it implements GLViewLifecycle; onHide sends the
        // matching onDetached.
        if (getGLParent() instanceof GLViewLifecycle) {
            ((GLViewLifecycle)getGLParent()).onAttached(this);
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        if (getGLParent() instanceof GLViewLifecycle) {
            ((GLViewLifecycle)getGLParent()).onDetached(this);
        }
    }

    @Override
    public void setShown(boolean shown) {
        super.setShown(shown);
        if (shown) {
            // Each showing starts with nothing checked; listView is null until onFinishInflate has
            // run, and notifyDataSetChanged rebinds the rows so their checkboxes clear.
            checkedChildIds.clear();
            if (listView != null) {
                ((GLBaseExpandableListAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
            }
            onSelectionChanged();
        }
    }
}
