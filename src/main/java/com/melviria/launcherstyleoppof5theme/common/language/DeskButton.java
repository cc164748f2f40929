/*
 * Button that, when inflated from XML, re-applies its text and hint through the language manager
 * so themed strings replace the defaults. It also switches its text color between two setting
 * colors as it is enabled or disabled.
 */
package com.melviria.launcherstyleoppof5theme.common.language;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * 设置界面button的样式封装
 */
public class DeskButton
    extends Button {

    public DeskButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(LanguageManager.getInstance() != null){
            LanguageManager.getInstance().applyResourceText(this, attrs);
        }
    }

    public DeskButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(LanguageManager.getInstance() != null){
            LanguageManager.getInstance().applyResourceText(this, attrs);
        }
    }
    
    /**
     * Built in code there are no attributes, so no themed text is applied.
     */
    public DeskButton(Context context) {
        super(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled buttons use the item title color and disabled ones the summary color, replacing
        // any text color set earlier.
        if(enabled){
            setTextColor(getResources().getColor(R.color.desk_setting_item_title_color));
        }else{
            setTextColor(getResources().getColor(R.color.desk_setting_item_summary_color));
        }
    }

}
