/*
 * Uploads one local file to a server directory in the background and reports a formatted
 * confirmation to an optional listener. execute takes a session key, a CSRF key, the target path
 * and a File. doInBackground sends them as a UTF-8 multipart form to api_upload and keeps the
 * stored name from the JSON reply. onPostExecute turns that name into a message on the UI thread.
 * Cancellation instead calls HttpPostConnect.finish and the listener's onCancelled.
 */
package jp.brarovo.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.nio.charset.Charset;

import jp.brarovo.R;
import jp.brarovo.library.HttpPostConnect;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<Object, Integer, AsyncTaskResult>
{
	public static final String	TAG			= FileUploadTask.class.getSimpleName();

	private Context				context;
	private OnTaskListener		onTaskListener;

	// ////////////////////////////////////////////////////////////////////////////
	// constructor
	// ////////////////////////////////////////////////////////////////////////////

	public FileUploadTask(Context context)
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

		public void onPostExecuteSuccess(String message);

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

		// With no params the result is null, and the listener receives only onPostExecute.
		if (params.length == 0) return result;

		try
		{
			String sessionKey = (String) params[0];
			String csrfKey = (String) params[1];
			String path = (String) params[2];
			// Any missing or mistyped element throws here, and the RuntimeException branch reports
			// it with the exception's message.
			File file = (File) params[3];

			// A browser-style multipart form with UTF-8 is used, and each text part below also
			// declares UTF-8, so non-ASCII paths reach the server with the same encoding.
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
			multipartEntity.addPart("session_key", new StringBody(sessionKey, Charset.forName("UTF-8")));
			multipartEntity.addPart("csrfkey", new StringBody(csrfKey, Charset.forName("UTF-8")));
			multipartEntity.addPart("path", new StringBody(path, Charset.forName("UTF-8")));
			// The file travels in the part named "Filedata"; the text fields precede it in the
			// body.
			multipartEntity.addPart("Filedata", new FileBody(file));

			String urlFormat = context.getString(R.string.api_upload);

			String response = HttpPostConnect.executeToString(context, urlFormat, multipartEntity);

			JSONObject json = new JSONObject(response);
			boolean isResult = json.getBoolean("result");
			// "data" is read before the branch, so a reply without it fails with the generic
			// R.string.Exception text, as non-JSON does.
			JSONObject data = json.getJSONObject("data");

			if (isResult)
			{
				// Only the stored name is kept; the user-facing text is built later, on the UI
				// thread.
				String name = data.getString("name");

				result = AsyncTaskResult.createNormalResult(name);
			}
			else
			{
				// A server-side failure keeps its numeric code and message for
				// onPostExecuteFailed.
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
					String name = (String) result.getContent();

					String uploadFormat = context.getResources().getString(R.string.UpLoadFileFormat);
					// The name fills the format's placeholder: with a format such as "%s uploaded"
					// and name "a.txt", the listener receives "a.txt uploaded".
					String message = String.format(uploadFormat, name);
					onTaskListener.onPostExecuteSuccess(message);
				}
			}
		}
	}

}
