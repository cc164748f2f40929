/*
 * Hosts the theme share screen, which pairs a list of preview images the user can tick, up to
 * five, with the ShareAppsContentView grid of target apps. Images come either from a
 * ThemeInformation's preview paths, loaded through ThemeImageLoader, or from local file paths
 * decoded directly. In both cases each item is tagged with a file URI under SHARE_CACHE_DIR, and a
 * PNG copy is written there in the background. Every selection change rebuilds the ordered URI
 * list and hands it to the apps view, which sends it when a target is tapped. onFinishInflate must
 * run before any bind or set call, because those calls use the child views it looks up.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Toast;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.folder.FolderIndicatorView;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeInformation;
import com.melviria.launcherstyleoppof5theme.llstore.image.ThemeImageLoader;
import com.melviria.launcherstyleoppof5theme.llstore.view.page.ShareThemeView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShareThemeLayout extends GLFrameLayout implements GLView.OnClickListener {    
    /**
     * Directory holding the cached PNG copies whose file URIs are handed to the share target.
     */
    public static final String SHARE_CACHE_DIR = StoragePaths.xpackagesDir + File.separator + "shareCache";
    private ShareThemeView shareListLayout;    
    private ShareAppsContentView shareAppsView;
    private FolderIndicatorView indicatorView;
    
    private GLTextView cancelButton;
    
    private ThemeInformation themeInfo;
    private ThemeImageLoader imageLoader;
    
    /**
     * Selected items in the order they were ticked; each item's index is shown as its selection
     * number, and the list size caps selection at five.
     */
    private List<ThemeShareItemView> selectedItems = new LinkedList<ThemeShareItemView>();
    
    private List<String> sharePaths = new ArrayList<String>();
    
    public ShareThemeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);       
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();   
        
        shareListLayout = (ShareThemeView) findViewById(R.id.share_list_layout);
        shareAppsView = (ShareAppsContentView) findViewById(R.id.share_apps);
        indicatorView = (FolderIndicatorView) findViewById(R.id.share_indicator);
        
        cancelButton = (GLTextView) findViewById(R.id.share_cancel);
        cancelButton.setOnClickListener(this);
    }

    public void bindTheme(ThemeInformation ti) {
        this.themeInfo = ti;

        final List<String> images = themeInfo.previewPaths;
        bindShareImages(images);
    }

    public void bindShareImages(List<String> images) {
        clearViews();
        addItemViews(images);
        updateAppsIndicator();
    }
    
    private void clearViews() {
    }
    
    /**
     * For each image path, inflates a grid item, adds it at full size and works out its cache
     * file. It then starts an asynchronous load whose listener shows the image and writes the PNG.
     */
    public void addItemViews(List<String> images) {
        GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
        if (imageLoader == null) {
            imageLoader = ThemeImageLoader.create(getContext(), false, true);
        }
        for (int i = 0, size = images.size(); i < size; i++) {
            ThemeShareItemView convertView = (ThemeShareItemView) inflater.inflate(
                    R.layout.llstore_theme_share_grid_item_view, null);
            convertView.setOnClickListener(this);
            // This path tag is replaced further down by the cache URI, which is the tag onClick
            // reads.
            convertView.setTag(images.get(i));
            ViewGroup.LayoutParams widthParm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            shareListLayout.addView(convertView, widthParm);
            
            String sharePathStr = images.get(i);
            // The cache name is the last path segment plus the item index plus ".png", so
            // "dir/a.jpg" at index 2 becomes "a.jpg2.png", and identical names at different
            // indices do not collide.
            String shareFileName = sharePathStr.substring(sharePathStr.lastIndexOf("/") + 1, sharePathStr.length());
            shareFileName = shareFileName + i + ".png";
            String shareImgPath = SHARE_CACHE_DIR + File.separator + shareFileName;
            Uri uri = Uri.fromFile(new File(shareImgPath));
            convertView.setTag(uri);
            imageLoader.loadImage(sharePathStr, new ThemeImageLoadListener(this, convertView, shareImgPath));
        }
    }
    
    public void updateAppsIndicator() {
        // Links the apps grid's scrolling to the page indicator.
        shareAppsView.setScrollListener(indicatorView);
    }
    
    @Override
    public void onClick(GLView gIV) {
        if (gIV instanceof ThemeShareItemView) {
            ThemeShareItemView item = (ThemeShareItemView) gIV;

            // An unticked item is selected, numbered with the current count, while fewer than five
            // are chosen; otherwise a maximum-selection toast appears. A ticked item is deselected
            // and removed, and the rest may be renumbered.
            if (!item.isChecked()) {
                if (selectedItems.size() < 5) {
                    item.setSelectedState(true, selectedItems.size());
                    selectedItems.add(item);
                } else { 
                    Toast.makeText(getContext(), R.string.theme_share_limit_most, Toast.LENGTH_SHORT).show();
                }
            } else {
                item.setSelectedState(false, -1);
                selectedItems.remove(item);
                if (item.getSelectedPosition() != selectedItems.size()) {
                    refreshSelectionOrder();
                }
            }
            
            // Rebuilt from scratch on every item click, in selection order, keeping only Uri tags.
            // It is passed on even when empty, so a share attempted after deselecting everything
            // shows the minimum-selection toast.
            List<Uri> selectedUris = new ArrayList<Uri>();
            if (selectedItems != null && selectedItems.size() != 0) {
                for (int i=0; i<selectedItems.size(); i++) {
                    Object tagImg = selectedItems.get(i).getTag();
                    if (tagImg != null && tagImg instanceof Uri) {
                        selectedUris.add((Uri) tagImg);
                    }
                }
            }

            shareAppsView.setShareUris(selectedUris);
                
        }        
    }
    
    /**
     * Reassigns numbers 0 to n-1 in list order, so removing the first of three selections leaves
     * the other two numbered 0 and 1.
     */
    private void refreshSelectionOrder() {
        for (int i=0; i<selectedItems.size(); i++) {
            selectedItems.get(i).setSelectedState(true, i);
        }
    }

    /**
     * Local-file counterpart of bindTheme: stores the paths and builds items by decoding each
     * bitmap directly instead of using the image loader.
     */
    public void setSharePaths(ArrayList<String> listPath) {
        sharePaths = listPath;
        clearViews();
        addBitmapItemViews(sharePaths);
        updateAppsIndicator();

    }
    
    public void addBitmapItemViews(List<String> imagePaths) {
        GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
        for (int i = 0, size = imagePaths.size(); i < size; i++) {
        	final ThemeShareItemView item = (ThemeShareItemView) inflater.inflate(
                    R.layout.llstore_theme_share_grid_item_view, null);
            item.setOnClickListener(this);
            
            // Decoded on the calling thread. A path that fails to decode is skipped before its
            // item is added, but the index i still advances and still feeds later cache names.
            final Bitmap bitmap = BitmapUtil.loadBitmap(imagePaths.get(i));
            if (bitmap == null) {
                continue;
            }
            
            ViewGroup.LayoutParams widthParm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            shareListLayout.addView(item, widthParm);
            final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            
            // The drawable is applied after a 500 ms delay through TaskRunner, matching the timing
            // in ThemeImageLoadListener.
            TaskRunner.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    item.getImageView().setImageDrawable(drawable);                    
                }
            }, 500);            
            
            String sharePathStr = imagePaths.get(i);
            String shareFileName = sharePathStr.substring(sharePathStr.lastIndexOf("/") + 1, sharePathStr.length());
            shareFileName = shareFileName + i + ".png";
            final String targetPath = SHARE_CACHE_DIR + File.separator + shareFileName;
            Uri uri = Uri.fromFile(new File(targetPath));
            item.setTag(uri);
            
            // Cache the image so the share target can read it from the file
            TaskRunner.runInBackground(new Runnable() {
                
                @Override
                public void run() {
                    BitmapUtil.saveBitmap(targetPath, bitmap, Bitmap.CompressFormat.PNG, 100);                
                }
            });
            
        }

    }

    /**
     * Forwarded to the apps view for the statistics recorded after a share.
     */
    public void setShareInfo(long id, boolean fromThemeDetail) {
    	shareAppsView.setStatisticsInfo(id, fromThemeDetail);
	}
    
	public void setSharePosition(int position) {
		shareAppsView.setPosition(position);
	}
}
