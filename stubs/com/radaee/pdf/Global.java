/*
 * Stand-in for the PDF library's Global class, which no package registry serves. It keeps the
 * library's licence check in force: Init refuses every key, so no licence is ever active.
 */
package com.radaee.pdf;

import android.app.Activity;

/**
 * Init ignores every argument; the library's checks the key against them.
 */
public class Global {

	public static boolean debug_mode;
	public static float zoomLevel;

	/** The licence check: this stand-in holds no key and refuses every one. */
	public static boolean Init(Activity activity, int licenseType, String company, String mail,
			String key) {
		return false;
	}

	/** The library's temporary files: the stand-in makes none. */
	public static void RemoveTmp() {
	}
}
