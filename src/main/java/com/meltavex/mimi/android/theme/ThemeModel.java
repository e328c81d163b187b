/*
 * Holds one theme archive's file name, package name and selection flag.
 */
package com.meltavex.mimi.android.theme;

public class ThemeModel {
    public String fileName;
    
    public String packageName;
    
    public boolean selected;
    
}
