/*
 * Classifies the device as a tablet from its screen size in pixels.
 */
package com.velmedex.dotsandcoloring;

import android.content.Context;
import android.util.DisplayMetrics;

public class Helpers {
	
	static boolean isTablet(Context context){		
		DisplayMetrics dimension = context.getResources().getDisplayMetrics();
        // Tablet means both sides are at least 728 px, or exactly 1024 by 600 in either
        // orientation.
        if (dimension.heightPixels >= 728 && dimension.widthPixels>=728 || ((dimension.heightPixels == 600 && dimension.widthPixels == 1024) ||(dimension.heightPixels == 1024 && dimension.widthPixels == 600))) {
        	return true;
        }
        return false;
	} 
}
