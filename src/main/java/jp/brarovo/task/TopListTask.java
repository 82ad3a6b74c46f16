/*
 * Sends a session key and a CSRF key in a background POST to the top-list API, turns the JSON
 * reply into a flat list of TopFileObject rows, and reports the outcome to an optional listener on
 * the UI thread. doInBackground builds the list in display order: the private folder first, then a
 * label with the shared folders, then a label with the recent uploads. An error reply or a caught
 * exception becomes an error AsyncTaskResult instead of a list. onPostExecute passes that result
 * to the success or failure callback. The listener must be set before execute for onPreExecute to
 * reach it.
 */
package jp.brarovo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.brarovo.R;
import jp.brarovo.adapter.TopFileObject;
import jp.brarovo.library.HttpPostConnect;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopListTask extends AsyncTask<Object, Integer, AsyncTaskResult> {
	
	public static final String TAG = TopListTask.class.getSimpleName();
	
	/**
	 * Callbacks run on the UI thread. onPostExecute fires for every finished run, then exactly one
	 * of the success or failure callbacks if the result is non-null. A cancelled run gets
	 * onCancelled instead.
	 */
	public interface OnTaskListener {
		public void onPreExecute();
		public void onCancelled();
		public void onPostExecute();
		public void onPostExecuteSuccess(List<TopFileObject> list);
		public void onPostExecuteFailed(int code, String message);
	}
	
	private Context context;
	private OnTaskListener onTaskListener;
	
	/**
	 * The context is used from the background thread too, both for resource strings and for the
	 * HTTP call.
	 */
	public TopListTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (onTaskListener != null) {
			onTaskListener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {}

	@Override
	protected void onCancelled() {
		// The static HttpPostConnect is told to finish before the listener hears of the
		// cancellation.
		HttpPostConnect.finish();
		if (onTaskListener != null) {
			onTaskListener.onCancelled();
		}
	}
	
    public void setOnTaskListener(OnTaskListener onTaskListener) {
		this.onTaskListener = onTaskListener;
	}

	@SuppressWarnings("unchecked")
    @Override
    protected AsyncTaskResult doInBackground(Object... params) {

    	AsyncTaskResult asyncTaskResult;
    	
    	// A null result here means the listener gets only the bare onPostExecute, with neither the
    	// success nor the failure callback.
    	if (isCancelled()) {
    		asyncTaskResult = null;
    	} else if (params.length == 0 ) {
    		asyncTaskResult = null;
    	} else {
		    	try {
		    		// With exactly one parameter, reading params[1] throws, and so does a
		    		// non-String parameter; the RuntimeException handler turns either into an
		    		// error result carrying the exception message.
		    		String sessionKey = (String)params[0];
		    		String csrfKey = (String)params[1];

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// セッションキー
					nameValuePairs.add(new BasicNameValuePair("session_key", sessionKey));
					// CSRFキー
					nameValuePairs.add(new BasicNameValuePair("csrfkey", csrfKey));
					
					String urlFormat = context.getString(R.string.api_toplist);
					HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			    	String jsonString = HttpPostConnect.executeToString(context, urlFormat, entity );
					
					// A malformed body, or a missing "result" or "data" key, throws JSONException.
					// Because "data" is read before the result flag is checked, success and
					// failure replies alike must carry a data object.
					JSONObject jsonObject = new JSONObject(jsonString);
					
					// 結果(成否)
					boolean isResult = jsonObject.getBoolean("result");
					// データ
					JSONObject dataObject = jsonObject.getJSONObject("data");
					
					if (isResult) { //成功
						
						List<TopFileObject> topFileList = new ArrayList<TopFileObject>();
						
						// マイClip
						if (!dataObject.isNull("privatedir")) {
							JSONObject privatedirObject = dataObject.getJSONObject("privatedir");
							
							// < name > 表示名
							String folderName = privatedirObject.getString("name");
							// < dirpath > ディレクトリパス
							String dirPath = privatedirObject.getString("dirpath");
							
							topFileList.add(TopFileObject.createFolderObject(folderName, dirPath));
						}						

						// 共有フォルダ一覧
						JSONArray sharedirArray = dataObject.getJSONArray("sharedirlist");
						if (sharedirArray.length() > 0) {
							// 見出し(共有フォルダ)
							topFileList.add(TopFileObject.createLabelObject(context.getResources().getString(R.string.LoginTopShereName)));
							for (int i = 0; i < sharedirArray.length(); i++) {
								JSONObject sharedObject = sharedirArray.getJSONObject(i);
								// < name > 表示名
								String folderName = sharedObject.getString("name");
								// < dirpath > ディレクトリパス
								String dirPath = sharedObject.getString("dirpath");
								// < isowner > 管理権限
								boolean isOwner = sharedObject.getBoolean("isowner");
								Log.d(TAG, String.format("isOwner:%2s", isOwner));
								
								topFileList.add(TopFileObject.createShareFolderObject(folderName, dirPath, isOwner));
							}
						}
						
						// "uploadloglist" is required in the same way, and it also gets its label
						// only when it is non-empty.
						JSONArray uploadlogArray = dataObject.getJSONArray("uploadloglist");
						
						if (uploadlogArray.length() > 0) {
							
							// 見出し(最近の更新)
							topFileList.add(TopFileObject.createLabelObject(context.getResources().getString(R.string.LoginTopUpdateName)));

							for (int i = 0; i < uploadlogArray.length(); i++) {
							
								JSONObject uploadlogObject = uploadlogArray.getJSONObject(i);
								// < share_name >上がってきたフォルダ名
								String shareFolderName = uploadlogObject.getString("share_name");
								// < dirpath >更新対象ディレクトリのパス
								String dirPath = uploadlogObject.getString("dirpath");
								// < user_name >更新ユーザの名前(APIでの情報)
								String userName = uploadlogObject.getString("user_name");
								// < add_dttm >登録日時
								String addDttm = uploadlogObject.getString("add_dttm");
								// < filename >ファイル名
								String fileName = uploadlogObject.getString("filename");
								// < fileext >ファイル拡張子
								String fileExt = uploadlogObject.getString("fileext");
								// < filesize >ファイルサイズ
								long filesize = uploadlogObject.getLong("filesize");
								// < filesize_disp >ファイルサイズ表示用
								String filesizeDisp = uploadlogObject.getString("filesize_disp");
								// < viewer >ビューワ
								String fileViewer = uploadlogObject.getString("viewer");
								
								// Stays VIEW_TYPE_NONE for an unlisted viewer, and for "office"
								// with any extension other than the six listed.
								int fileIntViewer = TopFileObject.VIEW_TYPE_NONE;
								
								// Both the viewer and the extension are compared case-sensitively,
								// so "office" with "DOCX" stays VIEW_TYPE_NONE while "office" with
								// "docx" becomes VIEW_TYPE_DOC.
								if (fileViewer.equals("office")) {
									// office
									if (fileExt.equals("doc") || fileExt.equals("docx")) {
										fileIntViewer = TopFileObject.VIEW_TYPE_DOC;
									} else if (fileExt.equals("xls") || fileExt.equals("xlsx")) {
										fileIntViewer = TopFileObject.VIEW_TYPE_XLS;
									} else if (fileExt.equals("ppt") || fileExt.equals("pptx")) {
										fileIntViewer = TopFileObject.VIEW_TYPE_PPT;
									}
								} else if (fileViewer.equals("pdf")) {
									// pdf
									fileIntViewer = TopFileObject.VIEW_TYPE_PDF;
								} else if (fileViewer.equals("txt")) {
									// txt
									fileIntViewer = TopFileObject.VIEW_TYPE_TEXT;
								} else if (fileViewer.equals("image")) {
									// image
									fileIntViewer = TopFileObject.VIEW_TYPE_IMAGE;
								} else if (fileViewer.equals("movie")) {
									// movie
									fileIntViewer = TopFileObject.VIEW_TYPE_MOVIE;
								} else if (fileViewer.equals("sound")) {
									// sound
									fileIntViewer = TopFileObject.VIEW_TYPE_SOUND;
								}
								
								// ファイルリスト追加
								TopFileObject topFileObject = TopFileObject.createFileObject(shareFolderName, dirPath, userName, addDttm,
										fileName, fileExt, filesize,filesizeDisp, fileIntViewer);
								topFileList.add(topFileObject);
							}
							
						}
						
						// The list may be empty when the reply has no private folder and both
						// arrays are empty.
						asyncTaskResult = AsyncTaskResult.createNormalResult(topFileList);
						
					} else { // 失敗
						// エラーコード
						int code = dataObject.getInt("code");
						// エラーメッセージ
				    	String message = (String)dataObject.get("message");
				    	
				    	// The message is read with get and a cast, so a non-string message throws
				    	// ClassCastException and ends in the RuntimeException handler instead.
				    	asyncTaskResult = AsyncTaskResult.createErrorResult(code ,message);
					}
				
			} catch(RuntimeException e) {
				// The exception message can be null, so the failure callback may receive a null
				// message.
				asyncTaskResult = AsyncTaskResult.createErrorResult(e.getMessage());

			} catch(Exception e) {
				// JSON and I/O failures, as checked exceptions, all collapse into the single
				// localized R.string.Exception message.
				asyncTaskResult = AsyncTaskResult.createErrorResult(context.getResources().getString(R.string.Exception));
			}
    	}
    	
    	return asyncTaskResult;
    }
	
	@SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
		// With no listener set, the result is dropped.
		if (onTaskListener != null) {
			onTaskListener.onPostExecute();
			
			if (asyncTaskResult != null) {
				// 失敗:通信中断、共通エラー発生
				if (asyncTaskResult.isError()) {
					onTaskListener.onPostExecuteFailed(asyncTaskResult.getErrorCode(), asyncTaskResult.getMessage());
				} else { // 成功
					// The unchecked cast holds because the only non-error result is built from a
					// List of TopFileObject.
					List<TopFileObject> fileObjectList = (List<TopFileObject>)asyncTaskResult.getContent();
					onTaskListener.onPostExecuteSuccess(fileObjectList);
				}
			}
		}
    }
	
}
