/*
 * Holds an application's loaded label and icon, and keeps a process-wide cache of them keyed by
 * package name; get and put each lock the map.
 */
package com.dormerex.model;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

final class LabelIcon {
    
    CharSequence label;
    
    Drawable icon;
    
    static final HashMap<String, LabelIcon> APPLICATION_LABEL_ICONS 
            = new HashMap<String, LabelIcon>();
    
    static final LabelIcon get(String packageName) {
        synchronized (APPLICATION_LABEL_ICONS) {
            return APPLICATION_LABEL_ICONS.get(packageName);
        }
    }
    
    static final void put(String packageName, LabelIcon labelIcon) {
        synchronized (APPLICATION_LABEL_ICONS) {
            APPLICATION_LABEL_ICONS.put(packageName, labelIcon);
        }
    }
}
