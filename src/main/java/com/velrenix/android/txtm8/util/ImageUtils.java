/*
 * Converts sizes between dip and pixels using the display density. It also finds a drawable
 * resource by file name, through reflection on the generated R.drawable class.
 */
package com.velrenix.android.txtm8.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.velrenix.android.txtm8.R;

public class ImageUtils {
	private static final String IMAGE_DATA_PREFIX = "data:image/png;base64,";
	
	/**
	 * Returns null for a string that starts with the base64 PNG data prefix. It also returns null
	 * when no resource field matches the name or the lookup fails; those exceptions are printed,
	 * not thrown. A null image throws NullPointerException.
	 */
	public static Drawable getDrawable(Context context,String image){
		Drawable retVal = null;
		
		if(!image.startsWith(IMAGE_DATA_PREFIX)){
			try {
				// Resolve the drawable resource by file name without extension
				String fileName = image.substring(0,image.lastIndexOf('.'));
				LogUtil.getLogger().info(fileName);
				// The name is lowercased to match resource field names, so Icon_Home.png looks up
				// icon_home; getInt(null) works because the R fields are static.
				int drawableInt = R.drawable.class.getDeclaredField(fileName.toLowerCase()).getInt(null);
				LogUtil.getLogger().info(drawableInt);
				retVal = context.getResources().getDrawable( drawableInt);
				LogUtil.getLogger().info(retVal);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}
	
	public static int getPixFromDip(Context context,int dip){
		LogUtil.getLogger().info(dip);
		float d = context.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero: 5 dip at density 1.5 gives 7.5, returned as 7 pixels.
		int pix = (int)(dip * d);
		LogUtil.getLogger().info(d,pix);
		return pix;
	}
	
	public static float getDipFromPix(Context context,float pix){
		LogUtil.getLogger().info(pix);
		float d = context.getResources().getDisplayMetrics().density;
		// Inverse of getPixFromDip, kept as a float with no rounding: 30 pixels at density 2 gives
		// 15.0 dip.
		float dip = pix/d;
		LogUtil.getLogger().info(d,dip);
		return dip;
	}
}
