/*
 * Downloads a file from the server on a background thread and reports the result to an optional
 * listener. Callers set the listener, then call execute with a session key, a CSRF key, the server
 * path and a Boolean PDF flag, in that order. doInBackground posts these as a UTF-8 form to the
 * api_appdownload URL through HttpPostConnect.executeToFile and wraps the returned path, or the
 * failure, in an AsyncTaskResult. onPostExecute unwraps that result on the UI thread into the
 * success or failure callback. A cancelled task goes through onCancelled instead.
 */
package jp.brarovo.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.brarovo.R;
import jp.brarovo.library.HttpPostConnect;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FileDownloadTask extends AsyncTask<Object, Integer, AsyncTaskResult>
{
	public static final String	TAG			= FileDownloadTask.class.getSimpleName();

	private Context				context;
	/**
	 * Optional: every callback checks it for null, so without one the task still runs but reports
	 * nothing. Set it before execute(), because onPreExecute fires during that call.
	 */
	private OnTaskListener		onTaskListener;

	// ////////////////////////////////////////////////////////////////////////////
	// constructor
	// ////////////////////////////////////////////////////////////////////////////

	public FileDownloadTask(Context context)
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

		public void onPostExecuteSuccess(String fileName);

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
		// AsyncTask calls this instead of onPostExecute once cancel() has taken effect, so the
		// listener gets onCancelled but never onPostExecute. HttpPostConnect.finish() is a static
		// call and is not tied to this instance.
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

		// An empty params array gives a null result, so onPostExecute calls only the listener's
		// onPostExecute, with neither success nor failure.
		if (params.length == 0) return result;

		try
		{
			String sessionKey = (String) params[0];
			String csrfKey = (String) params[1];
			String filePath = (String) params[2];
			// Fewer than four params, a wrong type or a null flag throws an index, cast or
			// unboxing exception. The RuntimeException branch catches it and turns it into an
			// error result with the exception's message.
			boolean isPdf = (Boolean) params[3];

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("session_key", sessionKey));
			pairs.add(new BasicNameValuePair("csrfkey", csrfKey));
			pairs.add(new BasicNameValuePair("path", filePath));
			if (isPdf)
			{
				// The flag is sent only when true; a false value leaves the field out of the form
				// rather than sending "0".
				pairs.add(new BasicNameValuePair("pdfconvert", "1"));
			}

			String urlFormat = context.getString(R.string.api_appdownload);

			HttpEntity httpEntity = new UrlEncodedFormEntity(pairs, "UTF-8");

			filePath = HttpPostConnect.executeToFile(context, urlFormat, httpEntity);

			result = AsyncTaskResult.createNormalResult(filePath);
		}
		catch (HttpResponseException e)
		{
			// Only this branch keeps an HTTP status code as the error code; the other branches use
			// the message-only error form.
			result = AsyncTaskResult.createErrorResult(e.getStatusCode(), e.getMessage());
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
					String filePath = (String) result.getContent();
					onTaskListener.onPostExecuteSuccess(filePath);
				}
			}
		}
	}

}
