/*
 * A process-wide String-to-String map singleton. initialize creates it, or empties the existing
 * one, and returns it. getInstance throws IllegalStateException until initialize has run.
 */
package com.ixleria.scorecard.helpers;

import java.util.HashMap;

public class BitmapCache extends HashMap<String, String> {
    private static BitmapCache instance = null;

    public static BitmapCache initialize(){
        if (instance != null) {
            // Re-initialising clears the same object, so references held from earlier calls see
            // the emptied map.
            instance.clear();
        }else{
            instance = new BitmapCache();
        }

        return instance;
    }

    public static BitmapCache getInstance(){
        if (instance == null)
            throw new IllegalStateException(
                    "BitmapCache must be explicitly initialized. Call init() first.");
        else return instance;
    }

}
