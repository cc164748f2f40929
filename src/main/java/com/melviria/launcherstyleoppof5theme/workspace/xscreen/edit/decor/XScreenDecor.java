/*
 * Base panel for the x-screen element editors. Subclasses compare the static current and previous
 * DecorElement selection against their own elements array to pick a tab and slide between
 * sub-panels. It also supplies dialog helpers for font, text case and text content that write
 * results back into an XElementText. Every dialog is added to the list given through setDialogs
 * and removed in its dismiss listener, so setDialogs must be called before any helper runs. Touch
 * events are consumed so they stop at the panel.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.go.gl.animation.Animation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.view.GLRelativeLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.FontRegistry;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.TimeFormatAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElementText;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.EditTextDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class XScreenDecor extends GLRelativeLayout implements GLView.OnTouchListener {
	/**
	 * Tabs a decor panel can show. invalid means no tab has been chosen yet.
	 */
	public static enum DecorElement {
		invalid,
		font, 
		text, 
		shadow,
		texture,
		edging,
		filling,
		edges,
		filleter,
		background, 
		gauge,
		prefix,
		suffix,
		bezel, 
		hour,
		minute,
		index, 
		type,
		gps, 
		move, 
		anchor, 
		zoom, 
		rotate,
		music1, 
		music2, 
		select, 
		action, 
		animation,
		sound,
		transition
	}

	/**
	 * Static, so the chosen tab is shared by every decor instance and outlives any single panel. A
	 * subclass replaces it when the value is not among its own elements.
	 */
	protected static DecorElement currentElement = DecorElement.invalid;
	/**
	 * Tab that was selected before the latest change. animateSwitch slides only when this differs
	 * from currentElement.
	 */
	protected static DecorElement previousElement = DecorElement.invalid;
	/**
	 * Tabs this panel offers, in display order; each position matches the subclass's label and
	 * panel arrays. This must be set before getCurrentIndex or hasCurrentElement, because both
	 * iterate it.
	 */
	protected DecorElement[] elements;
	/**
	 * Open dialogs. The list is owned by whoever calls setDialogs and is shared with them.
	 */
	protected ArrayList<Dialog> dialogs;

	private boolean dialogOpening = false;

	public XScreenDecor(Context context) {
		super(context);
	}

	public XScreenDecor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScreenDecor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDialogs(ArrayList<Dialog> dialogs) {
		this.dialogs = dialogs;
	}

	/**
	 * Linear search for currentElement. It falls back to 0 when absent, so with currentElement
	 * invalid and elements {font, prefix} it returns 0.
	 */
	public int getCurrentIndex() {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == currentElement) {
				return i;
			}
		}
		return 0;
	}

	public void setElements(DecorElement[] elements) {
		this.elements = elements;
	}

	public boolean hasCurrentElement() {
		// True only if currentElement appears in elements; subclasses use this to decide whether
		// the shared selection applies to them.
		boolean has = false;
		for (DecorElement e : elements) {
			if (e == currentElement) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Returning true consumes every touch that reaches the panel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * A single picker per panel, created white; subclasses reuse it and set a new color each time
	 * it opens.
	 */
	protected ColorPickerDialog colorPicker = new ColorPickerDialog(mContext, Color.WHITE);

	/**
	 * Lists the registered font files with previews. Row positions 0–3 apply the default typeface
	 * in NORMAL, BOLD, ITALIC and BOLD_ITALIC; later rows load the asset at
	 * FontRegistry.getFontPath(position). The element's fontName then becomes that path.
	 */
	protected void showFontDialog(final XElementText xElementText, final GLTextView textViewFont,
			final GLTextView textViewStyle) {
		if (!dialogOpening) {
			dialogOpening = true;

			View v = LayoutInflater.from(mContext).inflate(R.layout.xscreen_timeformat_layout, null);
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(v);
			final AlertDialog dialog = builder.show();
			dialogs.add(dialog);
			dialogOpening = false;

			TextView titleTextView = (TextView) v.findViewById(R.id.title);
			titleTextView.setText(R.string.xscreen_select_font);

			final ListView listView = (ListView) v.findViewById(R.id.time_list);
			String[] files = FontRegistry.getInstance().getFontFiles();

			final TimeFormatAdapter adapter = new TimeFormatAdapter(mContext, files);
			adapter.setShowFontPreview(true);

			// Preselected row: the position of the element's fontName in files. It stays 0 when
			// the element or its fontName is null.
			int index = 0;
			if (xElementText != null && xElementText.fontName != null) {
				for (String file : files) {
					if (file.equals(xElementText.fontName)) {
						break;
					}
					index++;
				}
			}
			adapter.setSelectedIndex(index);

			listView.setAdapter(adapter);

			// Removing on dismiss keeps dialogs limited to windows that are still showing.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dia) {
					dialogs.remove(dialog);
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (dialog != null) {
						dialog.dismiss();
					}

					Typeface mFontRoboto = null;

					// If the typeface fails to load, the error is printed and the preview keeps
					// its old typeface. The element's font name is still updated below.
					try {
						switch (arg2) {
						case 0:
							mFontRoboto = Typeface.defaultFromStyle(Typeface.NORMAL);
							break;
						case 1:
							mFontRoboto = Typeface.defaultFromStyle(Typeface.BOLD);
							break;
						case 2:
							mFontRoboto = Typeface.defaultFromStyle(Typeface.ITALIC);
							break;
						case 3:
							mFontRoboto = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
							break;
						default:
							mFontRoboto = Typeface.createFromAsset(LauncherApplication.getInstance().getApplicationContext()
									.getAssets(), FontRegistry.getInstance().getFontPath(arg2));
							break;
						}
						if (textViewFont != null) {

							TextView textView = textViewFont.getTextView();
							textView.setTypeface(mFontRoboto);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (xElementText != null) {
						String ffsNew = FontRegistry.getInstance().getFontPath(arg2);
						// When a preset font is picked, the case is switched to upper (type 1).
						// This matches applyTextStyle, which forces type 1 for preset fonts.
						for (String font : FontRegistry.PRESET_FONTS) {
							if (ffsNew != null && ffsNew.equals(font)) {
								applyTextStyle(xElementText, textViewStyle, false, 1);
								break;
							}
						}
						xElementText.setFontName(ffsNew);
					}
					adapter.clearCache();
				}
			});

		}
	}

	/**
	 * Offers lower, sentence and upper case buttons. Each one dismisses the dialog and calls
	 * applyTextStyle with 2, 0 or 1.
	 */
	protected void showTextStyleDialog(final XElementText xElementText, final GLTextView textViewStyle) {
		if (!dialogOpening) {
			dialogOpening = true;
			View v = LayoutInflater.from(mContext).inflate(R.layout.xscreen_textstyle_layout, null);

			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(v);

			final AlertDialog dialog = builder.show();
			dialogs.add(dialog);
			dialogOpening = false;

			final String currentFont = xElementText.fontName;
			boolean modify = false;
			TextView lower = (TextView) v.findViewById(R.id.lower_case);
			TextView sentence = (TextView) v.findViewById(R.id.sentence_case);
			final TextView upper = (TextView) v.findViewById(R.id.upper_case);
			for (final String font : FontRegistry.PRESET_FONTS) {
				if (currentFont != null && currentFont.equals(font)) {
					modify = true;
					break;
				}
			}
			// With a preset font only the upper case button stays active; the other two are
			// disabled and grayed.
			if (modify) {
				sentence.setEnabled(false);
				lower.setEnabled(false);
				int color = v.getResources().getColor(R.color.xscreen_color_gray);
				sentence.setTextColor(color);
				lower.setTextColor(color);
			}

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dia) {
					dialogs.remove(dialog);
				}
			});

			lower.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					applyTextStyle(xElementText, textViewStyle, false, 2);
				}
			});
			sentence.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					applyTextStyle(xElementText, textViewStyle, false, 0);
				}
			});
			upper.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					applyTextStyle(xElementText, textViewStyle, false, 1);
				}
			});
		}
	}

	// textType: 0 = sentence case, 1 = upper case, 2 = lower case
	protected void applyTextStyle(XElementText xElementText, GLTextView textView, boolean preview, int textType) {
		// A preset font overrides the requested textType with 1, so asking for lower case (2) on a
		// preset font still gives upper. With preview true only the label changes and the element
		// is left as it is, which is how panels show the stored case when they bind.
		String currentTypeFace = xElementText.fontName;
		for (final String font : FontRegistry.PRESET_FONTS) {
			if (currentTypeFace != null && currentTypeFace.equals(font)) {
				textType = 1;
				break;
			}
		}

		if (!preview && xElementText != null)
			xElementText.applyCase(textType);

		// A textType outside 0–2 leaves the label unchanged.
		if (textView != null) {
			switch (textType) {
			case 0:
				textView.setText(R.string.xscreen_sentence_case);
				break;
			case 1:
				textView.setText(R.string.xscreen_uppercase);
				break;
			case 2:
				textView.setText(R.string.xscreen_lowercase);
				break;
			}
		}
	}

	/**
	 * Slides only when the shared selection really changed and the indices differ. For example,
	 * going from index 2 to 0 passes toLeft true.
	 */
	protected void animateSwitch(GLView[] viewGroup, int oldIndex, int newIndex) {
		if (previousElement != currentElement && oldIndex != newIndex) {
			slideViews(viewGroup[oldIndex], viewGroup[newIndex], oldIndex > newIndex);
		}
	}

	/**
	 * Moves oldView out and newView in over 200 ms, each by oldView's width. With toLeft true and
	 * width 300, the old view travels 0→300 while the new one comes in from -300→0; with toLeft
	 * false the signs flip.
	 */
	private void slideViews(final GLView oldView, final GLView newView, boolean toLeft) {

		int width = oldView.getWidth();
		int towards_right = toLeft ? width : -width;
		int towards_left = -towards_right;

		TranslateAnimation outAnimation = new TranslateAnimation(0, towards_right, 0, 0);
		outAnimation.setDuration(200);
		TranslateAnimation inAnimation = new TranslateAnimation(towards_left, 0, 0, 0);
		inAnimation.setDuration(200);

		oldView.startAnimation(outAnimation);
		newView.startAnimation(inAnimation);

		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility changes only after the outgoing animation ends, so both views are
				// drawn during the slide.
				oldView.setVisibility(View.GONE);
				newView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Empty hook that subclasses override to redraw their selection.
	 */
	public void refresh() {
	}
	
	
	/**
	 * Edits element.content. On OK, an empty or whitespace-only entry is replaced by the hint
	 * string, so the content is never stored blank; Cancel only dismisses.
	 */
	protected void showEditTextDialog(final XElementText element) {
		final EditTextDialog dialog = new EditTextDialog(mContext);
		dialog.show();
		dialog.setTitle(R.string.xscreen_edit_text);
		dialog.setMessage(element.content);
				
		dialog.setOkButton(R.string.ok, new View.OnClickListener() {
			public void onClick(View v) {					
				if (dialog != null) {
					dialog.dismiss();
				}
				if(element != null) {
					String content = dialog.getMessage().toString();
					if(content != null && !content.trim().equals("")) {
						element.setContent(content);
					}else {
						element.setContent(getResources().getString(R.string.xscreen_text_element_hint));
					}
				}
			}
		});

		dialog.setCancelButton(R.string.cancel_upcase, new View.OnClickListener() {
			public void onClick(View v) {					
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});


	
	    // Asks for the keyboard about 100 ms after the dialog is shown. The request runs on a
	    // one-shot Timer thread that cancels itself.
	    final Timer timer = new Timer();
	    timer.schedule(new TimerTask() { 
	        public void run() { 
	        	timer.cancel();
	        	dialog.showKeyboard();
	        } 
	    }, 100); 

	
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dia) {
				dialogs.remove(dialog);
			}
		});
			
		// Registered after its dismiss listener is set, so it is always removed again when closed.
		dialogs.add(dialog);
	}

	@Override
	public boolean onTouch(GLView v, MotionEvent event) {
		return true;
	}

}
