package com.melviria.launcherstyleoppof5theme.search.view;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLAdapterView;
import com.go.gl.widget.GLEditText;
import com.go.gl.widget.GLListView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.search.SearchHistory;
import com.melviria.launcherstyleoppof5theme.search.SearchResultAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.search.SearchResult;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.search.Searcher;

/**
 * App search panel that slides down from the top, pulled by a downward swipe on the workspace or
 * opened by message 0 (the search shortcut) and closed by message 1 or the back and home keys.
 * An empty query lists the apps launched from here before, newest first; a query lists the
 * matching apps. Tapping one launches it and records it in the history.
 */
public class SearchView extends GLFrameLayout implements ScrollSwipeDetector.ScrollListener,
        ActionCallback, CountingHandler, GLAdapterView.OnItemClickListener {

    private final GLView panelView;
    private final GLEditText input;
    private final SearchResultAdapter adapter;
    private final Searcher searcher;
    private final SearchHistory history;
    /** How far the panel is pulled down, from 0 (hidden) to the panel height (open). */
    private int offset;
    private int dragOffset;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);
        searcher = new Searcher(context, 0);
        history = new SearchHistory(context);
        panelView = GLLayoutInflater.from(context).inflate(R.layout.search_panel, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        addView(panelView, lp);
        adapter = new SearchResultAdapter(context);
        GLListView list = (GLListView) panelView.findViewById(R.id.search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        input = (GLEditText) panelView.findViewById(R.id.search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showResults(s.toString());
            }
        });
        setVisibility(INVISIBLE);
    }

    private void showResults(String query) {
        if (query.trim().length() == 0) {
            adapter.setItems(history.getHistory());
        } else {
            adapter.setItems(searcher.search(query));
        }
    }

    public void open() {
        offset = panelView.getHeight();
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            showResults(input.getText().toString());
        }
        KeyEventHandlerRegistry.getInstance().registerHandler(this);
        invalidate();
    }

    public void close() {
        offset = 0;
        setVisibility(INVISIBLE);
        input.setText("");
        KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
    }

    @Override
    public void onItemClick(GLAdapterView<?> parent, GLView view, int position, long id) {
        Object item = adapter.getItem(position);
        AppInfo app = item instanceof SearchResult ? ((SearchResult) item).appInfo : (AppInfo) item;
        history.saveQuery(String.valueOf(app.getId()));
        close();
        AppManager.getInstance().launchApp(app);
    }

    @Override
    public void onScrollStart(MotionEvent move, int direction, int distance) {
        dragOffset = distance;
        pull();
    }

    @Override
    public void onScroll(MotionEvent move, int direction, int distance) {
        dragOffset += distance;
        pull();
    }

    /**
     * The panel follows the finger, down to its own height.
     */
    private void pull() {
        offset = Math.max(0, Math.min(dragOffset, panelView.getHeight()));
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            showResults(input.getText().toString());
        }
        invalidate();
    }

    /**
     * A release past half the panel height, or a downward fling, opens the panel.
     */
    @Override
    public void onScrollEnd(MotionEvent move, int direction, int speedX, int speedY) {
        if (offset * 2 >= panelView.getHeight() || speedY > 0) {
            open();
        } else {
            close();
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        canvas.save();
        canvas.translate(0, offset - panelView.getHeight());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * A touch below the panel closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() > offset) {
            close();
        }
        return true;
    }

    @Override
    public int getCount() {
        return 22;
    }

    @Override
    public boolean handleMessage(int fromId, int type, Message msg) {
        if (type == 0) {
            open();
        } else if (type == 1) {
            close();
        }
        return false;
    }

    @Override
    public boolean isHandlerActive() {
        return isVisible();
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return isVisible();
    }

    @Override
    public boolean onHomePressed() {
        close();
        return true;
    }

    @Override
    public boolean isHandlerVisible() {
        return false;
    }

    @Override
    public boolean onMenuPressed() {
        return false;
    }
}
