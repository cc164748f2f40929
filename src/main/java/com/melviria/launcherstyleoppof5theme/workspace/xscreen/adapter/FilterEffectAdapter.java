/*
 * Supplies GL list rows, one per image resource. Each row shows an image, its paired text and an
 * indicator coloured by whether that row is selected. setSelectedIndex and setIndicatorVisibility
 * refresh the list, while setColors only stores colours for the next refresh.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter;

import android.content.Context;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLBaseAdapter;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;

public class FilterEffectAdapter extends GLBaseAdapter {
    
    private Context context;
    private int[] imageResIds;
    /**
     * Read at the same positions as imageResIds, so it must be at least as long.
     */
    private int[] textResIds;

    /**
     * Starts at 0, so the first row shows the selected colour until another index is set.
     */
    private int selectedIndex;
    
    /**
     * Both colours are 0 until setColors is called.
     */
    private int normalColor;
    private int selectedColor;
    
    /**
     * A value of -1 leaves the indicator's visibility as inflated. Any other value is passed to
     * setVisibility on every row.
     */
    private int indicatorVisibility = -1;
    private int overlayVisibility = -1;
    
    public FilterEffectAdapter(Context context, int[] imageResIds, int[] textResIds) {
        this.context = context;
        this.imageResIds = imageResIds;
        this.textResIds = textResIds;
        
    }
    
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setColors(int normal, int selected) {
        this.normalColor = normal;
        this.selectedColor = selected;
    }
    
    public void setIndicatorVisibility(int visibility) {
        this.indicatorVisibility = visibility;
        notifyDataSetChanged();
    }
    
    @Override
    public GLView getView(final int position, GLView convertView, GLViewGroup parent) {
        FilterHolder holder;
        if(convertView == null) {
            convertView = GLLayoutInflater.from(context).inflate(R.layout.xscreen_filtereffect_item, null);
            holder = new FilterHolder();
    		holder.text = (GLTextView)convertView.findViewById(R.id.text);
    		holder.image = (GLImageView)convertView.findViewById(R.id.image);
    		holder.blank = (GLImageView)convertView.findViewById(R.id.blank);
    		holder.indicator = (GLImageView)convertView.findViewById(R.id.indicator);
            convertView.setTag(holder);
        } else {
            holder = (FilterHolder) convertView.getTag();
        }
        
        if(imageResIds != null && position < imageResIds.length) {
            holder.text.setText(textResIds[position]);
            holder.image.setBackgroundResource(imageResIds[position]);
        }
        
        // Sets the colour on both branches because rows are reused, so a row that was selected
        // before must be reset to the normal colour.
        if (selectedIndex == position) {
            holder.indicator.setBackgroundColor(selectedColor);
        } else {
        	holder.indicator.setBackgroundColor(normalColor);
        }
        if(indicatorVisibility != -1) {
        	holder.indicator.setVisibility(indicatorVisibility);
        }

        // The blank view is hidden only on the last row; with 5 images, row 4 hides it. It is set
        // on both branches so reused rows show it again.
        if(position == imageResIds.length - 1) {
        	holder.blank.setVisibility(GLView.INVISIBLE);
        } else {
        	holder.blank.setVisibility(GLView.VISIBLE);
        }
        
        return convertView;
    }
    
    private class FilterHolder {
        GLTextView text;
        GLImageView image;
        GLImageView blank;
        GLImageView indicator;
    }

}
