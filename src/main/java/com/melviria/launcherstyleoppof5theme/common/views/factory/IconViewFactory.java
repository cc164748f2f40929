/*
 * Builds icon views by inflating a layout picked from the item and a container type code. For a
 * FakeInfo whose badge count is positive, that count is inflated as the layout resource and then
 * adjusted for the container. Otherwise a default layout is chosen by type code. createIcon2D
 * builds only a 2D folder view for type 2.
 */
package com.melviria.launcherstyleoppof5theme.common.views.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

/**
 * 图标视图工厂类
 */
public class IconViewFactory {

	/**
	 * 创建图标
	 * @param context
	 * @param info
	 * @param type
	 * 图标所在容器类型：1 桌面，2 文件夹，3 Dock，4 文件夹内应用
	 * @return
	 * @see IconView
	 */
	public final static GLView createIconView(Context context, ItemInfo info, int type) {
		GLView v = null;
		GLLayoutInflater inflater = GLLayoutInflater.from(context);

		boolean isbAdaperIcon = false;
		if (info != null && info instanceof FakeInfo) {
			int badgeNum = ((FakeInfo) info).getBadgeCount();
			// The count goes straight to inflate as a layout resource id. Zero or negative counts
			// fall through to the default layouts below.
			if (badgeNum > 0) {//有自定义布局时，使用该布局
				isbAdaperIcon = true;
				v = inflater.inflate(badgeNum, null);
				
				// Dock (3) hides the IconView's name, and folder types (2, 4) recolor the name
				// text. Type 1 keeps the inflated layout unchanged.
				if (type == 3) {
					IconView iconView = (IconView) v.findViewById(R.id.model_icon);
					iconView.setNameHidden(true);
				}
				else if (type == 2 
						|| type == 4) {
					GLTextView text = (GLTextView) v.findViewById(R.id.app_name);
					text.setTextColor(context.getResources().getColor(R.color.folder_app_text_color));
				}
			}
		}
		
		//没有自定义布局时，按容器类型加载默认布局
		if (!isbAdaperIcon) {
			switch (type) {
				case 1: // 桌面
					v = inflater.inflate(R.layout.screen_icon, null);
					break;
	
				case 4: // 文件夹内应用
					v = inflater.inflate(R.layout.folder_app_icon, null);
					break;
				case 2: // 文件夹
					v = inflater.inflate(R.layout.folder_icon, null);
					break;
					
				case 3: // Dock
					v = inflater.inflate(R.layout.dock_icon, null);
					break;
					
				// An unknown type code leaves v null, so the caller receives null.
				default:
					break;
			}
		}
		
		return v;
	}
	
	public final static View createIcon2D(Context context, ItemInfo info, int type) {
		View v = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		switch (type) {
			case 2: // 文件夹
				v = inflater.inflate(R.layout.folder_icon_2d, null);
				break;
				
			// Every type other than 2 returns null.
			default:
				break;
		}
		
		return v;
	}
}
