/*
 * Lists the contents of one remote directory, whose path arrives as an intent extra, and opens
 * folders or files chosen from it. Each onResume runs a FileListTask with the stored session and
 * CSRF keys unless a download is running; on success the label, upload button and sorted rows are
 * refreshed. On any task failure an alert is shown whose click sends error codes 900 to 999 to the
 * login screen. Tapping a folder stacks a new instance of this screen for that path, while tapping
 * a viewable file either opens the cached copy at once or clears the cache, downloads it with a
 * FileDownloadTask and then picks a viewer by file type. The path of the last file opened is kept
 * in preferences so a repeat tap can skip the download, and the cache is cleared when the screen
 * finishes.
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

import java.util.Collections;
import java.util.List;

import jp.brarovo.adapter.DataObject;
import jp.brarovo.adapter.FileArrayAdapter;
import jp.brarovo.adapter.FileObject;
import jp.brarovo.adapter.FileObjectComparator;
import jp.brarovo.library.FileToCash;
import jp.brarovo.library.PrivatePreferences;
import jp.brarovo.task.FileDownloadTask;
import jp.brarovo.task.FileListTask;

/**
 * ファイルリスト画面
 * 選択ファイルの種類に応じて適切なViewerを起動します。
 */
public class FileListActivity extends LoginActivity {

	/** フォルダリスト画面遷移 ディレクトリパスのキー **/
	public static final String EXTRAS_KEY_DIRPATH = "extras_key_dirpath";

	/** TAG */
	public static final String TAG = FileListActivity.class.getSimpleName();

	/**
	 * ディレクトリパス
	 */
	private String dirPath;

	/**
	 * ファイルリスト
	 */
	private ListView fileListView;

	/**
	 * ファイルリストアダプター
	 */
	private FileArrayAdapter fileArrayAdapter;

	/**
	 * ファイルデータオブジェクト
	 */
	private FileObject fileObject;

	/**
	 * ディレクトリ名を表示するのに使う。
	 */
	private TextView labelTextView;

	/**
	 * バックボタン
	 */
	private ImageButton backButton;

	/**
	 * アプリ設定ボタン
	 */
	private ImageButton appSettingButton;

	/**
	 * アップロードボタン
	 */
	private ImageButton upLoadButton;

	/**
	 * ファイルリストを取得するタスク
	 */
	private FileListTask fileListTask;

	/**
	 * ファイルを取得するタスク
	 */
	private FileDownloadTask fileDownloadTask;

	/**
	 * onCreate処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView and setOnListener, because every view getter uses
		// findViewById and caches what it finds.
		setContentView(R.layout.file_list);
		initView();
		setOnListener();
	}

	/**
	 * onResume処理
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched on each resume, not only on create, so returning from a child
		// folder, a viewer or the upload screen shows fresh contents.
		executeFileListTask();
	}

	/**
	 * Activity pause
	 */
	@Override
	protected void onPause() {
		// The cache is cleared only when this screen is closing, not when a viewer started from it
		// merely covers it.
		if (isFinishing()) {
			FileToCash.clearAll(this);
		}
		super.onPause();
	}

	/**
	 * destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初期化処理
	 */
	private void initView() {
		try {
			// Keeps row children from taking focus, so a tap reaches the list's item click
			// listener.
			getFileListView().setItemsCanFocus(false);
			getFileListView().setAdapter(getFileArrayAdapter());
			// Hidden until a list result marks the directory as uploadable.
			getUpLoadButton().setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Viewの更新処理
	 * 
	 * @param fileDataObject
	 */
	private void updateView(DataObject fileDataObject) {
		try {
			String nowDirName = fileDataObject.getNowDirName();
			String mainDirName = fileDataObject.getMainDirName();
			boolean Uploadable = fileDataObject.isUploadable();
			// When the current name is empty the main directory name is shown; for example "" and
			// "Docs" give the label Docs.
			if (nowDirName.length() > 0) {
				// 現在のディレクトリ名
				getLabelTextView().setText(nowDirName);
			} else {
				// メインディレクトリ名
				getLabelTextView().setText(mainDirName);
			}
			if (Uploadable) {
				// アップロードボタン	表示
				getUpLoadButton().setVisibility(View.VISIBLE);
				// Stores this directory's path under the upload preference each time an uploadable
				// listing arrives; starUpLoadActivity passes no path in its intent.
				PrivatePreferences.setApiUploadDirPath(this, getDirPath());
			} else {
				// アップロードボタン	非表示
				getUpLoadButton().setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * FileArrayAdapter を更新する。
	 * 
	 * @param datas
	 */
	private void updateAdapter(List<FileObject> datas) {
		try {

			// ファイルとフォルダをソート
			FileObjectComparator comparator = new FileObjectComparator();
			// Sorted in place with FileObjectComparator before display, so the list handed over by
			// the task is itself reordered.
			Collections.sort(datas, comparator);

			// Clear then addAll replaces the rows wholesale, so an empty list leaves an empty
			// screen rather than stale rows.
			getFileArrayAdapter().clear();
			getFileArrayAdapter().addAll(datas);
			getFileArrayAdapter().notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listener設定処理
	 */
	private void setOnListener() {
		try {
			getBackButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			getAppSettingButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startAppSettingActivity();
				}
			});

			getFileListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The clicked row's object becomes the shared fileObject that
							// isPreview, isFileCash, the download, switchViewerActivity and most
							// viewer starters read, so it must be set before any of them run.
							FileObject fileObject = (FileObject) getFileListView()
									.getItemAtPosition(position);
							setFileObject(fileObject);
							// フォルダの閲覧
							if (fileObject.isFolder()) {
								startFileListActivity();
							}
							// ファイルの読み込み
							else if (isPreview()) {
								// Example: after file A was downloaded and opened, the stored path
								// equals A, so tapping A again opens the viewer directly; tapping
								// B instead clears the cache and downloads B first.
								if (isFileCash()) {
									switchViewerActivity();
								} else {
									// The cache is cleared before each download;
									// switchViewerActivity records the downloaded file's path once
									// the viewer is started.
									FileToCash.clearAll(getApplicationContext());
									excuteFileDownloadTask();
								}
							}
						}
					});

			getUpLoadButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					starUpLoadActivity();
				}
			});

			// アラートダイアログのListenerを設定する。
			setOnDialogClickListener(new OnDialogClickListener());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * プレビュー することができるか判断
	 * 
	 * @return
	 */
	private boolean isPreview() {
		// A false result has already shown the toast, so callers need not report it themselves.
		boolean isPreview = true;
		// VIEW_TYPE_NONE shows a toast and opens nothing.
		if (getFileObject().getViewer() == FileObject.VIEW_TYPE_NONE) {
			Toast.makeText(this, R.string.FileViewErrorToast,
					Toast.LENGTH_LONG).show();
			isPreview = false;
		}
		return isPreview;
	}

	/**
	 * 選択したファイルがPreference.apiFilePathキャッシュされてるか判断する。
	 * 
	 * @return
	 */
	private boolean isFileCash() {
		String prevPath = PrivatePreferences.getApiFilePath(this);
		String filePath = getFileObject().getFilePath();
		// Both checks are needed: the stored path says which file was last opened, and
		// FileToCash.isFile must also report a cached file, which fails after a clearAll.
		return (prevPath.equals(filePath) && FileToCash.isFile());
	}

	/**
	 * fileListTaskを実行する。
	 */
	private void executeFileListTask() {
		try {
			// No listing starts while a download is running, so a resume during a download does
			// not start a fetch alongside it; this call also creates the download task if none
			// exists.
			if (getFileDownloadTask().getStatus() != AsyncTask.Status.RUNNING) {
				String sessionKey = PrivatePreferences.getSessionKey(this);
				String csrfKey = PrivatePreferences.getCsrfKey(this);
				getFileListTask().setOnTaskListener(
						new OnFileListTaskListener());
				// If the previous list task is still pending or running, execute throws
				// IllegalStateException, which the catch below absorbs, so only one listing runs
				// at a time.
				getFileListTask().execute(sessionKey, csrfKey, getDirPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * fileListTaskを取得
	 */
	private FileListTask getFileListTask() {
		// A finished AsyncTask cannot be executed again, so a fresh one replaces it; a pending or
		// running one is returned as is.
		if (fileListTask == null
				|| fileListTask.getStatus() == AsyncTask.Status.FINISHED) {
			fileListTask = new FileListTask(this);
		}
		return fileListTask;
	}

	/**
	 * fileDownloadTaskを実行する。
	 */
	private void excuteFileDownloadTask() {
		try {
			String sessionKey = PrivatePreferences.getSessionKey(this);
			String csrfKey = PrivatePreferences.getCsrfKey(this);
			getFileDownloadTask().setOnTaskListener(
					new OnFileDownloadTaskListener());
			getFileDownloadTask().execute(sessionKey, csrfKey,
					getFileObject().getFilePath(), getFileObject().isPdf());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ファイル種類に応じて適切なViewerを起動する。
	 */
	private void switchViewerActivity() {
		// The PDF and the three office types all open the PDF preview. Any value not listed
		// opens nothing, yet the path below is still stored.
		switch (getFileObject().getViewer()) {
		case FileObject.VIEW_TYPE_PDF:
			starPdfPreviewActivity();
			break;
		case FileObject.VIEW_TYPE_TEXT:
			startTextPreviewActivity();
			break;
		case FileObject.VIEW_TYPE_IMAGE:
			startImagePreviewActivity();
			break;
		case FileObject.VIEW_TYPE_MOVIE:
			startVideoPlayerActivity();
			break;
		case FileObject.VIEW_TYPE_SOUND:
			startSoundPlayerActivity();
			break;
		case FileObject.VIEW_TYPE_PPT:
			starPdfPreviewActivity();
			break;
		case FileObject.VIEW_TYPE_DOC:
			starPdfPreviewActivity();
			break;
		case FileObject.VIEW_TYPE_XLS:
			starPdfPreviewActivity();
			break;
		}
		// Preference APIキャッシュしているFilePath設定
		String filePath = getFileObject().getFilePath();
		// Recorded after the viewer is started, so isFileCash treats this file as cached on its
		// next tap.
		PrivatePreferences.setApiFilePath(this, filePath);
	}

	/**
	 * fileDownloadTaskを取得
	 */
	private FileDownloadTask getFileDownloadTask() {
		// Same reuse rule as getFileListTask.
		if (fileDownloadTask == null
				|| fileDownloadTask.getStatus() == AsyncTask.Status.FINISHED) {
			fileDownloadTask = new FileDownloadTask(this);
		}
		return fileDownloadTask;
	}

	/**
	 * ラベルテキストビューを取得
	 * 
	 * @return
	 */
	private TextView getLabelTextView() {
		if (labelTextView == null) {
			labelTextView = (TextView) findViewById(R.id.LabelView);
		}
		return labelTextView;
	}

	/**
	 * バックボタンを取得
	 * 
	 * @return
	 */
	private ImageButton getBackButton() {
		if (backButton == null) {
			backButton = (ImageButton) findViewById(R.id.BackButton);
		}
		return backButton;
	}

	/**
	 * アプリ設定ボタンを取得
	 * 
	 * @return
	 */
	private ImageButton getAppSettingButton() {
		if (appSettingButton == null) {
			appSettingButton = (ImageButton) findViewById(R.id.SettingButton);
		}
		return appSettingButton;
	}

	/**
	 * ListView を取得
	 * 
	 * @return
	 */
	private ListView getFileListView() {
		if (fileListView == null) {
			fileListView = (ListView) findViewById(R.id.FileListView);
		}
		return fileListView;
	}

	/**
	 * ArrayAdapter を取得
	 * 
	 * @return
	 */
	private FileArrayAdapter getFileArrayAdapter() {
		if (fileArrayAdapter == null) {
			fileArrayAdapter = new FileArrayAdapter(this,
					R.layout.file_list_row);
		}
		return fileArrayAdapter;
	}

	/**
	 * ディレクトリ Path を取得
	 * 
	 * @return
	 */
	private String getDirPath() {
		if (dirPath == null) {
			// Taken once from the launching intent's EXTRAS_KEY_DIRPATH extra; when the extra is
			// absent the field stays null and the lookup repeats on each call.
			dirPath = getIntent().getStringExtra(EXTRAS_KEY_DIRPATH);
		}
		return dirPath;
	}

	/**
	 * FileListActivityの起動
	 */
	protected void startFileListActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					FileListActivity.class);
			// The child screen lists the tapped folder, and each level is a separate activity, so
			// back returns to the parent folder.
			intent.putExtra(EXTRAS_KEY_DIRPATH, getFileObject().getFilePath());
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AppSettingActivityの起動
	 */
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

	/**
	 * ImagePreviewActivityの起動
	 */
	protected void startImagePreviewActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					ImagePreviewActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra(ImagePreviewActivity.EXTRAS_KEY_FILEPATH,
					FileToCash.getFilePath());
			intent.putExtra(ImagePreviewActivity.EXTRAS_KEY_FILENAME,
					getFileObject().getFileName());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * VideoPlayerActivityの起動
	 */
	protected void startVideoPlayerActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					VideoPlayerActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra(VideoPlayerActivity.EXTRAS_KEY_FILEPATH,
					FileToCash.getFilePath());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SoundPlayerActivityの起動
	 */
	protected void startSoundPlayerActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					SoundPlayerActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra(SoundPlayerActivity.EXTRAS_KEY_FILEPATH,
					FileToCash.getFilePath());
			intent.putExtra(SoundPlayerActivity.EXTRAS_KEY_FILENAME,
					getFileObject().getFileName());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * TextPreviewActivityの起動
	 */
	protected void startTextPreviewActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					TextPreviewActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra(TextPreviewActivity.EXTRAS_KEY_FILEPATH,
					FileToCash.getFilePath());
			intent.putExtra(TextPreviewActivity.EXTRAS_KEY_FILENAME,
					getFileObject().getFileName());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * PDFPreviewActivityの起動
	 */
	protected void starPdfPreviewActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					PDFPreviewActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra(PDFPreviewActivity.EXTRAS_KEY_FILEPATH,
					FileToCash.getFilePath());
			intent.putExtra(PDFPreviewActivity.EXTRAS_KEY_FILENAME,
					getFileObject().getFileName());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * UpLoadActivityの起動
	 */
	protected void starUpLoadActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					UpLoadActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ファイルオブジェクトを取得
	 * 
	 * @return
	 */
	public FileObject getFileObject() {
		if (fileObject == null) {
			// Lazily creates an empty FileObject so callers reaching it before any tap never see
			// null.
			fileObject = new FileObject();
		}
		return fileObject;
	}

	/**
	 * ファイルオブジェクトを設定
	 * 
	 * @param fileObject
	 */
	public void setFileObject(FileObject fileObject) {
		this.fileObject = fileObject;
	}

	/**
	 * アップロードボタンを取得
	 * 
	 * @return
	 */
	public ImageButton getUpLoadButton() {
		if (upLoadButton == null) {
			upLoadButton = (ImageButton) findViewById(R.id.UpLoadButton);
		}
		return upLoadButton;
	}

	/**
	 * FileListTask OnTaskListener
	 */
	private class OnFileListTaskListener implements FileListTask.OnTaskListener {

		@Override
		public void onPreExecute() {
			Bundle bundle = new Bundle();
			String message = getResources().getString(
					R.string.ProgressDialogMessage);
			bundle.putString(KEY_DIALOG_MESSAGE, message);
			// The progress dialog id is shared with the download listener, so listing and
			// downloading reuse one cached dialog.
			showDialog(TYPE_PROGERESS_DIALOG, bundle);
		}

		@Override
		public void onPostExecute() {
			// Skipped once the screen is finishing or destroyed, for example when the user backs
			// out while the listing is still loading.
			if (!isFinishing() && !isDestroyed()) {
				dismissDialog(TYPE_PROGERESS_DIALOG);
			}
		}

		@Override
		public void onCancelled() {
			if (!isFinishing() && !isDestroyed()) {
				dismissDialog(TYPE_PROGERESS_DIALOG);
			}
		}

		@Override
		public void onPostExecuteSuccess(DataObject dataObject,
				List<FileObject> fileList) {
			// The label and upload button are updated from the directory data before the rows are
			// replaced.
			updateView(dataObject);
			updateAdapter(fileList);
		}

		@Override
		public void onPostExecuteFailed(int code, String message) {
			Bundle bundle = new Bundle();
			// The code is stored with the alert so OnDialogClickListener can decide, through
			// getErrorCode, whether to go to login.
			bundle.putInt(KEY_DIALOG_ERROR_CODE, code);
			bundle.putString(KEY_DIALOG_MESSAGE, message);
			bundle.putString(KEY_DIALOG_BUTTON_POSITIVE, getResources()
					.getString(R.string.AlertErrorPositive));
			showDialog(TYPE_ALERT_DIALOG, bundle);
		}
	}

	/**
	 * FileDownloadTask OnTaskListener
	 */
	private class OnFileDownloadTaskListener implements
			FileDownloadTask.OnTaskListener {

		@Override
		public void onPreExecute() {
			Bundle bundle = new Bundle();
			String message = getResources().getString(
					R.string.ProgressDialogMessage);
			bundle.putString(KEY_DIALOG_MESSAGE, message);
			showDialog(TYPE_PROGERESS_DIALOG, bundle);
		}

		@Override
		public void onPostExecute() {
			if (!isFinishing() && !isDestroyed()) {
				dismissDialog(TYPE_PROGERESS_DIALOG);
			}
		}

		@Override
		public void onCancelled() {
			if (!isFinishing() && !isDestroyed()) {
				dismissDialog(TYPE_PROGERESS_DIALOG);
			}
		}

		@Override
		public void onPostExecuteSuccess(String filePath) {
			// The returned path is not used; switchViewerActivity reads the cached file through
			// FileToCash and the tapped item from fileObject.
			switchViewerActivity();
		}

		@Override
		public void onPostExecuteFailed(int code, String message) {
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_DIALOG_ERROR_CODE, code);
			bundle.putString(KEY_DIALOG_MESSAGE, message);
			bundle.putString(KEY_DIALOG_BUTTON_POSITIVE, getResources()
					.getString(R.string.AlertErrorPositive));
			showDialog(TYPE_ALERT_DIALOG, bundle);
		}
	}

	/**
	 * AlertDialog リスナー
	 * エラーコードが900番台の場合はログイン画面を起動する。
	 */
	private class OnDialogClickListener implements
			DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			int errorCode = getErrorCode();
			// The check covers 900 through 999: 901 opens the login screen, while 1000 or 404 only
			// let the alert close.
			if (errorCode >= 900 && errorCode < 1000) {
				startLoginActivity();
			}
			// それ以外の場合は 他の処理はしない
		}
	}
}
