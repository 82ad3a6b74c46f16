/*
 * Builds the two dialogs its subclasses show through showDialog: a non-cancelable progress dialog
 * and an alert with one positive button. Callers pass the message, error code and button label in
 * a Bundle under the KEY_ constants. onCreateDialog builds a dialog the first time an id is shown,
 * and onPrepareDialog refreshes it on every later show. The error code of the latest alert is kept
 * in a field so the registered click listener can read it.
 */
package jp.brarovo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * アラートとプログレスダイアログを制御する
 */
public class DialogActivity extends Activity {

	/** TAG */
	public static final String TAG = DialogActivity.class.getSimpleName();

	/** プログレスダイアログ生成用のキー */
	public static final int TYPE_PROGERESS_DIALOG = 0;

	/** アラートダイアログ生成用のキー */
	public static final int TYPE_ALERT_DIALOG = 1;

	/** プログレスダイアログ、アラートダイアログ メッセージのキー */
	public static final String KEY_DIALOG_MESSAGE = "key_dialog_message";

	/** アラートダイアログエラーコードのキー */
	public static final String KEY_DIALOG_ERROR_CODE = "key_dialog_error_code";

	/** アラートダイアログポジティブボタンのキー */
	public static final String KEY_DIALOG_BUTTON_POSITIVE = "key_dialog_button_positive";

	/** アラートダイアログのリスナー */
	private DialogInterface.OnClickListener onClickListener;

	/** エラーコード */
	private int errorCode;

	/**
	 * onCreateDialog処理
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		try {
			switch (id) {
			case TYPE_PROGERESS_DIALOG:
				ProgressDialog progressDialog = new ProgressDialog(this);
				String message = bundle.getString(KEY_DIALOG_MESSAGE);
				progressDialog.setMessage(message);
				// Not cancelable, so the back key cannot close it; only a dismissDialog call in
				// code hides it.
				progressDialog.setCancelable(false);
				dialog = progressDialog;
				break;
			case TYPE_ALERT_DIALOG:
				setErrorCode(bundle.getInt(KEY_DIALOG_ERROR_CODE));
				String msgData = bundle.getString(KEY_DIALOG_MESSAGE);
				String posiData = bundle.getString(KEY_DIALOG_BUTTON_POSITIVE);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DialogActivity.this);
				builder.setMessage(msgData);
				// The listener and button label are bound once here; since the dialog is cached
				// per id, a listener or label given after the first alert is not picked up.
				builder.setPositiveButton(posiData, onClickListener);
				dialog = builder.create();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/**
	 * onPrepareDialog処理
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		switch (id) {
		case TYPE_PROGERESS_DIALOG:
			String message = bundle.getString(KEY_DIALOG_MESSAGE);
			ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage(message);
			break;
		case TYPE_ALERT_DIALOG:
			// Only the error code and message are refreshed on reuse; a missing code reads as 0.
			setErrorCode(bundle.getInt(KEY_DIALOG_ERROR_CODE));
			String msgData = bundle.getString(KEY_DIALOG_MESSAGE);
			AlertDialog aDialog = (AlertDialog) dialog;
			aDialog.setMessage(msgData);
			break;
		}
	}

	/**
	 * アラートダイアログのリスナーを取得
	 * 
	 * @return
	 */
	public DialogInterface.OnClickListener getOnDialogClickListener() {
		return onClickListener;
	}

	/**
	 * アラートダイアログのリスナーを設定
	 * 
	 * @param onClickListener
	 */
	public void setOnDialogClickListener(DialogInterface.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
