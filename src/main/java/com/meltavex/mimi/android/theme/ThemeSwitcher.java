/*
 * Keeps one shared instance, returned by getInstance, holding a list of Themeable objects;
 * unregister removes an entry while holding that instance's lock.
 */
package com.meltavex.mimi.android.theme;

import java.util.ArrayList;
import java.util.List;

public class ThemeSwitcher {

    private static final ThemeSwitcher INSTANCE = new ThemeSwitcher();

    private List themeables = new ArrayList();

    public ThemeSwitcher() {
    }

    public static ThemeSwitcher getInstance() {
        return INSTANCE;
    }
    
    public static void reload() {
        
    }

    public static void apply() {
        
    }
    
    public static void save() {
        
    }
    
    public static void release() {
        
    }

    public final synchronized void unregister(Themeable instance) {
        // List.remove drops only the first equal entry, and an absent instance leaves the list
        // unchanged.
        themeables.remove(instance);
    }
   
}
