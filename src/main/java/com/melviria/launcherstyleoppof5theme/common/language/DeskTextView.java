/*
 * TextView that, when inflated from XML, re-applies its android:text and android:hint resources
 * through the language manager so themed strings are shown.
 */
package com.melviria.launcherstyleoppof5theme.common.language;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DeskTextView extends TextView {

    public DeskTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(LanguageManager.getInstance() != null){
            LanguageManager.getInstance().applyResourceText(this, attrs);
        }
    }

    public DeskTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(LanguageManager.getInstance() != null){
            LanguageManager.getInstance().applyResourceText(this, attrs);
        }
    }
    
    /**
     * Code-built views have no attributes and keep whatever text is set on them.
     */
    public DeskTextView(Context context) {
        super(context);
    }
}
