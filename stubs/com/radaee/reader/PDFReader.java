/*
 * Stand-in for the PDF library's reader view, which no package registry serves. It draws no
 * pages; it only holds the document it was given until PDFClose.
 */
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;

/**
 * PDFOpen ignores paging and listener; PDFFind searches nothing, unlike the library's.
 */
public class PDFReader extends View {

	public interface PDFReaderListener {
	}

	private Document document;

	public PDFReader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void PDFOpen(Document document, boolean paging, PDFReaderListener listener) {
		this.document = document;
	}

	public void PDFFind(int direction) {
	}

	public void PDFClose() {
		document = null;
	}
}
