/*
 * Shows a PDF named by the launching intent in a reader view under a header bar with a title, a
 * back button and a reset button. onCreate sets the layout, configures the reader library's global
 * state, wires listeners and then opens the file, since the listeners and init reach views through
 * lazy getters that need the layout. One Document opened from the path goes to the reader, and
 * reset hands it over again. The header hides two seconds after opening and a tap on the reader
 * toggles it.
 */
package jp.brarovo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.reader.PDFReader;

import jp.brarovo.library.Logger;

public class PDFPreviewActivity extends Activity {
	/**
	 * Keys for the intent extras read by getFileName and getFilePath; a launcher puts the display
	 * name and the file path under these.
	 */
	public static final String EXTRAS_KEY_FILENAME = "extras_key_fileName";
	public static final String EXTRAS_KEY_FILEPATH = "extras_key_filePath";

	public static final String TAG = PDFPreviewActivity.class.getSimpleName();

	private Document document;
	private ImageButton backButton;
	private ImageButton resetButton;
	private TextView labelTextView;
	private View headerView;
	private String filePath;

	private final Handler handler = new Handler();
	private PDFReader pdfReader;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set resources
		setContentView(R.layout.file_pdf_preview);

		// global settings for pdf reader
		String key = getString(R.string.pdfviewer_key);
		String email = getString(R.string.pdfviewer_email);
		String company = getString(R.string.pdfviewer_company);
		// Library-wide settings, taken from string resources, are set before init makes any
		// Document or reader call.
		Global.Init(this, 0, company, email, key);
		Global.debug_mode = false;
		Global.zoomLevel = 10;

		// set initial settings
		setOnListener();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The reader lets go of the Document before the Document itself is closed, and the
		// library's temporary files are removed last.
		getPDFReader().PDFClose(); //important!
		getDocument().Close(); //important!
		Global.RemoveTmp();
		super.onDestroy();
	}

	// *********************************************
	// Setup
	// *********************************************

	private void init() {
		try {
			getLabelTextView().setText(getFileName());
			getPDFReader().requestFocus();
			getDocument().Close(); //important!
			int ret = getDocument().Open(getFilePath(), null);
			// A nonzero result means the open failed, so the reader is never given the document,
			// and reset, which gives it again, is turned off.
			if (ret != 0) {
				Toast.makeText(this, R.string.FileNotFoundException, Toast.LENGTH_SHORT).show();
				getResetButton().setEnabled(false);

			} else {
				getPDFReader().PDFOpen(getDocument(), false, null);
				getPDFReader().PDFFind(1000);
			}
		} catch (Exception ex) {
			Toast.makeText(this, "ret", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
		try {
			// Hides the header 2000 ms after init runs, whether the open succeeded or failed.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setHeaderVisible(false);
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setOnListener() {
		getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getResetButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reset hands the reader the same Document again; init disables this button when
				// the open failed, so it is only live with an opened Document.
				getPDFReader().PDFOpen(getDocument(), false, null);
			}
		});
		// gestureDetector is declared at the end of the class and is null on the first call, so
		// the detector is built once.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					Logger.d(TAG, String.format("onSingleTapUp:%2s", e.getAction()));
					// isShown is false if the header or any ancestor is not visible, so a tap
					// shows a hidden header and hides a shown one.
					boolean isShown = getHeaderView().isShown();
					setHeaderVisible(!isShown);
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});
		}

		getPDFReader().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Logger.d(TAG, String.format("onTouch:%2s", event.getAction()));
				// The detector only watches the events; returning false leaves them unconsumed, so
				// the reader still handles them itself.
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	// *********************************************
	// Header View
	// *********************************************

	private void setHeaderVisible(boolean isVisible) {
		// GONE rather than INVISIBLE, so the hidden header gives up its layout space.
		if (isVisible) {
			getHeaderView().setVisibility(View.VISIBLE);
		} else {
			getHeaderView().setVisibility(View.GONE);
		}
	}

	// *********************************************
	// Member
	// *********************************************

	private PDFReader getPDFReader() {
		// Each view getter finds its view once and caches it; called before setContentView,
		// findViewById returns null, the field stays null and the lookup repeats on the next call.
		if (pdfReader == null) {
			pdfReader = (PDFReader) findViewById(R.id.PDFReader);
		}
		return pdfReader;
	}

	public Document getDocument() {
		// Created on first use and kept for the activity's life; init, reset and onDestroy share
		// this one instance.
		if (document == null) {
			document = new Document();
		}
		return document;
	}

	private String getFilePath() {
		if (filePath == null) {
			// Null when the extra is absent; the field then stays null, the lookup repeats each
			// call, and Open receives null.
			filePath = getIntent().getStringExtra(EXTRAS_KEY_FILEPATH);
		}
		return filePath;
	}

	public String getFileName() {
		if (fileName == null) {
			fileName = getIntent().getStringExtra(EXTRAS_KEY_FILENAME);
		}
		return fileName;
	}

	private ImageButton getBackButton() {
		if (backButton == null) {
			backButton = (ImageButton) findViewById(R.id.BackButton);
		}
		return backButton;
	}

	public TextView getLabelTextView() {
		if (labelTextView == null) {
			labelTextView = (TextView) findViewById(R.id.LabelView);
		}
		return labelTextView;
	}

	private ImageButton getResetButton() {
		if (resetButton == null) {
			resetButton = (ImageButton) findViewById(R.id.ResetButton);
		}
		return resetButton;
	}

	private View getHeaderView() {
		if (headerView == null) {
			headerView = findViewById(R.id.HeaderLayout);
		}
		return headerView;
	}

	/**
	 * Set once in setOnListener and fed every touch on the reader.
	 */
	private GestureDetector gestureDetector;

}
