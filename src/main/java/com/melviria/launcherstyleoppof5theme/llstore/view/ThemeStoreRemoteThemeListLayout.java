/*
 * Shows the grid of remote themes for one store tab and implements RemoteThemeGridView.DataSource
 * for it. refresh attaches the adapter and, after 300 ms, asks the grid for a page. mergeDatas
 * then filters and deduplicates each batch into the shared themes list, and switches the view
 * between the loading spinner, the content and a tappable network-error image. GridAdapter splits
 * the flat list into rows of rowChildCount cells, and each cell carries a CellTag that maps it
 * back to a list index for clicks. reset tears all of this down so refresh can start over.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadManager;
import com.melviria.launcherstyleoppof5theme.common.util.CrossProcessMessage;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.NetworkChecker;
import com.melviria.launcherstyleoppof5theme.llstore.image.ThemeImageLoader;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeDetailActivity;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeInformation;
import com.melviria.launcherstyleoppof5theme.statistics.AppStatistics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**  
 * @ClassName: ThemeStoreRemoteThemeListLayout  
 * @Desc: 主题列表页
 */
public class ThemeStoreRemoteThemeListLayout extends FrameLayout implements View.OnClickListener,
        RemoteThemeGridView.DataSource {
    private ProgressBar loadingProgress;
    private View contentLayout;
    private ImageView networkErrorView;
    private RemoteThemeGridView gridView;
    private ThemeImageLoader imageLoader;
    /**
     * Number of screenfuls requested per page: with 2, a page asks for twice the cells that fit in
     * minRowCount rows.
     */
    private float rowMultiplier = 2f;
    /**
     * Cells per grid row, counted once from the row layout in the constructor.
     */
    private int rowChildCount;
    /**
     * Themes in display order; the cell at (row, column) shows entry row * rowChildCount + column.
     * Cleared by reset.
     */
    private List<ThemeInformation> themes = new ArrayList<ThemeInformation>();

    private GridAdapter adapter;
    /**
     * Ids already added to themes, so a theme repeated in a later page is dropped; cleared by
     * reset.
     */
    private HashSet<Long> loadedIds = new HashSet<Long>();
    /**
     * Ids that are never shown: 0, 1 and every id in XPackageLoader.SPECIAL_TYPES.
     */
    private HashSet<Long> blockedIds = new HashSet<Long>();
    /**
     * Blocked ids met in merged batches; as a set it counts each such id once for getFilterCount,
     * and reset leaves it untouched.
     */
    private HashSet<Long> filteredIds;
    private int requestPageSize;
    /**
     * Lowest row count the adapter reports, so an empty or short list still fills the grid with
     * blank rows.
     */
    private int minRowCount;

    /**
     * Set when the content fade-in ends; until then getView shows placeholders and loads no
     * images.
     */
    private boolean dataShown;
    /**
     * Tab type of this list, passed to the grid view and the detail page
     */
    private int type;

    private Handler handler = new Handler();

    /**
     * Time of the last first-page request; mergeDatas treats results within 5.5 s of it as early.
     */
    private long lastLoadTime;
    /**
     * Time of the last retry tap; mergeDatas treats results within 2.5 s of it as early.
     */
    private long lastRetryTime;
    /**
     * Delayed first-page request posted by refresh and cancelled by reset.
     */
    private Runnable loadingRunnable;

    public ThemeStoreRemoteThemeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        blockedIds.add(0l);
        blockedIds.add(1l);
        for (long id : XPackageLoader.SPECIAL_TYPES) {
            blockedIds.add(id);
        }
        filteredIds = new HashSet<Long>(blockedIds.size());

        // Inflated only to count a row's cells; the children are then removed because this copy is
        // never displayed.
        View view = LayoutInflater.from(context).inflate(R.layout.llstore_remote_theme_grid_row_view, null);
        LinearLayout rowLayout = (LinearLayout) view.findViewById(R.id.row_layout);
        rowChildCount = rowLayout.getChildCount();
        rowLayout.removeAllViews();

        // getActivity casts the context, so the layout must be inflated with an Activity context
        // even here in the constructor.
        minRowCount = RemoteThemeGridRowView.calculateRowCount(getActivity(), rowChildCount);
        // Example: minRowCount 4 and 3 cells per row give 4 * 3 * 2 = 24 themes per request.
        requestPageSize = (int) (minRowCount * rowChildCount * rowMultiplier);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        contentLayout = findViewById(R.id.fragment_content_layout);
        networkErrorView = (ImageView) findViewById(R.id.network_error);
        networkErrorView.setOnClickListener(this);

        gridView = (RemoteThemeGridView) findViewById(R.id.grid);
        // Sets the grid to whatever type holds at inflation; refresh later sets the grid's type
        // again from its viewType argument.
        gridView.setmType(type);
        // The adapter is created here but attached to the grid only in refresh.
        adapter = new GridAdapter(getActivity());
        gridView.setOnRefreshListener(this);
    }

    /**
     * With first false, reset runs first. Each call creates a new image loader. The posted request
     * fires only if themes is still empty, so a list that has already received data is not asked
     * for its first page again.
     */
    public void refresh(boolean first, final int viewType) {
        if (!first) {
            reset();
        }

        gridView.setmType(viewType);
        gridView.setAdapter(adapter);

        imageLoader = ThemeImageLoader.create(getContext(), false, true);
        dataShown = false;
        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                if (themes.size() <= 0) {
                    // Starts the 5.5 s window in mergeDatas during which an empty result schedules
                    // a reload instead of showing the error image.
                    lastLoadTime = System.currentTimeMillis();
                    gridView.requestPage(viewType);
                }
            }
        };
        handler.postDelayed(loadingRunnable, 300);
    }

    /**
     * 
     * @Title: notifyDataChanged
     * @Description: 刷新下载按钮的状态
     */
    public void notifyDataChanged() {
        // Rechecks only themes not yet marked installed; does nothing when no themes are loaded or
        // the adapter is missing.
        if (!themes.isEmpty() && adapter != null) {
            for (ThemeInformation info : themes) {
                if (!info.isInstalled()) {
                    info.refreshInstalledState();
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    public void reset() {
        // Drops a first-page request from refresh that has not fired yet.
        handler.removeCallbacks(loadingRunnable);

        gridView.cancelPendingMessages();
        // Detaches the adapter before themes is cleared, so the grid does not draw rows from an
        // emptied list.
        gridView.setAdapter(null);

        themes.clear();
        // Clearing loadedIds lets the same ids be merged again on the next load.
        loadedIds.clear();

        if (imageLoader != null) {
            imageLoader.cancel();
            imageLoader = null;
        }

        // Returns to the loading state: spinner shown, content and error image hidden with their
        // animations stopped.
        loadingProgress.setVisibility(View.VISIBLE);
        contentLayout.clearAnimation();
        contentLayout.setVisibility(View.INVISIBLE);

        networkErrorView.clearAnimation();
        networkErrorView.setVisibility(View.INVISIBLE);

        DownloadManager.cancelAll();
    }

    /**
     * Switches between content, spinner and error image. With data, the content slides in and any
     * error image fades out. Without data, the delayed case hands off to the grid's delayed
     * reload, and otherwise the error image slides in.
     */
    private void updateLoadingViews(boolean hasData, boolean delayed) {
        if (hasData) {
            // Animates only the first time content appears, so later merged pages do not replay
            // the slide-in.
            if (contentLayout.getVisibility() != View.VISIBLE) {
                AnimationSet animSet = new AnimationSet(true);
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.0f);
                animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animSet.addAnimation(alpha);
                animSet.addAnimation(trans);
                animSet.setDuration(500);
                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The scroll bar is hidden while the content slides up from one full
                        // height below.
                        gridView.getListView().setVerticalScrollBarEnabled(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingProgress.setVisibility(View.INVISIBLE);
                        // dataShown plus the notify makes getView redraw rows with real images and
                        // apply buttons.
                        dataShown = true;
                        gridView.getListView().setVerticalScrollBarEnabled(true);
                        adapter.notifyDataSetChanged();
                    }
                });

                contentLayout.startAnimation(animSet);
                contentLayout.setVisibility(View.VISIBLE);
            }

            // Fades out an error image left over from an earlier failed load.
            if (networkErrorView.getVisibility() == View.VISIBLE) {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setDuration(500);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        networkErrorView.setVisibility(View.INVISIBLE);
                    }
                });

                networkErrorView.startAnimation(anim);
            }
        } else {
            // Inside the early windows, an empty result asks the grid to retry later instead of
            // showing the error image.
            if (delayed)
                gridView.scheduleDelayedReload();
            else {
                // Shows the error only once, and puts back the click listener that onClick removes
                // on a retry tap.
                if (networkErrorView.getVisibility() != View.VISIBLE) {
                    networkErrorView.setImageResource(R.drawable.llstore_theme_store_loading_failed_pic);

                    AnimationSet animSet = new AnimationSet(true);
                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                    TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    animSet.setInterpolator(new LinearInterpolator());
                    animSet.addAnimation(alpha);
                    animSet.addAnimation(trans);
                    animSet.setDuration(500);

                    networkErrorView.startAnimation(animSet);
                    networkErrorView.setOnClickListener(this);
                    networkErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Row and column of a grid cell. The -1 defaults give a negative index, so findThemeAt returns
     * null for a cell never bound by getView.
     */
    private static class CellTag {
        public int row = -1;
        public int column = -1;

        public int indexOf(int rowChildCount) {
            // Example: row 2, column 1 with 3 cells per row gives 2 * 3 + 1 = 7.
            return row * rowChildCount + column;
        }
    }

    /**
     * Returns null for a null tag or an index outside themes, such as the blank cells in padding
     * rows added by getCount.
     */
    private ThemeInformation findThemeAt(CellTag tag) {
        ThemeInformation info = null;
        if (tag != null) {
            int index = tag.indexOf(rowChildCount);
            if (index >= 0 && index < themes.size()) {
                info = themes.get(index);
            }
        }
        return info;
    }

    @Override
    public boolean mergeDatas(List<ThemeInformation> datas) {
        boolean hasData = false;
        if (getActivity() != null) {
            if (!DeviceConfig.isNetworkAvailable(getActivity()) && themes.size() > 0) {
                NetworkChecker.showNetworkError(getActivity());
            } else {
                List<ThemeInformation> newDatas = new ArrayList<ThemeInformation>();
                if (datas != null) {
                    for (ThemeInformation info : datas) {
                        long id = info.themeId;
                        // Blocked ids are recorded for getFilterCount and skipped.
                        if (blockedIds.contains(id)) {
                            filteredIds.add(id);
                            continue;
                        }

                        // Skips ids already in the list, including repeats inside the same batch.
                        if (!loadedIds.contains(id)) {
                            newDatas.add(info);
                            loadedIds.add(id);
                        }
                    }
                }

                if (newDatas.size() > 0) {
                    themes.addAll(newDatas);
                }

                long now = System.currentTimeMillis();
                // Example: an empty result 3000 ms after refresh's request is under 5500, so it
                // counts as delayed and the grid retries instead of showing the error image. The
                // same applies within 2500 ms of a retry tap.
                boolean delayed = now - lastLoadTime < 5500 || now - lastRetryTime < 2500;
                updateLoadingViews(themes.size() > 0, delayed);

                // A null batch gives a no-data toast unless it is early. A batch that adds nothing
                // to a non-empty list gives a no-more toast.
                if (datas == null) {
                    if (!delayed)
                        showNoDataToast();
                } else if (!themes.isEmpty() && newDatas.isEmpty()) {
                    showNoMoreToast();
                }

                if (newDatas.size() > 0) {
                    hasData = true;
                }
            }
        }

        return hasData;
    }

    private void showNoMoreToast() {
        Toast.makeText(getActivity(), R.string.llstore_theme_list_no_more_theme, Toast.LENGTH_SHORT).show();
    }

    private void showNoDataToast() {
        Toast.makeText(getActivity(), R.string.llstore_theme_list_no_data, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getRowChildCount() {
        return rowChildCount;
    }

    @Override
    public int getMinRowCount() {
        return minRowCount;
    }

    @Override
    public int getRequestPageSize() {
        return requestPageSize;
    }

    @Override
    public List<ThemeInformation> getDatas() {
        return themes;
    }

    @Override
    public int getFilterCount() {
        // Number of distinct blocked ids met so far in merged batches.
        return filteredIds.size();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof RemoteThemeGridItemView) {
            // The cell's CellTag is set in getView.
            CellTag tag = (CellTag) v.getTag();
            ThemeInformation info = findThemeAt(tag);
            if (info != null) {
                Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                intent.putExtra("theme_infomation", info);
                // Passes this layout's type field to the detail page, not the grid's type.
                intent.putExtra("theme_tab_type", this.type);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_fade_out);

                // add statistics
                new AppStatistics(String.valueOf(info.themeId), "c000", "1", String.valueOf(this.type), "");
            }
        } else if (v.getId() == R.id.network_error) {
            // Removing the listener stops extra taps during the 500 ms fade from queuing more
            // requests; updateLoadingViews adds it back.
            networkErrorView.setOnClickListener(null);

            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    networkErrorView.setVisibility(View.INVISIBLE);
                    // Starts the 2.5 s window in which an empty retry result schedules a reload
                    // instead of showing the error again.
                    lastRetryTime = System.currentTimeMillis();
                    gridView.requestPage(type);
                }
            });

            networkErrorView.startAnimation(anim);
        } else if (v.getId() == R.id.apply_button) {
            // The button's tag is expected to hold its item view, whose own tag is the CellTag.
            RemoteThemeGridItemView itemView = (RemoteThemeGridItemView) (v.getTag());
            CellTag tag = itemView == null ? null : (CellTag) itemView.getTag();
            ThemeInformation info = findThemeAt(tag);
            if (info != null) {
                launchTheme(info);
            }
        }
    }

    /**
     * Sends the show_theme_preview message with the theme id, opens LauncherActivity, then
     * broadcasts theme_store_exit. Does nothing for null.
     */
    protected void launchTheme(ThemeInformation info) {
        if (info != null) {
            CrossProcessMessage.sendMessage(getContext(), "show_theme_preview", true, info.themeId, 1);

            Intent intent = new Intent(getContext(), LauncherActivity.class);
            getContext().startActivity(intent);
            
            Intent launcherexit = new Intent("theme_store_exit");
            getContext().sendBroadcast(launcherexit);
        }
    }

    /**
     * Adapter whose items are grid rows, not themes; each row view holds rowChildCount item cells.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int paddingTop;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            paddingTop = context.getResources().getDimensionPixelSize(
                    R.dimen.llstore_remote_theme_grid_row_parent_padding_top);
        }

        @Override
        public int getCount() {
            int size = (themes == null ? 0 : themes.size());
            // Rounds up to whole rows, then raises the result to minRowCount. Example: 7 themes, 3
            // per row gives (7 + 2) / 3 = 3 rows, shown as 4 rows when minRowCount is 4.
            int count = (size + rowChildCount - 1) / rowChildCount;
            if (count < minRowCount) {
                count = minRowCount;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // The item is just the row position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            LinearLayout rowLayout = null;
            if (convertView != null) {
                view = (ViewGroup) convertView;
                rowLayout = (LinearLayout) view.findViewById(R.id.row_layout);
            } else {
                view = (ViewGroup) inflater.inflate(R.layout.llstore_remote_theme_grid_row_view, null);
                rowLayout = (LinearLayout) view.findViewById(R.id.row_layout);
            }

            // Only the first row gets top padding; the others are set back to zero because rows
            // are recycled.
            if (position == 0) {
                view.setPadding(0, paddingTop, 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }

            for (int index = 0; index < rowChildCount; index++) {
                RemoteThemeGridItemView child = (RemoteThemeGridItemView) rowLayout.getChildAt(index);
                CellTag tag = (CellTag) child.getTag();
                if (tag == null) {
                    tag = new CellTag();
                    child.setTag(tag);
                }

                // prevIndex is read before the tag is rewritten, to tell whether this recycled
                // cell now shows a different theme.
                int prevIndex = tag.indexOf(rowChildCount);
                tag.row = position;
                tag.column = index;
                int newIndex = tag.indexOf(rowChildCount);

                ThemeInformation info = findThemeAt(tag);

                child.setOnClickListener(ThemeStoreRemoteThemeListLayout.this);
                if (info != null) {
                    if (dataShown) {
                        // The placeholder is reset only when the cell's index changes. This keeps
                        // the image steady when the same row is redrawn and hides the old theme's
                        // image while the new one loads.
                        if (prevIndex != newIndex) {
                            child.getImageView().setImageResource(R.drawable.theme_store_loading_pic);
                        }
                        child.bindApplyButton(info.isInstalled(), ThemeStoreRemoteThemeListLayout.this);
                        imageLoader.load(child.getImageView(), info);
                    } else {
                        // Before the content animation ends, cells show the placeholder and have
                        // no apply action.
                        child.getImageView().setImageResource(R.drawable.theme_store_loading_pic);
                        child.bindApplyButton(false, null);
                    }

                    if (child.getImageView().getVisibility() != View.VISIBLE) {
                        child.getImageView().setVisibility(View.VISIBLE);
                    }
                } else {
                    // Cells past the end of themes are cleared and hidden but keep their click
                    // listener.
                    child.getImageView().setImageBitmap(null);
                    child.bindApplyButton(false, null);

                    if (child.getImageView().getVisibility() == View.VISIBLE) {
                        child.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }

            return view;
        }
    }

    public int getmType() {
        return type;
    }

    public void setmType(int mType) {
        this.type = mType;
    }

    @Override
    public Activity getActivity() {
        return (Activity) getContext();
    }

}
