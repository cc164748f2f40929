/*
 * EditText that, when inflated from XML, re-applies its android:text and android:hint resources
 * through the language manager if an instance exists, so themed strings take effect.
 */
package com.melviria.launcherstyleoppof5theme.common.language;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DeskEditText extends EditText {

    public DeskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(LanguageManager.getInstance() != null){
            LanguageManager.getInstance().applyResourceText(this, attrs);
        }
    }

    public DeskEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(LanguageManager.getInstance() != null){
            LanguageManager.getInstance().applyResourceText(this, attrs);
        }
    }
}
