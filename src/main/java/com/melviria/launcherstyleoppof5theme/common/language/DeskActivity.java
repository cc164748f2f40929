/*
 * Base Activity that serves the language manager's themed Resources when they exist and applies a
 * user-chosen locale to them. getResources prefers the ThemedResources held by LanguageManager and
 * otherwise falls back to the system resources. onConfigurationChanged, which also runs once from
 * onCreate, first syncs the themed resources with the system configuration and then overrides the
 * locale from the current_language preference.
 */
package com.melviria.launcherstyleoppof5theme.common.language;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;

import java.util.Locale;

public class DeskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the locale logic at creation too, because onConfigurationChanged is only invoked on
        // later configuration changes.
        onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public Resources getResources() {
        // Falls back to the system resources when there is no manager instance or it holds no
        // themed resources.
        LanguageManager lm = LanguageManager.getInstance();
        if(lm != null) {
            ThemedResources themedResources = lm.getThemedResources();
            if (themedResources != null) {
                return themedResources;
            }
        }
        return super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            Resources new_res = getResources();
            
            if(new_res instanceof ThemedResources) { 
                // 使ThemedResources的配置与系统资源保持一致
                new_res.updateConfiguration(super.getResources().getConfiguration(),
                        super.getResources().getDisplayMetrics());
            }
            
            Configuration config = new_res.getConfiguration();

            DisplayMetrics dm = new_res.getDisplayMetrics();
            Preferences preferences = Preferences.getInstance(this);
            String initLanguageValue = preferences.getString("current_language", "");
            
            // 根据用户自定义的语言情况设置
            if (initLanguageValue == null || initLanguageValue.equals("")) {
                // An empty or absent preference leaves the system locale untouched.
                return;
            }
            
            // A five-character value such as zh_CN splits into language zh (chars 0-1) and country
            // CN (chars 3-4), skipping index 2; any other length, such as en, is used whole as the
            // language.
            if (initLanguageValue.length() == 5) {
                String language = initLanguageValue.substring(0, 2);
                String country = initLanguageValue.substring(3, 5);
                config.locale = new Locale(language, country);
            } else {
                config.locale = new Locale(initLanguageValue);
            }
            
            // 语言更改后需要更新一下config
            new_res.updateConfiguration(config, dm);
        } catch(Exception e) {
            // Any failure, from preferences or updateConfiguration, is printed and swallowed, so
            // the activity keeps its current locale.
            e.printStackTrace();
        }
        
    }

}
