/*
 * Top screen that loads a list of TopFileObject folders in the background on every resume and
 * shows them in a list. TopListTask receives the stored session and CSRF keys and returns the
 * folder list, or a code and message that are shown in an alert. Tapping a folder stores its path
 * and starts FileListActivity with that path. A settings button opens AppSettingActivity. As in
 * the other list screens, the alert's button sends error codes 900–999 to the login screen through
 * LoginActivity.
 */
package jp.brarovo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.List;

import jp.brarovo.adapter.TopFileArrayAdapter;
import jp.brarovo.adapter.TopFileObject;
import jp.brarovo.library.PrivatePreferences;
import jp.brarovo.task.TopListTask;

public class TopListActivity extends LoginActivity {

	public final static String TAG = TopListActivity.class.getSimpleName();
	private ListView folderListView;
	private ImageButton appSettingButton;
	/**
	 * Created on first use by getTopFileArrayAdapter, so initView and updateAdapter share the same
	 * instance.
	 */
	private TopFileArrayAdapter topFileArrayAdapter;
	/**
	 * Replaced by getTopListTask once the previous run has FINISHED.
	 */
	private TopListTask topListTask;
	/**
	 * Set from the tapped row just before FileListActivity is started, and read back by
	 * setFileListActivity.
	 */
	private String dirPath; // 選択された folder path

	// -------------------------------------------------------------
	// Activity の各種メソッドオーバライド
	// -------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		setContentView(R.layout.top_list);
		initView();
		setOnListener();
	}

	@Override
	protected void onResume() {
		// The folder list is fetched again on every resume, so changes made on other screens show
		// up when the user returns.
		executeTopListTask();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// -------------------------------------------------------------
	// View 初期化
	// -------------------------------------------------------------
	private void initView() {
		try {
			// Keeps focusable widgets inside each row from taking focus, so that row clicks reach
			// the list's OnItemClickListener.
			getFolderListView().setItemsCanFocus(false);
			getFolderListView().setAdapter(getTopFileArrayAdapter());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateAdapter(List<TopFileObject> contents) {
		try {
			// The old rows are cleared first, so each successful fetch replaces the list rather
			// than adding to it.
			getTopFileArrayAdapter().clear();
			getTopFileArrayAdapter().addAll(contents);
			getTopFileArrayAdapter().notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------
	// イベントリスナーセット
	// -------------------------------------------------------------
	private void setOnListener() {
		try {
			// settingBtn
			getAppSettingButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAppSettingActivity();
				}
			});

			// ListView (FolderListView)
			getFolderListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							// Items come from TopFileArrayAdapter, so each one is a TopFileObject.
							TopFileObject object = (TopFileObject) parent
									.getItemAtPosition(position);
							// The path must be stored before the next call, because
							// setFileListActivity reads it through getDirPath.
							setDirPath(object.getDirPath());
							setFileListActivity();
						}
					});

			// ダイアログの ボタンクリックのセット
			setOnDialogClickListener(new OnDialogClickListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------
	// TopFileObject のリストを取得するタスク実行
	// -------------------------------------------------------------
	private void executeTopListTask() {
		try {
			String sessionKey = PrivatePreferences.getSessionKey(this);
			String csrfKey = PrivatePreferences.getCsrfKey(this);
			// The listener is attached to the same instance that is executed, since getTopListTask
			// returns the cached task unless it has finished.
			getTopListTask().setOnTaskListener(new OnTopListTaskListener());
			// If the cached task is still pending or running, execute throws and the catch below
			// prints it, so no second fetch starts.
			getTopListTask().execute(sessionKey, csrfKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------
	// タスクの取得
	// -------------------------------------------------------------
	private TopListTask getTopListTask() {
		// An AsyncTask can run only once, so a fresh task is made when none exists or the last one
		// has FINISHED.
		if (topListTask == null
				|| topListTask.getStatus() == AsyncTask.Status.FINISHED) {
			topListTask = new TopListTask(this);
		}
		return topListTask;
	}

	// -------------------------------------------------------------
	// 設定ボタン
	// -------------------------------------------------------------
	private ImageButton getAppSettingButton() {
		if (appSettingButton == null) {
			appSettingButton = (ImageButton) findViewById(R.id.SettingButton);
		}
		return appSettingButton;
	}

	private void startAppSettingActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					AppSettingActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			// The settings screen is started as a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------
	// ListView
	// -------------------------------------------------------------
	private ListView getFolderListView() {
		if (folderListView == null) {
			folderListView = (ListView) findViewById(R.id.ListView);
		}
		return folderListView;
	}

	private void setFileListActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					FileListActivity.class);
			// FileListActivity reads this path under its own EXTRAS_KEY_DIRPATH key.
			intent.putExtra(FileListActivity.EXTRAS_KEY_DIRPATH, getDirPath());
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------
	// Adapter
	// -------------------------------------------------------------
	private TopFileArrayAdapter getTopFileArrayAdapter() {
		if (topFileArrayAdapter == null) {
			topFileArrayAdapter = new TopFileArrayAdapter(this,
					R.layout.top_list_row);
		}
		return topFileArrayAdapter;
	}

	// -------------------------------------------------------------
	// 選択されたフォルダパス
	// -------------------------------------------------------------
	public String getDirPath() {
		if (dirPath == null) {
			// Ensures the getter never returns null before any folder is chosen.
			dirPath = new String();
		}
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	// -------------------------------------------------------------
	// リスナークラス内クラス
	// -------------------------------------------------------------
	// フォルダ一覧取得リスナー
	private class OnTopListTaskListener implements
			TopListTask.OnTaskListener {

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
			// Dismissal is skipped once the activity is finishing or destroyed, because its
			// managed dialogs are gone by then.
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
		public void onPostExecuteSuccess(List<TopFileObject> list) {
			// A successful fetch replaces every row with the returned list.
			updateAdapter(list);
		}

		@Override
		public void onPostExecuteFailed(int code, String message) {
			Bundle bundle = new Bundle();

			// The code is kept in the bundle so that OnDialogClickListener can later test it
			// through getErrorCode.
			bundle.putInt(KEY_DIALOG_ERROR_CODE, code);
			bundle.putString(KEY_DIALOG_MESSAGE, message);
			String button = getResources().getString(
					R.string.AlertErrorPositive);
			bundle.putString(KEY_DIALOG_BUTTON_POSITIVE,
					button);
			showDialog(TYPE_ALERT_DIALOG, bundle);
		}
	}

	// ダイアログボタンリスナー
	private class OnDialogClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int code = getErrorCode();
			// Only 900 through 999 inclusive lead to login; for example 901 opens it, while 1000
			// leaves the user on this screen.
			if (code >= 900 && code < 1000) {
				startLoginActivity(); // ログインアクティビティの起動
			}
		}
	}
}
