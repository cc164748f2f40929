/*
 * Supplies search rows to a GL list. Each item is either a SearchResult, whose title gets its
 * matched range coloured, or a plain AppInfo. Both kinds show the app's title and icon in a reused
 * or newly inflated SearchItemView, and item ids are simply positions.
 */
package com.melviria.launcherstyleoppof5theme.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLBaseAdapter;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.search.view.SearchItemView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends GLBaseAdapter {
    private Context context;

    /**
     * setItems stores the caller's list itself, so clearItems empties that same list. A null list
     * is allowed and counts as zero items.
     */
    private List<?> items = new ArrayList<Object>();

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public GLView getView(int position, GLView convertView, GLViewGroup parent) {
        GLView itemView;
        if (convertView == null) {
            itemView = GLLayoutInflater.from(context).inflate(R.layout.search_result_item, null);
        } else {
            itemView = convertView;
        }
        Object object = getItem(position);
        if (object != null) {
            SearchItemView searchItemView = (SearchItemView) itemView;
            AppInfo appInfo = null;
            if (object instanceof SearchResult) {
                SearchResult searchResult = ((SearchResult) object);
                appInfo = searchResult.appInfo;
                SpannableString ss = new SpannableString(appInfo.getTitle());
                // A matchLength of zero means no highlight. Otherwise the characters from
                // matchStart up to, but not including, matchStart+matchLength take the colour
                // 0xFF33B5E5.
                if (searchResult.matchLength != 0) {
                    ForegroundColorSpan fcsHighlight = new ForegroundColorSpan(0xFF33B5E5);
                    ss.setSpan(fcsHighlight, searchResult.matchStart, searchResult.matchStart + searchResult.matchLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                searchItemView.setTitle(ss);
            } else if (object instanceof AppInfo) {
                appInfo = ((AppInfo) object);
                searchItemView.setTitle(appInfo.getTitle());
            }
            searchItemView.setIcon(appInfo.getGLIcon());
            return searchItemView;
        }

        return null;
    }

    public void setItems(List<?> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

}
