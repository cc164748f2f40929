/*
 * Feeds a GL grid or list with preview tiles for one row of resourceSets, chosen once by
 * styleIndex at construction. getView decodes each drawable as a sampled bitmap of about 100 by
 * 100 and labels it from string resources according to which row is in use. It also marks the tile
 * at selectedIndex as selected. setMargin must be called before tiles are inflated, because the
 * margin is applied only to newly inflated tiles; setSelectedIndex may be called at any time and
 * refreshes the views through notifyDataSetChanged.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLRelativeLayout;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLBaseAdapter;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;

public class PointerClockAdapter extends GLBaseAdapter{
	private Context context;
	private int styleIndex;
	/**
	 * Horizontal margin in pixels for the image; -1 means keep the margins from the layout.
	 */
	private int margin;
	/**
	 * Position shown as selected; the starting value -1 matches no position, so nothing is
	 * selected.
	 */
	private int selectedIndex;
	
	/**
	 * Rows are indexed by styleIndex and each row's length is the item count: rows 0 to 7 hold 10
	 * entries, row 8 holds 2 and row 9 holds 7. Position 0 is the add-picture tile in every row
	 * except 8, and rows 0 to 3 put an empty background at position 1. The labels in getView
	 * depend on this layout, so reordering a row also changes its labels.
	 */
	public static final int[][] resourceSets = new int[][] {
		  //0: hour
		  {R.drawable.custom_tools_objects_setting_add_pic, 
		   R.drawable.custom_tools_objects_setting_empty_bg,
		   R.drawable.custom_tools_pointer_clock_a_hour,
		   R.drawable.custom_tools_pointer_clock_b_hour,
		   R.drawable.custom_tools_pointer_clock_c_hour,
		   R.drawable.custom_tools_pointer_clock_d_hour,
		   R.drawable.custom_tools_pointer_clock_e_hour, 
		   R.drawable.custom_tools_pointer_clock_f_hour, 		 
		   R.drawable.custom_tools_pointer_clock_g_hour,  
		   R.drawable.custom_tools_pointer_clock_h_hour  
		   },
		   //1: minute
		   {
		     R.drawable.custom_tools_objects_setting_add_pic,
		     R.drawable.custom_tools_objects_setting_empty_bg,
		     R.drawable.custom_tools_pointer_clock_a_minute,
		     R.drawable.custom_tools_pointer_clock_b_minute,
		     R.drawable.custom_tools_pointer_clock_c_minute,
		     R.drawable.custom_tools_pointer_clock_d_minute,
		     R.drawable.custom_tools_pointer_clock_e_minute,
		     R.drawable.custom_tools_pointer_clock_f_minute,
			 R.drawable.custom_tools_pointer_clock_g_minute,
			 R.drawable.custom_tools_pointer_clock_h_minute
		   },
		   //2: index
		   {R.drawable.custom_tools_objects_setting_add_pic, 
		    R.drawable.custom_tools_objects_setting_empty_bg,
		    R.drawable.custom_tools_pointer_clock_a_index,
		    R.drawable.custom_tools_pointer_clock_b_index,
			R.drawable.custom_tools_pointer_clock_c_index,
			R.drawable.custom_tools_pointer_clock_d_index, 
			R.drawable.custom_tools_pointer_clock_e_index, 
			R.drawable.custom_tools_pointer_clock_f_index, 
			R.drawable.custom_tools_pointer_clock_g_index, 
			R.drawable.custom_tools_pointer_clock_h_index
			},
			//3: bezel
			{R.drawable.custom_tools_objects_setting_add_pic,
			 R.drawable.custom_tools_objects_setting_empty_bg,
			 R.drawable.custom_tools_pointer_clock_a_bezel,
			 R.drawable.custom_tools_pointer_clock_b_bezel,
			 R.drawable.custom_tools_pointer_clock_c_bezel,
			 R.drawable.custom_tools_pointer_clock_d_bezel,
			 R.drawable.custom_tools_pointer_clock_e_bezel,
			 R.drawable.custom_tools_pointer_clock_f_bezel,
			 R.drawable.custom_tools_pointer_clock_g_bezel,
			 R.drawable.custom_tools_pointer_clock_h_bezel
			},
			//for music
			//4: player - play
			{R.drawable.custom_tools_objects_setting_add_pic,
			 R.drawable.music_play_00,
			 R.drawable.music_play_01,
			 R.drawable.music_play_02,
			 R.drawable.music_play_03,
			 R.drawable.music_play_04,
			 R.drawable.music_play_05,
			 R.drawable.music_play_06,
			 R.drawable.music_play_07,
			 R.drawable.music_play_08
			},
			//5: player - pause
			{R.drawable.custom_tools_objects_setting_add_pic,
			 R.drawable.music_pause_00,
			 R.drawable.music_pause_01,
			 R.drawable.music_pause_02,
			 R.drawable.music_pause_03,
			 R.drawable.music_pause_04,
			 R.drawable.music_pause_05,
			 R.drawable.music_pause_06,
			 R.drawable.music_pause_07,
			 R.drawable.music_pause_08
			},
			//6: player - prev
			{R.drawable.custom_tools_objects_setting_add_pic,
			 R.drawable.music_prev_00,
			 R.drawable.music_prev_01,
			 R.drawable.music_prev_02,
			 R.drawable.music_prev_03,
			 R.drawable.music_prev_04,
			 R.drawable.music_prev_05,
			 R.drawable.music_prev_06,
			 R.drawable.music_prev_07,
			 R.drawable.music_prev_08
			},
			//7: player - next
			{R.drawable.custom_tools_objects_setting_add_pic,
			 R.drawable.music_next_00,
			 R.drawable.music_next_01,
			 R.drawable.music_next_02,
			 R.drawable.music_next_03,
			 R.drawable.music_next_04,
			 R.drawable.music_next_05,
			 R.drawable.music_next_06,
			 R.drawable.music_next_07,
			 R.drawable.music_next_08
			},
			//8: albumart mask
			{R.drawable.custom_tools_music_album_mask_cicle, 
			 R.drawable.custom_tools_music_album_mask_rectangle
			},
			//9: albumart
			{R.drawable.custom_tools_objects_setting_add_pic,
			 R.drawable.music_albumart_06,
			 R.drawable.music_albumart_02,
			 R.drawable.music_albumart_03,
			 R.drawable.music_albumart_04,
			 R.drawable.music_albumart_05,
			 R.drawable.music_albumart_01
			}
		   };
	
	/**
	 * styleIndex must be a valid row of resourceSets, 0 to 9, or getCount and getView index out of
	 * bounds.
	 */
	public PointerClockAdapter(Context context,int styleIndex){
		this.styleIndex = 0;
		this.margin = -1;
		this.selectedIndex = -1;
		this.context = context;
		this.styleIndex = styleIndex;
	}
	
	public void setMargin(int margin){
		this.margin = margin;
	}
	
	public void setSelectedIndex(int index){
		selectedIndex = index;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// For example, styleIndex 8 gives 2 items and styleIndex 9 gives 7.
		return resourceSets[styleIndex].length;
	}
	
	@Override
	public Object getItem(int position) {
		// No item object or id is supplied; callers work from the position alone.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public GLView getView(int position, GLView convertView, GLViewGroup parent){
		ItemHolder holder = null;
		// Inflate and cache the child views only for a fresh tile; a recycled tile reuses the
		// holder stored in its tag.
		if(convertView == null){
			convertView = GLLayoutInflater.from(context).inflate(R.layout.xscreen_pointerclock_item, null);
			holder = new ItemHolder();
			holder.label = (GLTextView)convertView.findViewById(R.id.text);
			holder.image = (GLImageView)convertView.findViewById(R.id.image);
			convertView.setTag(holder);
			// The margin is set only here, so a later setMargin does not reach tiles that were
			// already inflated and are being recycled.
			if(margin != -1){
				GLRelativeLayout.LayoutParams params = (GLRelativeLayout.LayoutParams)holder.image.getLayoutParams();
				params.leftMargin = params.rightMargin = margin;
				holder.image.setLayoutParams(params);
			}
		}else{
			holder = (ItemHolder)convertView.getTag();
		}
		// Decodes again on every bind, recycled tiles included, passing 100 by 100 as the
		// requested size for sampling.
		Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromResource(convertView.getResources(), resourceSets[styleIndex][position], 100, 100);
		holder.image.setImageBitmap(bitmap);
		// Clock rows 0 to 3: positions 0 and 1 get fixed labels and the rest are numbered from 1,
		// so position 2 ends in 1 and position 9 ends in 8.
		if(styleIndex <= 3){
			if(position ==0){
				holder.label.setText(R.string.xscreen_image);
			}else if(position == 1){
				holder.label.setText(R.string.xscreen_transparent);
			}else{
				holder.label.setText(context.getResources().getText(R.string.xscreen_type).toString() + (position-1));
			}
		}else if(styleIndex == 8){//music album mask
			holder.label.setText(context.getResources().getText(R.string.xscreen_music_type).toString() + (position + 1));
		}
		else{
			if(position == 0){
				holder.label.setText(R.string.xscreen_image);
			}else{
				holder.label.setText(context.getResources().getText(R.string.xscreen_music_type).toString() + position);
			}
		}
		// Both branches set the state explicitly, because a recycled tile may still carry the
		// selection of the item it showed before.
		if(selectedIndex == position){
			holder.image.setSelected(true);
		}else{
			holder.image.setSelected(false);
		}
		return convertView;
	}
	
	/**
	 * Caches the child views of one tile in its tag, so findViewById runs once per inflated tile.
	 */
	private class ItemHolder{
		GLTextView label;
		GLImageView image;
	}
	
}
