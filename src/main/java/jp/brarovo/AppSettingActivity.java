/*
 * Settings screen whose buttons close it, open the terms-of-use or privacy URL in an outside
 * viewer, or log out. Logout runs a LogoutTask with the stored session key and shows a progress
 * dialog while it runs. It opens the login screen whether the call succeeds or fails. A logout
 * still running when the screen finishes is cancelled in onPause.
 */
package jp.brarovo;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import jp.brarovo.library.PrivatePreferences;
import jp.brarovo.task.LogoutTask;

/**
 * アプリ設定画面
 * ログアウト処理
 * 利用規約表示
 * プライバシー規約表示
 */
public class AppSettingActivity extends LoginActivity {

	/** TAG */
	public static final String TAG = AppSettingActivity.class.getSimpleName();

	/** バックボタン */
	private ImageButton backButton;

	/** サービス 利用規約 ボタン */
	private Button termsButton;

	/** プライバシー規約 ボタン */
	private Button policyButton;

	/** ログアウト ボタン */
	private Button logoutButton;

	/** LogoutTask */
	private LogoutTask logoutTask;

	/**
	 * onCreate処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * onRestart
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Activity onPause処理
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Cancel only when the screen is really closing; an ordinary pause, such as opening the
		// terms URL, leaves a running logout alone.
		if (isFinishing()) {
			finishLogoutTask();
		}
	}

	/**
	 * Viewの初期化
	 */
	public void init() {
		// Must run before setOnListener, because the button getters call findViewById, which finds
		// nothing until the layout is set.
		setContentView(R.layout.app_setting);
		setOnListener();
	}

	/**
	 * リスナーの登録
	 */
	private void setOnListener() {
		getBackButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		getTermsButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startTermsActivity();
			}
		});

		getPolicyButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPolicyActivity();
			}
		});

		getLogoutButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				excuteLogoutTask();
			}
		});
	}

	/**
	 * LogoutTaskの実行
	 */
	private void excuteLogoutTask() {
		try {
			// A new task is built only when none exists or the last one finished, because an
			// AsyncTask can be executed only once; a second tap while a logout is pending or
			// running does nothing.
			if (logoutTask == null
					|| logoutTask.getStatus() == AsyncTask.Status.FINISHED) {
				logoutTask = new LogoutTask(this);
				logoutTask.setOnTaskListener(new OnLogoutTaskTaskListener());
				String sessionKey = PrivatePreferences.getSessionKey(this);
				logoutTask.execute(sessionKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * LogoutTaskの終了
	 */
	private void finishLogoutTask() {
		if (logoutTask != null && !logoutTask.isCancelled()) {
			// Passing true lets the running background work be interrupted, not just flagged as
			// cancelled.
			logoutTask.cancel(true);
		}
	}

	/**
	 * バックボタンを取得
	 * 
	 * @return
	 */
	private ImageButton getBackButton() {
		// Looked up once and cached, so later calls return the same view.
		if (backButton == null) {
			backButton = (ImageButton) findViewById(R.id.BackButton);
		}
		return backButton;
	}

	/**
	 * サービス 利用規約 ボタンを取得
	 * 
	 * @return
	 */
	private Button getTermsButton() {
		if (termsButton == null) {
			termsButton = (Button) findViewById(R.id.TermsButton);
		}
		return termsButton;
	}

	/**
	 * プライバシー規約 ボタンを取得
	 * 
	 * @return
	 */
	private Button getPolicyButton() {
		if (policyButton == null) {
			policyButton = (Button) findViewById(R.id.PolicyButton);
		}
		return policyButton;
	}

	/**
	 * ログアウトボタンを取得
	 * 
	 * @return
	 */
	private Button getLogoutButton() {
		if (logoutButton == null) {
			logoutButton = (Button) findViewById(R.id.LogoutButton);
		}
		return logoutButton;
	}

	/**
	 * 利用規約のURLを開く
	 */
	protected void startTermsActivity() {
		try {
			// The address comes from a string resource; any failure to open it, such as no app
			// able to view the URL, is caught and only printed.
			Uri uri = Uri.parse(getString(R.string.url_termsofuse));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * プライバシー規約のURLを開く
	 */
	protected void startPolicyActivity() {
		try {
			Uri uri = Uri.parse(getString(R.string.url_privacy));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * LogoutTask OnTaskListener
	 */
	private class OnLogoutTaskTaskListener implements LogoutTask.OnTaskListener {

		@Override
		public void onPreExecute() {
			Bundle bundle = new Bundle();
			String message = getResources().getString(
					R.string.ProgressDialogMessage);
			bundle.putString(KEY_DIALOG_MESSAGE, message);
			// The message travels in a Bundle under KEY_DIALOG_MESSAGE, the key the dialog
			// creation and preparation code reads for the progress dialog.
			showDialog(TYPE_PROGERESS_DIALOG, bundle);
		}

		@Override
		public void onPostExecute() {
			// Dismissal is skipped when the screen is already finishing or destroyed, so a task
			// ending after the user leaves does not dismiss a dialog on a closing screen.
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

		/**
		 * Success and failure both end on the login screen, so the user is sent back to log in
		 * even if the server did not confirm the logout.
		 */
		@Override
		public void onPostExecuteSuccess() {
			// ログイン画面の起動
			startLoginActivity();
		}

		@Override
		public void onPostExecuteFailed(String message) {
			// ログイン画面の起動
			startLoginActivity();
		}
	}
}
