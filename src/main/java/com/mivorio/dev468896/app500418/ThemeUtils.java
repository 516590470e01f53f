/*
 * Static helpers that read the theme of a context. Each reader asks obtainStyledAttributes for a
 * one-element attribute array, reads index 0 and recycles the TypedArray in finally, so it is
 * released even when reading throws. getThemedContext only wraps the context and reads nothing.
 */
package com.mivorio.dev468896.app500418;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

/**
 * Colours and resources read from the current theme.
 */
public final class ThemeUtils {
	private ThemeUtils() {
	}

	/**
	 * The resource an attribute of the theme points at (e.g. R.attr.toolbar_theme), 0 if unset.
	 */
	public static int getAttributeResourceId(Context context, int attr) {
		// Index 0 is the single attribute asked for. The second 0 is what an unset attribute
		// gives.
		TypedArray a = context.obtainStyledAttributes(new int[] { attr });
		try {
			return a.getResourceId(0, 0);
		} finally {
			a.recycle();
		}
	}

	/**
	 * The context with the given theme laid over its own.
	 */
	public static Context getThemedContext(Context context, int themeRes) {
		// A new wrapper on every call, and the context passed in keeps its own theme.
		return new ContextThemeWrapper(context, themeRes);
	}

	/**
	 * The theme's primary text colour.
	 */
	public static int getTextColor(Context context) {
		// Black when the theme defines no textColorPrimary.
		return resolveColor(context, android.R.attr.textColorPrimary, Color.BLACK);
	}

	/**
	 * The colour drawn at the theme's disabled alpha: the "off" variant of that colour.
	 */
	public static int getSecondaryColor(Context context, int color) {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.disabledAlpha });
		float alpha;
		try {
			// 0.5 when the theme sets no disabledAlpha.
			alpha = a.getFloat(0, 0.5f);
		} finally {
			a.recycle();
		}
		// Only alpha is scaled. An opaque colour (alpha 255) with disabledAlpha 0.5 gets alpha
		// 128, since 127.5 rounds up. Red, green and blue are kept.
		return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color),
				Color.blue(color));
	}

	/**
	 * The colour a colour attribute of the theme holds (e.g. R.attr.colorPrimary), 0 if unset.
	 */
	public static int resolveColor(Context context, int attr) {
		return resolveColor(context, attr, 0);
	}

	/**
	 * Shared by both colour getters. The default is returned when the theme leaves the attribute
	 * unset.
	 */
	private static int resolveColor(Context context, int attr, int defaultColor) {
		TypedArray a = context.obtainStyledAttributes(new int[] { attr });
		try {
			return a.getColor(0, defaultColor);
		} finally {
			a.recycle();
		}
	}
}
