/*
 * Reads the screen's density and pixel size from the Context's display metrics and converts dp
 * sizes to pixels.
 */
package com.adsmogo.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdsMogoScreenCalc {
	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int convertToScreenPixels(int dp, double density) {
		// Adding 0.5 before the cast rounds to nearest for non-negative input: 25 dp at density
		// 1.5 is 37.5 + 0.5, giving 38; a negative product is truncated toward zero instead.
		return (int) (dp * density + 0.5);
	}

	/** {width, height} in pixels. */
	public static int[] getWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
