/*
 * Backs a standard Android list or grid of weather icon choices, pairing each label with the
 * preview drawable at the same index of previewResources. Items exist only while labels is
 * non-null, and previewResources must be at least as long as labels.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;

public class WeatherIconAdapter extends BaseAdapter{
	private String[] labels;
	private int[] previewResources;
	private Context context;
	/**
	 * Starts at 0, so the first item shows as selected until setSelectedIndex is called.
	 */
	private int selectedIndex;
	
	public WeatherIconAdapter(Context context,String[] labels,int[] previewResources){
		this.context = context;
		this.labels = labels;
		this.previewResources = previewResources;
	}
	
	/**
	 * Only stores the index; the caller must trigger a refresh, such as notifyDataSetChanged,
	 * before visible rows change.
	 */
	public void setSelectedIndex(int i){
		selectedIndex = i;
	}

	@Override
	public int getCount() {
		return labels!=null?labels.length:0;
	}

	@Override
	public Object getItem(int position) {
		return labels!=null?labels[position]:null;
	}

	@Override
	public long getItemId(int position) {
		return labels!=null?position:0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.xscreen_weathericon_item, null);
			holder = new IconHolder();
			holder.label = (TextView)convertView.findViewById(R.id.text);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.preview = (ImageView)convertView.findViewById(R.id.preview);
			convertView.setTag(holder);
		}else{
			holder = (IconHolder)convertView.getTag();
		}
		if(labels != null){
			holder.label.setText(labels[position]);
			holder.preview.setBackgroundResource(previewResources[position]);
			// Set both ways, because a recycled row may keep the selected state from an earlier
			// position.
			if(position == selectedIndex){
				holder.icon.setSelected(true);
			}else{
				holder.icon.setSelected(false);
			}
		}
		return convertView;
	}

	private class IconHolder{
		TextView label;
		ImageView icon;
		ImageView preview;
	}
}
