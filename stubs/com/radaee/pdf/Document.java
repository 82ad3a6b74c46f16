/*
 * Stand-in for the PDF library's Document, which no package registry serves. It renders
 * nothing: while no licence is active (always, see Global) Open returns an error code.
 */
package com.radaee.pdf;

import java.io.File;

public class Document {

	/** Open's error codes: no active licence, and a file that can't be opened. */
	public static final int ERR_LICENSE = -3;
	public static final int ERR_OPEN = -1;

	private String path;

	public int Open(String path, String password) {
		if (!Global.isLicensed()) {
			return ERR_LICENSE;
		}
		if (path == null || !new File(path).isFile()) {
			return ERR_OPEN;
		}
		this.path = path;
		return 0;
	}

	public void Close() {
		path = null;
	}
}
