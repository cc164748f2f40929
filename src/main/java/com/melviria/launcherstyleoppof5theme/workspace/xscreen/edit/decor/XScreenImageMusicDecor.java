/*
 * Edits a music element whose getType value (29, 31, 32 or 33) decides how many tabs are shown,
 * their labels and the resource code for each tab's PointerClockAdapter list. Inflation only looks
 * up views. setMusicData runs refreshUi, which sets the per-type state and then calls
 * bindListeners to build the adapters, attach listeners and select a tab. On item clicks, position
 * 0 of most lists forwards an action code to an EventFilter ancestor, and other positions write
 * the choice into MusicData through a set/apply pair. For type 31, each tip is shown only the
 * first time, tracked by Preferences flags.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.view.GLRelativeLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLAdapterView;
import com.go.gl.widget.GLListAdapter;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.PointerClockAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.MusicData;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;

public class XScreenImageMusicDecor extends XScreenDecor implements GLView.OnClickListener,
		GLAdapterView.OnItemClickListener {
	
	/**
	 * Per instance, so each panel's own refreshUi call decides it.
	 */
	private int tabCount = 2;
	
	/**
	 * Cast to MusicData in bindListeners and in item clicks, so any XElement passed in is expected
	 * to be a MusicData.
	 */
	private XElement musicData;
	
	private GLIndicator indicator;
	private GLAdapterView<GLListAdapter> tab1List;
	private GLAdapterView<GLListAdapter> tab2List;
	
	private PointerClockAdapter tab1Adapter;
	private PointerClockAdapter tab2Adapter;
	
	private GLTextView albumTips1;
	private GLTextView albumTips2;
	
	private GLTextView tabs[] = { null,null };
	private GLView tabDecors[] = { null,null };

	/**
	 * Resource codes given to each tab's adapter; an adapter is built only when the code is above
	 * 0, and -1 marks a type with no second list.
	 */
	private int tab1Res;
	private int tab2Res;
	
	/**
	 * Cached from getType in refreshUi and used by every type switch below.
	 */
	private int musicType;
	
	public XScreenImageMusicDecor(Context context) {
		super(context);
	}

	public XScreenImageMusicDecor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScreenImageMusicDecor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Listeners wait for setMusicData, because the tab count and lists depend on the element
		// type.
		bindViews();
	}

	/**
	 * Last action code sent to the EventFilter: 0, 1 or 2 from the first list and 3 or 4 from the
	 * second, depending on type.
	 */
	private int clickAction = 0;
	
	public void setMusicData(XElement data) {
		musicData = data;
		
		refreshUi();
	}
	
	private void refreshUi() {
		if (musicData != null) {
			musicType = musicData.getType();
			
			// An unknown type keeps the previous tab count, codes and labels, and still rebinds.
			switch(musicType){
			case 29 :
				tabCount = 2;
				tab1Res = 4;
				tab2Res = 5;
				
				tabs[0].setText(R.string.xscreen_music_play);
				tabs[1].setText(R.string.xscreen_music_pause);
				
				tabs[1].setVisibility(View.VISIBLE);

				break;
			case 31 :
				tabCount = 2;
				tab1Res = 8;
				tab2Res = 9;
				
				tabs[0].setText(R.string.xscreen_group_shape);
				tabs[1].setText(R.string.xscreen_music_default_image);
				
				tabs[1].setVisibility(View.VISIBLE);
				
				// Each flag is cleared the moment its tip is shown, so each tip appears at most
				// once per install.
				if (Preferences.getInstance(mContext).getBoolean("key_music_element_tips1", true)) {
					Preferences.getInstance(mContext).putBoolean("key_music_element_tips1", false);
					albumTips1.setVisibility(View.VISIBLE);
				}
				if (Preferences.getInstance(mContext).getBoolean("key_music_element_tips2", true)) {
					Preferences.getInstance(mContext).putBoolean("key_music_element_tips2", false);
					albumTips2.setVisibility(View.VISIBLE);
				}
				break;
			case 32:
				tabCount = 1;
				// Reset so bindListeners selects elements[0], the only tab left visible.
				currentElement = DecorElement.invalid;

				tab1Res = 6;
				tab2Res = -1;
				
				tabs[0].setText(R.string.xscreen_element_music_previous);
				tabs[1].setVisibility(View.GONE);

				break;

			case 33 :
				tabCount = 1;
				currentElement = DecorElement.invalid;
				
				tab1Res = 7;
				tab2Res = -1;
				
				tabs[0].setText(R.string.xscreen_element_music_next);
				tabs[1].setVisibility(View.GONE);

				break;
			default:
				break;
			}
			
			bindListeners();
		}
	}
	
	
	private void bindViews() {
		tabs[0] = (GLTextView) findViewById(R.id.tab1);
		tabs[1] = (GLTextView) findViewById(R.id.tab2);
		indicator = (GLIndicator) findViewById(R.id.indicator);
		
		tabDecors[0] = findViewById(R.id.tab1_decor);
		tabDecors[1] = findViewById(R.id.tab2_decor);
		
		tab1List = (GLAdapterView<GLListAdapter>) findViewById(R.id.tab1_list);
		tab2List = (GLAdapterView<GLListAdapter>) findViewById(R.id.tab2_list);
		
		albumTips1 = (GLTextView) findViewById(R.id.album_tips1);
		albumTips2 = (GLTextView) findViewById(R.id.album_tips2);
	}

	private void bindListeners() {
		// Only visible tabs get click listeners.
		for (int i = 0; i < tabCount; ++i) {
			tabs[i].setOnClickListener(this);
		}

		albumTips1.setOnClickListener(this);
		albumTips2.setOnClickListener(this);
		
		indicator.setPageCount(tabCount);
		
		 if (tab1Res > 0) {
	        tab1Adapter =  new PointerClockAdapter(mContext, tab1Res);
	        // The first list starts at shapeType and the second at fallbackIndex, whatever the
	        // type.
	        tab1Adapter.setSelectedIndex(((MusicData)musicData).shapeType);
		 }
	        
        if (tab2Res > 0) {
        	tab2Adapter = new PointerClockAdapter(mContext, tab2Res);
        	tab2Adapter.setSelectedIndex(((MusicData)musicData).fallbackIndex);
        }
        
        // Centers the type 31 list inside a 180 dp band, shifted 13 dp left. If dpToPx(90) is 270
        // on a 1080 px screen, space is 540, the right margin is 270 and the left margin is 270 -
        // 39 = 231.
        if(musicType == 31){
        	tab1Adapter.setMargin(DensityUtils.dpToPx(20));
    		int space = DensityUtils.dpToPx(90) * 2;
    		if(DensityUtils.screenWidth > space) {
    	    	GLRelativeLayout.LayoutParams lp = (GLRelativeLayout.LayoutParams) tab1List.getLayoutParams();
    			lp.leftMargin = (DensityUtils.screenWidth - space) / 2 - DensityUtils.dpToPx(13);
    			lp.rightMargin = (DensityUtils.screenWidth - space) / 2;
    			tab1List.setLayoutParams(lp);
        	}
        }
        
        
        if (tab1Adapter != null) {
        	tab1List.setAdapter(tab1Adapter);
        }
        
        if (tab2Adapter != null) {
        	tab2List.setAdapter(tab2Adapter);
        }
        
        tab1List.setOnItemClickListener(this);
		tab2List.setOnItemClickListener(this);
		
		// Tab 0 maps to music1 and tab 1 to music2; with one tab only music1 is looped over.
		setElements(new DecorElement[] { DecorElement.music1, DecorElement.music2 });

		// Update UI
		if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
			currentElement = elements[0];
		}
		updateTabSelection(previousElement, currentElement);
		
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
	}
	/**
	 * The loop is bounded by tabCount, so a hidden second tab is never restyled.
	 */
	private void updateTabSelection(DecorElement previous, DecorElement current) {
		// Select & Unselect TAB
		int from = 0;
		int to = 0;
		for (int i = 0; i < tabCount; ++i) {
			if (elements[i] == current) {
				tabs[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
				tabDecors[i].setVisibility(View.VISIBLE);
				to = i;
			} else {
				if (previous == elements[i]) {
					from = i;
				}
				tabs[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
				tabDecors[i].setVisibility(View.GONE);
			}
		}
		
		animateSwitch(tabDecors, from, to);
		
		indicator.setPosition(-1, to);
	}	
	
	
	@Override
	public void onClick(GLView v) {
		if (v != null) {
			previousElement = currentElement;
			
			switch (v.getId()) {
			case R.id.tab1:
				currentElement = DecorElement.music1;
				
				albumTips2.setVisibility(View.GONE);
				
				updateTabSelection(previousElement, currentElement);
				
				break;
			case R.id.tab2:
				currentElement = DecorElement.music2;
				
				albumTips1.setVisibility(View.GONE);
				
				updateTabSelection(previousElement, currentElement);
				
				break;
			case R.id.album_tips1:
				albumTips1.setVisibility(View.GONE);
				
				break;
			case R.id.album_tips2:
				albumTips2.setVisibility(View.GONE);
				
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(GLAdapterView<?> parent, GLView view, int position, long id) {
		if (parent == tab1List) {
			tab1Adapter.setSelectedIndex(position);
			switch(musicType){
			case 29:
				if(position == 0){
					if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
						clickAction = 0;
						((EventFilter) getGLParent().getGLParent().getGLParent()).accept(this,
								12, clickAction, 0, ((MusicData)musicData).imagePath);
					}
				}
				else{
					if(musicData != null){
					((MusicData)musicData).setImagePath(null, position);
					((MusicData)musicData).applyImagePath(null, position);
					}
				}
				break;
			case 31:
				if(musicData != null){
					((MusicData)musicData).setShapeType(position);
					((MusicData)musicData).applyShapeType(position);
				}
				break;
			case 32:
				if(position == 0){
					if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
						clickAction = 2;
						((EventFilter) getGLParent().getGLParent().getGLParent()).accept(this,
								12, clickAction, 0, null);
					}
				}
				else{
					if(musicData != null){
						((MusicData)musicData).setAltImage(null, position);
						((MusicData)musicData).applyAltImage(null, position);
						}
				}
				break;
			case 33:
				if(position == 0){
					if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
						clickAction = 1;
						((EventFilter) getGLParent().getGLParent().getGLParent()).accept(this,
								12, clickAction, 0, null);
					}
				}
				else{
					if(musicData != null){
						((MusicData)musicData).setVariantImage(null, position);
						((MusicData)musicData).applyVariantImage(null, position);
						}
				}
				break;
			}
		} else if (parent == tab2List) {
			// Second list: position 0 forwards code 4 with playingPath for type 29 and code 3 for
			// type 31; other positions store the choice.
			tab2Adapter.setSelectedIndex(position);
			switch(musicType){
			case 29:
				if(position == 0){
					if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
						clickAction = 4;
						((EventFilter) getGLParent().getGLParent().getGLParent()).accept(this,
								12, clickAction, 0, ((MusicData)musicData).playingPath);
					}
				}
				else{
					if(musicData != null){
					((MusicData)musicData).setPlayingFallback(null, position);
					((MusicData)musicData).applyPlayingFallback(null, position);
					}
				}
				break;
			case 31:
				if(position == 0){
					if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
						clickAction = 3;
						((EventFilter) getGLParent().getGLParent().getGLParent()).accept(this,
								12, clickAction, 0, null);
					}
				}
				else{
					if(musicData != null){
					((MusicData)musicData).setPlayingImage(null, position);
					((MusicData)musicData).applyPlayingImage(null, position);
					}
				}
				break;
				default:
					break;
			}
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		
		updateTabSelection(previousElement, currentElement);
	}
}
