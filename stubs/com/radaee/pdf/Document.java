/*
 * Stand-in for the PDF library's Document, which no package registry serves. It renders
 * nothing: no licence is ever active (see Global), so Open always returns the licence error.
 */
package com.radaee.pdf;

/**
 * Open ignores path and password; the library's opens that file.
 */
public class Document {

	/** Open's error code while no licence is active. */
	public static final int ERR_LICENSE = -3;

	public int Open(String path, String password) {
		return ERR_LICENSE;
	}

	public void Close() {
	}
}
