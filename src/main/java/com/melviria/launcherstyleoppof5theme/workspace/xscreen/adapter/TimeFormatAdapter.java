/*
 * Builds list rows for a set of format strings. Each row shows its string as text, or in
 * font-preview mode a sample text in a typeface chosen by position. Rows are cached per position
 * in viewCache instead of reusing convertView, so each position keeps its own view and loaded
 * typeface until clearCache runs. The selected row's icon is marked selected. setSelectedIndex,
 * setShowFontPreview and setPreviewResIds only store values, so the caller must refresh the list
 * before they show.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;

import java.util.HashMap;

public class TimeFormatAdapter extends BaseAdapter {
    
    private String[] formats = null;
    private Context context;

    /**
     * Defaults to 0, which marks the first row.
     */
    private int selectedIndex;
    private int[] previewResIds;
    private boolean showFontPreview = false;
    
    /**
     * Keyed by position, it holds each row for the adapter's lifetime unless clearCache empties
     * it.
     */
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    
    
    public TimeFormatAdapter(Context context, String[] formats) {
        this.context = context;
        this.formats = formats;
    }
    
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    public void setShowFontPreview(boolean show) {
        this.showFontPreview = show;
    }
    
    public void setPreviewResIds(int[] ids) {
        this.previewResIds = ids;
    }

    @Override
    public int getCount() {
        return formats != null ? formats.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return formats != null ? formats[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Ignores the convertView passed in. A row is reused only if this position built one
        // before, which keeps a cached typeface tied to its own position.
        View convertview = viewCache.get(position);
        TimeFormatHolder holder;
        if(convertview == null) {
            convertview = LayoutInflater.from(context).inflate(R.layout.xscreen_timeformat_item, null);
            holder = new TimeFormatHolder();
            holder.preview = (ImageView) convertview.findViewById(R.id.format_preview);
            holder.text = (TextView) convertview.findViewById(R.id.format_text);
            holder.icon = (ImageView) convertview.findViewById(R.id.format_icon);
            convertview.setTag(holder);
            viewCache.put(position, convertview);
        } else {
            holder = (TimeFormatHolder) convertview.getTag();
        }
        
        // The preview is only shown when an id exists for the position. Otherwise it keeps its
        // inflated visibility.
        if(previewResIds != null && position < previewResIds.length) {
            holder.preview.setBackgroundResource(previewResIds[position]);
            holder.preview.setVisibility(View.VISIBLE);
        }
        
        if (formats != null) {
            String formatStr = formats[position];
            if(showFontPreview) {
                // font
                Typeface tf = (Typeface) holder.text.getTag();
                if(tf == null) {
                    try {
                        switch (position) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                // Positions 0 to 3 map to the Typeface style constants NORMAL,
                                // BOLD, ITALIC and BOLD_ITALIC. For example, position 2 gives the
                                // default italic face.
                                tf = Typeface.defaultFromStyle(position);
                                break;
                            default:
                                // From position 4 on, the format string is taken as the asset path
                                // of a font file.
                                tf  = Typeface.createFromAsset(LauncherApplication.a().getApplicationContext().getAssets(), formatStr);
                                break;
                         }
                         holder.text.setTag(tf);
                     } catch (Exception e) {
                         // On failure the tag stays unset, so the next getView for this row tries
                         // the load again.
                         e.printStackTrace();
                     }
                }
                holder.text.setTypeface(tf);
                holder.text.setText(R.string.xscreen_font_example);
            } else {
                holder.text.setText(formatStr);
            }
            
            // Sets the selected state on both branches because cached rows keep their state
            // between calls.
            if (position == selectedIndex) {
                holder.icon.setSelected(true);
            } else {
                holder.icon.setSelected(false);
            }
        }
        return convertview;
    }
    
    /**
     * Forces every row to be inflated again, which drops the cached typefaces along with them.
     */
    public void clearCache() {
        if(viewCache != null) {
            viewCache.clear();
        }
    }
    
    private class TimeFormatHolder {
        ImageView preview;
        TextView text;
        ImageView icon;
    }

}
