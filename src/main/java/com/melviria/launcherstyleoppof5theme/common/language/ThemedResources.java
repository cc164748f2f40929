/*
 * Resources subclass that turns each requested id into its entry name and looks up an entry with
 * that name in a second Resources object for a configured package. getText uses the theme string
 * whenever one exists. The two array getters load their own array first and switch to the theme
 * array only when both have the same length. When no theme Resources is set, every call goes
 * straight to the superclass.
 */
package com.melviria.launcherstyleoppof5theme.common.language;

import android.content.res.Resources;

/**
 * 优先从主题资源包中按同名条目读取文字和数组资源的Resources，
 * 主题资源包中找不到时使用自身的资源。
 */
public class ThemedResources extends Resources {
    private Resources      themeResources;
    private String         themePackage;
    protected ThemedResources() {
        super(null);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence ret = null;
        if (themeResources != null) {
            String name = getResourceEntryName(id);
            ret = findThemeText(name);
            if (ret != null) {
                return ret;
            }
        }

        return super.getText(id);
    }

    private CharSequence findThemeText(String name) {
        int id = 0;
        CharSequence ret = null;
        try {
            // getIdentifier returns 0 for a missing name, and getText(0) then throws
            // NotFoundException. That exception is swallowed, so a null result means fall back.
            id = themeResources.getIdentifier(name, "string", themePackage);
            ret = themeResources.getText(id);
        } catch(Resources.NotFoundException e) {
            ;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        CharSequence[] ret = null;

        CharSequence[] origArray = null;
        // Loaded before the theme lookup, so an id missing from the app's own resources throws
        // here even if the theme has it.
        origArray = super.getTextArray(id);

        if (themeResources != null) {
            // get string array name
            String name = getResourceEntryName(id);
            try {
                id = themeResources.getIdentifier(name, "array", themePackage);
                ret = themeResources.getTextArray(id);
                // The theme array must match the original length: three themed entries replace a
                // three-entry array, while four would fall back to the original.
                if (ret != null && origArray != null && ret.length == origArray.length) {
                    return ret;
                }
            } catch(Resources.NotFoundException e) {
                ;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return origArray;
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        String[] ret = null;

        String[] origArray = null;
        origArray = super.getStringArray(id);

        if (themeResources != null) {
            // get string array name
            String name = getResourceEntryName(id);
            try {
                id = themeResources.getIdentifier(name, "array", themePackage);
                ret = themeResources.getStringArray(id);
                // Same equal-length rule as getTextArray.
                if (ret != null && origArray != null && ret.length == origArray.length) {
                    return ret;
                }
            } catch(Resources.NotFoundException e) {
                ;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return origArray;
    }
}
