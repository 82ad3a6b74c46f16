/*
 * Shows the text of one file, read through TextReader from a path in the Intent extras, under a
 * label taken from the file-name extra. The back button closes the screen. A read failure shows a
 * toast instead.
 */
package jp.brarovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import jp.brarovo.library.TextReader;

public class TextPreviewActivity extends Activity {

	// TAG
	public static final String TAG = TextPreviewActivity.class.getSimpleName();
	/**
	 * These key strings must match the ones used by whatever Intent starts this screen, otherwise
	 * getFilePath and getFileName return null.
	 */
	public static final String EXTRAS_KEY_FILEPATH = "extras_key_filePath";
	public static final String EXTRAS_KEY_FILENAME = "extras_key_fileName";

	private String fileName;
	private String filePath;
	private TextView labelTextView; // ラベル表示
	private ImageButton backButton; // 戻るボタン
	private TextView previewTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_text_preview);

		// The text is loaded once in onCreate and is not reloaded on resume.
		updateView();
		setOnListener();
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
		super.onDestroy();
	}

	// ---------------------------------------------------------
	// リスナーインスタンス定義
	// ---------------------------------------------------------
	private void setOnListener() {
		getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// ---------------------------------------------------------
	// ビューの更新
	// ---------------------------------------------------------
	private void updateView() {
		try {
			// The read comes before both setText calls, so any exception, including a null path,
			// leaves both the preview and the label empty and shows only the toast.
			String str = TextReader.readFile(this, getFilePath());
			getPreviewTextView().setText(str);
			getLabelTextView().setText(getFileName());
		} catch (Exception e) {
			Toast.makeText(this, R.string.FileNotFoundException,
					Toast.LENGTH_SHORT).show();
		}
	}

	// ---------------------------------------------------------
	// Extras のファイルパスの取得
	// ---------------------------------------------------------
	private String getFilePath() {
		// Returns null when the Intent has no extras bundle or no path under the key; the result
		// is cached only once it is non-null.
		if (filePath == null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				filePath = bundle.getString(EXTRAS_KEY_FILEPATH);
			}
		}
		return filePath;
	}

	// -------------------------------------------------------------
	// 各種ビュー取得
	// -------------------------------------------------------------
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

	public String getFileName() {
		if (fileName == null) {
			// The label shows null text if this extra is missing, since no fallback exists.
			fileName = getIntent().getStringExtra(EXTRAS_KEY_FILENAME);
		}
		return fileName;
	}

	public TextView getPreviewTextView() {
		if (previewTextView == null) {
			previewTextView = (TextView) findViewById(R.id.previewTextView);
		}
		return previewTextView;
	}
}
