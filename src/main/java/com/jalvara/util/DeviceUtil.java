/*
 * Classifies the running device by checking its reported Build.MODEL against two fixed lists of
 * model names: one for models treated as capable and one for models treated as slow. The two
 * checks are independent, so a model in neither list makes both return false and callers need
 * their own fallback for unlisted devices.
 */
package com.jalvara.util;

import android.os.Build;

import com.dormerex.util.ArrayUtils;

public final class DeviceUtil {
    
    /**
     * Entries are checked against Build.MODEL, so each one is the model string a device reports.
     */
    static final String[] GOOD_PERFORMANCE_MODELS = {
        "Droid",
        "HTC Desire",
        "Nexus One",
        "PC36100",
        "Milestone",
        "ADR6300",
        "XT720",
        "A853",
        
        "SHW-M100S",
        
        "Liquid",
        
        "Galaxy",
    };
    
    static final String[] LOW_PERFORMANCE_MODELS = {
        "GT-I5700",
        "HERO200",
        "HTC Hero",
        "HTC Magic",
        "Hero",
        "T-Mobile myTouch 3G Slide",
        "HTC Dream",
        "T-Mobile myTouch 3G",
        
        "Romcook's SuperBad G1",
        "T-Mobile G1",
        "DAMAGEDHERO200",
        "htc_hero",
        "Pulse",
        "MB200",
        "aHero",
        "AOSP Hero Androbin",
        "Geeksphone ONE",
        "HTC Magic running Smoki",
        "U8230",
        "HTC Heroc",
        "HTC Dream G1",
        "Hero_Vanilla",
        "Google Ion",
        
        "32A Magic GiantRider Port",
        "AOSP on Sapphire (US)",
        "T-Mobile G2 Touch",
        "Smoki_HTCMagic",
        
        "Eris",
        "SO-01B",
        
        "SPH-M900",
        "GT-I5700",
        
        "X10i",
        
        "HTC Tattoo",
        
        "Docomo HT-03A", 
        "MB300",
        "HTC Legend",
    };
    
    public static boolean isModelLowPerformance() {
        // Membership is decided by ArrayUtils.contains; a name listed twice, as one is here,
        // changes nothing.
        return ArrayUtils.contains(LOW_PERFORMANCE_MODELS, Build.MODEL);
    }
    
    public static boolean isModelGoodPerformance() {
        return ArrayUtils.contains(GOOD_PERFORMANCE_MODELS, Build.MODEL);
    }

}
