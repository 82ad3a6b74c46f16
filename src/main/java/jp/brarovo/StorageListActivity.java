/*
 * Shows the entries of one storage folder as a list and lets the user open subfolders or upload
 * files. The folder path and optional label come from the launching Intent; getFolder and
 * getLabelValue read them once and cache them. Each onResume reloads the adapter from the folder's
 * current entries. A tapped directory opens a new instance of this activity for that path, while a
 * tapped file goes to a FileUploadTask that gets stored session and CSRF keys and an upload API
 * path. The task's callbacks show and dismiss the progress and error dialogs inherited from
 * LoginActivity, and error codes 900–999 lead to the login screen.
 */
package jp.brarovo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import jp.brarovo.adapter.StorageArrayAdapter;
import jp.brarovo.library.PrivatePreferences;
import jp.brarovo.task.FileUploadTask;

public class StorageListActivity extends LoginActivity {

	public static final String TAG = StorageListActivity.class.getSimpleName();
	public static final String EXTRAS_KEY_FILEPATH = "extras_key_filepath";
	public static final String EXTRAS_LABEL_VALUE = "extras_label_value";

	private ListView fileListView; // 表示されるファイルとディレクトの一覧表示用
	private StorageArrayAdapter adapter; // 一覧表示のアダプター
	private FileUploadTask task; // ファイルアップロードタスク

	/**
	 * Filled on first use from the EXTRAS_KEY_FILEPATH extra and reused after that; it stays null
	 * when the extra is absent.
	 */
	private File folder; // 表示中のフォルダ
	/**
	 * Set on each list click before branching, because both startDirectoryListActivity and
	 * executeTask read the chosen entry through getFile.
	 */
	private File file; // 選択しているファイル
	/**
	 * Comes from the EXTRAS_LABEL_VALUE extra, or from the folder's own name when that extra is
	 * missing, for example when a subfolder instance is started with only a path.
	 */
	private String labelValue; // 表示中のフォルダ名 or ストレージ名
	private TextView labelTextView;

	private ImageButton backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_list);
		init(); // 初期化処理
		setListener(); // 各種リスナーセット
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a subfolder or another screen lists what the
		// folder holds at that moment.
		update(); // Storageの更新
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// -------------------------------------------------------------
	// 初期化処理
	// -------------------------------------------------------------
	private void init() {
		try {
			// If both the label extra and the folder are missing, getLabelValue throws; the catch
			// then skips the adapter setup below, and update later only prints the exception.
			getLabelTextView().setText(getLabelValue());
			adapter = new StorageArrayAdapter(this, R.layout.storage_list_row);
			getFileListView().setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------
	// リスナーセット
	// -------------------------------------------------------------
	private void setListener() {
		try {
			// リストアイテムの押下
			getFileListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The adapter holds File objects from listFiles, so the item can be
							// cast straight back to File.
							File file = (File) getFileListView()
									.getItemAtPosition(position);
							// The entry may have been deleted since the list was built; such a
							// click is ignored and the current selection is left as it was.
							if (file.exists() == false) {
								return;
							}
							setFile(file);
							if (file.isDirectory()) {
								startDirectoryListActivity(); // フォルダの場合
							} else {
								executeTask(); // ファイルの場合
							}
						}
					});

			// 戻るボタンの押下
			getBackButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// ダイアログの ボタンクリックのセット
			setOnDialogClickListener(new OnDialogClickListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------
	// Storage更新
	// -------------------------------------------------------------
	private void update() {
		try {
			// If the folder is not a directory or unreadable, listFiles returns null and the list
			// stays as it was; a null folder throws, which is caught. A folder with no entries
			// empties the list.
			if (getFolder().listFiles() != null) {
				adapter.clear();
				adapter.addAll(getFolder().listFiles());
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------
	// アップロードタスク実行
	// -------------------------------------------------------------
	private void executeTask() {
		try {
			// The keys and the API path are read again on every upload, so new values saved in
			// preferences apply to the next tap.
			String sessionKey = PrivatePreferences.getSessionKey(this);
			String csrfKey = PrivatePreferences.getCsrfKey(this);
			String api = PrivatePreferences.getApiUploadDirPath(this);
			// The listener is attached before execute so that onPreExecute already reaches this
			// activity's progress dialog.
			getFileUploadTask().setOnTaskListener(new OnTaskListener());
			getFileUploadTask().execute(sessionKey, csrfKey, api, getFile());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------
	// ダイアログの押下処理
	// -------------------------------------------------------------
	private class OnDialogClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// getErrorCode is inherited from LoginActivity; only codes from 900 through 999
			// inclusive open login, so 950 starts it while 899 or 1000 do nothing here.
			int code = getErrorCode();
			if (code >= 900 && code < 1000) {
				startLoginActivity(); // ログインアクティビティの起動
			}
		}
	}

	// -------------------------------------------------------------
	// ファイルアップロードのリスナー
	// -------------------------------------------------------------
	private class OnTaskListener implements FileUploadTask.OnTaskListener {

		@Override
		public void onPreExecute() {
			Bundle bundle = new Bundle();

			String msg = getResources().getString(
					R.string.ProgressDialogMessage);
			bundle.putString(KEY_DIALOG_MESSAGE, msg);
			showDialog(TYPE_PROGERESS_DIALOG, bundle);
		}

		@Override
		public void onPostExecute() {
			// Dismissal is skipped when the activity is finishing or destroyed, because its
			// managed dialogs are being torn down by then.
			if (isFinishing() == false && isDestroyed() == false) {
				dismissDialog(TYPE_PROGERESS_DIALOG);
			}
		}

		@Override
		public void onCancelled() {
			if (isFinishing() == false && isDestroyed() == false) {
				dismissDialog(TYPE_PROGERESS_DIALOG);
			}
		}

		@Override
		public void onPostExecuteSuccess(String fileName) {
			// Shows the file name reported by the task after a successful upload.
			Toast.makeText(getApplicationContext(), fileName,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPostExecuteFailed(int code, String message) {
			Bundle bundle = new Bundle();

			// The code is placed in the bundle with the message, and the dialog button listener
			// later checks it against the 900–999 range.
			bundle.putInt(KEY_DIALOG_ERROR_CODE, code);
			bundle.putString(KEY_DIALOG_MESSAGE, message);
			String button = getResources().getString(
					R.string.AlertErrorPositive);
			bundle.putString(KEY_DIALOG_BUTTON_POSITIVE,
					button);
			showDialog(TYPE_ALERT_DIALOG, bundle);
		}

	}

	// -------------------------------------------------------------
	// アップロードタスク取得
	// -------------------------------------------------------------
	private FileUploadTask getFileUploadTask() {
		// An AsyncTask instance can be executed only once, so a new one is made when none exists
		// or the last one has FINISHED; otherwise the same instance is returned.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new FileUploadTask(this);
		}
		return task;
	}

	// -------------------------------------------------------------
	// 表示するフォルダとラベルを取得
	// -------------------------------------------------------------
	public File getFolder() {
		if (folder == null) {
			// With no path extra, folder stays null and the lookup is tried again on the next
			// call.
			String folderPath = getIntent().getStringExtra(EXTRAS_KEY_FILEPATH);
			if (folderPath != null) {
				folder = new File(folderPath);
			}
		}
		return folder;
	}

	public String getLabelValue() {
		if (labelValue == null) {
			labelValue = getIntent().getStringExtra(EXTRAS_LABEL_VALUE);
		}
		if (labelValue == null) {
			labelValue = getFolder().getName();
		}
		return labelValue;
	}

	// -------------------------------------------------------------
	// 各種ビュー取得
	// -------------------------------------------------------------
	private ListView getFileListView() {
		if (fileListView == null) {
			fileListView = (ListView) findViewById(R.id.FileListView);
		}
		return fileListView;
	}

	private TextView getLabelTextView() {
		if (labelTextView == null) {
			labelTextView = (TextView) findViewById(R.id.LabelView);
		}
		return labelTextView;
	}

	private ImageButton getBackButton() {
		if (backButton == null) {
			backButton = (ImageButton) findViewById(R.id.BackButton);
		}
		return backButton;
	}

	// -------------------------------------------------------------
	// アクティビティ起動
	// -------------------------------------------------------------
	// ディレクトリリストアクティビティ起動
	protected void startDirectoryListActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					StorageListActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			// Only the path is passed, so the child instance falls back to the folder name for its
			// label.
			intent.putExtra(EXTRAS_KEY_FILEPATH, getFile().getPath());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// アプリ設定画面起動
	protected void startAppSettingActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					AppSettingActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public File getFile() {
		if (file == null) {
			// Ensures callers never receive null, even before any entry has been chosen.
			file = new File(new String());
		}
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
