/*
 * Fetches one directory listing in the background and hands a folder descriptor plus its entries
 * to an optional listener. execute takes a session key, a CSRF key and a directory path, which
 * doInBackground posts as a UTF-8 form to api_filelist. It parses the JSON reply into a DataObject
 * and a list of FileObject and packs both into one AsyncTaskResult. onPostExecute unpacks that
 * result on the UI thread and calls the success or failure callback. On cancellation,
 * HttpPostConnect.finish and the listener's onCancelled run instead.
 */
package jp.brarovo.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.brarovo.R;
import jp.brarovo.adapter.DataObject;
import jp.brarovo.adapter.FileObject;
import jp.brarovo.library.HttpPostConnect;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileListTask extends AsyncTask<Object, Integer, AsyncTaskResult>
{
	public static final String	TAG	= FileListTask.class.getSimpleName();

	private Context				context;
	/**
	 * May stay null; every callback below is guarded, so the task then runs silently.
	 */
	private OnTaskListener		onTaskListener;

	// ////////////////////////////////////////////////////////////////////////////
	// constructor
	// ////////////////////////////////////////////////////////////////////////////

	public FileListTask(Context context)
	{
		this.context = context;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Interface
	// ////////////////////////////////////////////////////////////////////////////

	public interface OnTaskListener
	{
		public void onPreExecute();

		public void onPostExecute();

		public void onPostExecuteSuccess(DataObject dataObject, List<FileObject> fileList);

		public void onPostExecuteFailed(int errorCode, String errorMessage);

		public void onCancelled();

	}

	public void setOnTaskListener(OnTaskListener onTaskListener)
	{
		this.onTaskListener = onTaskListener;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// AsyncTask method
	// ////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onPreExecute()
	{
		if (onTaskListener != null)
		{
			onTaskListener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
	}

	@Override
	protected void onCancelled()
	{
		// Runs in place of onPostExecute for a cancelled task, so no success or failure callback
		// follows.
		HttpPostConnect.finish();

		if (onTaskListener != null)
		{
			onTaskListener.onCancelled();
		}
	}

	@Override
	protected AsyncTaskResult doInBackground(Object... params)
	{
		AsyncTaskResult result = null;

		if (isCancelled()) return result;

		// A null result reaches onPostExecute, which then fires only the listener's onPostExecute.
		if (params.length == 0) return result;

		try
		{
			String sessionKey = (String) params[0];
			String csrfKey = (String) params[1];
			// A short or mistyped params array throws here and is reported through the
			// RuntimeException branch with the exception's own message.
			String filePath = (String) params[2];

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("session_key", sessionKey));
			pairs.add(new BasicNameValuePair("csrfkey", csrfKey));
			pairs.add(new BasicNameValuePair("path", filePath));

			String urlFormat = context.getString(R.string.api_filelist);

			HttpEntity httpEntity = new UrlEncodedFormEntity(pairs, "UTF-8");

			String response = HttpPostConnect.executeToString(context, urlFormat, httpEntity);

			JSONObject json = new JSONObject(response);
			boolean isResult = json.getBoolean("result");
			// Both keys are read before branching. A reply that lacks either key, or is not JSON
			// at all, throws JSONException, which is checked. It is therefore reported with the
			// generic R.string.Exception text rather than a server code.
			JSONObject data = json.getJSONObject("data");

			if (isResult)
			{
				String type = data.getString("type");
				boolean isOwner = data.getBoolean("isowner");
				String mainDirName = data.getString("maindirname");
				String mainDirPath = data.getString("maindirpath");
				String nowDirName = data.getString("nowdirname");
				boolean isUploadable = data.getBoolean("uploadable");
				// Every key above must be present. One missing key fails the whole listing, even
				// when "result" is true.
				JSONArray array = data.getJSONArray("list");

				DataObject dataObject = null;
				// Only the exact string "private" gives a private descriptor; any other type,
				// including an unexpected one, is treated as shared.
				if (type.equals("private"))
				{
					dataObject = DataObject.createPrivateFileDataObject(isOwner, mainDirName, mainDirPath, nowDirName, isUploadable);
				}
				else
				{
					dataObject = DataObject.createShareFileDataObject(isOwner, mainDirName, mainDirPath, nowDirName, isUploadable);
				}

				List<FileObject> fileObjectList = new ArrayList<FileObject>();
				// An empty "list" array still succeeds, with an empty entry list. An entry that
				// lacks any key read below aborts the loop, and the whole task reports the generic
				// error.
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject item = array.getJSONObject(i);
					String lType = item.getString("type");
					String lExt = item.getString("ext");
					String lNameDisp = item.getString("nameDisp");
					String lSizeDisp = item.getString("sizeDisp");
					String lMtimeDisp = item.getString("mtimeDisp");
					String lViewer = item.getString("viewer");

					int iViewer = FileObject.VIEW_TYPE_NONE;
					// Office files are mapped by extension, compared case-sensitively. For
					// example, "docx" gives VIEW_TYPE_DOC, but "DOCX" or "rtf" keeps
					// VIEW_TYPE_NONE. Unknown viewer strings also stay VIEW_TYPE_NONE.
					if (lViewer.equals("office"))
					{
						if (lExt.equals("doc") || lExt.equals("docx"))
						{
							iViewer = FileObject.VIEW_TYPE_DOC;
						}
						else if (lExt.equals("xls") || lExt.equals("xlsx"))
						{
							iViewer = FileObject.VIEW_TYPE_XLS;
						}
						else if (lExt.equals("ppt") || lExt.equals("pptx"))
						{
							iViewer = FileObject.VIEW_TYPE_PPT;
						}
					}
					else if (lViewer.equals("pdf"))
					{
						iViewer = FileObject.VIEW_TYPE_PDF;
					}
					else if (lViewer.equals("txt"))
					{
						iViewer = FileObject.VIEW_TYPE_TEXT;
					}
					else if (lViewer.equals("image"))
					{
						iViewer = FileObject.VIEW_TYPE_IMAGE;
					}
					else if (lViewer.equals("movie"))
					{
						iViewer = FileObject.VIEW_TYPE_MOVIE;
					}
					else if (lViewer.equals("sound"))
					{
						iViewer = FileObject.VIEW_TYPE_SOUND;
					}

					String lPath = item.getString("path");

					FileObject fileObject = null;
					// Only the exact type "dir" becomes a folder; every other value becomes a file
					// entry.
					if (lType.equals("dir"))
					{
						fileObject = FileObject.createFolderObject(lExt, lNameDisp, lSizeDisp, lMtimeDisp, iViewer, lPath);
					}
					else
					{
						fileObject = FileObject.createFileObject(lExt, lNameDisp, lSizeDisp, lMtimeDisp, iViewer, lPath);
					}
					fileObjectList.add(fileObject);
				}

				// Order matters: onPostExecute casts index 0 to DataObject and index 1 to the
				// entry list, so both sides must change together.
				Object[] contents = { dataObject, fileObjectList };

				result = AsyncTaskResult.createNormalResult(contents);
			}
			else
			{
				// A failure reply must carry a numeric "code" and a "message" under data; both go
				// unchanged to onPostExecuteFailed.
				int errorCode = data.getInt("code");
				String errorMessage = data.getString("message");
				result = AsyncTaskResult.createErrorResult(errorCode, errorMessage);
			}
		}
		catch (RuntimeException e)
		{
			result = AsyncTaskResult.createErrorResult(e.getMessage());
		}
		catch (Exception e)
		{
			String errorMessage = context.getResources().getString(R.string.Exception);
			result = AsyncTaskResult.createErrorResult(errorMessage);
		}

		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result)
	{
		if (onTaskListener != null)
		{
			onTaskListener.onPostExecute();

			if (result != null)
			{
				if (result.isError())
				{
					onTaskListener.onPostExecuteFailed(result.getErrorCode(), result.getMessage());
				}
				else
				{
					Object[] arrays = (Object[]) result.getContent();
					DataObject dataObject = (DataObject) arrays[0];
					List<FileObject> fileObjectList = (List<FileObject>) arrays[1];
					onTaskListener.onPostExecuteSuccess(dataObject, fileObjectList);
				}
			}
		}
	}

}
