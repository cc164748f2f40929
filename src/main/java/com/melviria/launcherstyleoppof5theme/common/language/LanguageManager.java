/*
 * Holds one shared manager and its ThemedResources, which the Desk widgets and activity consult.
 * applyResourceText re-reads the text and hint resource ids from a view's XML attributes and sets
 * them again, so the strings are fetched anew through the view's context resources.
 */
package com.melviria.launcherstyleoppof5theme.common.language;

import android.util.AttributeSet;
import android.widget.TextView;

public class LanguageManager {
    /**
     * Null until assigned, so callers must check getInstance() before use.
     */
    private static LanguageManager instance;
    private ThemedResources themedResources;
    
    public static synchronized LanguageManager getInstance() {
        return instance;
    }
    
    public ThemedResources getThemedResources() {
        return themedResources;
    }

    /**
     * 让TextView从ThemedResources里读出动态更新的文字
     * @param viewExtended
     * @param attrs
     */
    public void applyResourceText(TextView viewExtended, AttributeSet attrs){
        if(themedResources != null){
            // getAttributeResourceValue returns the default 0 when android:text is absent or is
            // not a resource reference, such as literal text. Only positive ids are re-applied, so
            // literal text stays as inflated.
            int resIdText = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android", "text", 0);
            if(resIdText > 0){
                viewExtended.setText(resIdText);
            }
            int resIdHint = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android", "hint", 0);
            if(resIdHint > 0){
                viewExtended.setHint(resIdHint);
            }
        }        
    }
}
