/*
 * Binds one page of the icon grid, where each item is an AppInfo, FakeInfo or ResolveInfo for the
 * launcher's own theme, or an Integer drawable id for another theme package. getView keeps one
 * inflated view per position and, on every call, sets its image again. It reads the selected theme
 * from the IconReplaceActivity stored as the grid's tag. With customIcons set, the default icon
 * bitmap is used instead. clearIconCache drops the kept views so the next getView inflates fresh
 * ones.
 */
package com.melviria.launcherstyleoppof5theme.common.iconreplace;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.IconCache;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;

import java.util.HashMap;
import java.util.List;

public class IconItemAdapter extends BaseListAdapter<Object> {
	
	/**
	 * Views are kept per position and convertView is ignored, so each position keeps the same view
	 * object until clearIconCache runs. Positions are page-local because IconReplaceGridView gives
	 * each page its own adapter.
	 */
	private HashMap<Integer, View> iconCache = new HashMap<Integer, View>();

	public IconItemAdapter(List<Object> items, Context context) {
		super(items, context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		IconViewHolder holder;
		if (iconCache.get(position) == null) {
			view = LayoutInflater.from(context).inflate(R.layout.icon_replace_item, parent, false);
			holder = new IconViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
			iconCache.put(position, view);
		} else {
			view = iconCache.get(position);
			holder = (IconViewHolder) view.getTag();
		}
		Object obj = getItem(position);
		Bitmap bm = null;
		Drawable drawable = null;
		if (customIcons) {
			bm = IconCache.getInstance().getDefaultIconBitmap();
		} else {
			String packageName = null;
			// parent is the page GridView and its parent is the IconReplaceGridView, whose tag
			// IconReplaceActivity.initData sets to the activity itself. If the grandparent is of
			// another type, packageName stays null and the launcher branch is taken.
			if(parent.getParent() instanceof IconReplaceGridView)
				packageName = ((IconReplaceActivity)((IconReplaceGridView)parent.getParent()).getTag())
					.getCurrentTheme().getPackageName();
			
			// An empty name or the launcher's own package means the items are launcher objects;
			// any other package means the items are Integer ids valid only inside that package's
			// Resources.
			if (TextUtils.isEmpty(packageName)
					|| packageName.equals("com.melviria.launcherstyleoppof5theme")){
				if (obj instanceof AppInfo) {
					drawable = ((AppInfo) obj).getIcon();
				} else if (obj instanceof FakeInfo) {
					drawable = ((FakeInfo) obj).getIcon();
				} else if (obj instanceof ResolveInfo) {
					drawable = ((ResolveInfo) obj).loadIcon(context.getPackageManager());
				}
			} else {//we got a theme icon
				try {
					Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
					// Integer ids come from IconReplaceActivity.loadPackageIcons, which resolves
					// them against the same package, so they match these Resources.
					if (obj instanceof Integer) {
						drawable = resources.getDrawable((Integer) obj);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		
		// When neither a drawable nor a bitmap was found, the kept view is left showing whatever
		// image it had before.
		if (drawable != null){
			holder.icon.setImageDrawable(drawable);
		} else if (bm != null) {
			holder.icon.setImageBitmap(bm);
		}

		return view;
	}
	
	private class IconViewHolder {
		ImageView icon;
	}
	
	public void clearIconCache(){
		if(iconCache != null){
			iconCache.clear();
		}
	}

}
