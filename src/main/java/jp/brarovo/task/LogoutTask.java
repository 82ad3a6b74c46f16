/*
 * Ends a server session in the background and tells an optional listener whether that worked.
 * execute takes only the session key, which doInBackground posts as a UTF-8 form to api_logout. It
 * then checks the boolean "result" in the JSON reply. onPostExecute runs on the UI thread and
 * calls the success callback, or the failure callback with a message only. Unlike the other tasks,
 * this one's failure callback carries no error code.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LogoutTask extends AsyncTask<Object, Integer, AsyncTaskResult>
{
	public static final String	TAG			= LogoutTask.class.getSimpleName();

	private Context				context;
	/**
	 * Optional; every callback checks it for null.
	 */
	private OnTaskListener		onTaskListener;

	// ////////////////////////////////////////////////////////////////////////////
	// constructor
	// ////////////////////////////////////////////////////////////////////////////

	public LogoutTask(Context context)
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

		public void onPostExecuteSuccess();

		public void onPostExecuteFailed(String errorMessage);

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
		// Called instead of onPostExecute after cancel(), so the listener gets onCancelled and no
		// success or failure.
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

		// An empty params array yields a null result and only the listener's onPostExecute.
		if (params.length == 0) return result;

		try
		{
			// Only the first element is read; any extra params are ignored.
			String sessionKey = (String) params[0];

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("session_key", sessionKey));

			String urlFormat = context.getString(R.string.api_logout);

			HttpEntity httpEntity = new UrlEncodedFormEntity(pairs, "UTF-8");

			String response = HttpPostConnect.executeToString(context, urlFormat, httpEntity);

			JSONObject json = new JSONObject(response);
			boolean isResult = json.getBoolean("result");

			// "data" is not read on success, so a success reply without it still counts as logged
			// out.
			if (isResult)
			{
				result = AsyncTaskResult.createNormalResult();
			}
			else
			{
				JSONObject data = json.getJSONObject("data");
				String errorMessage = data.getString("message");
				// Only the server's message is kept; no numeric code is read from the reply.
				result = AsyncTaskResult.createErrorResult(errorMessage);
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
					// The interface takes no code, so any error code held by the result is dropped
					// here.
					onTaskListener.onPostExecuteFailed(result.getMessage());
				}
				else
				{
					onTaskListener.onPostExecuteSuccess();
				}
			}
		}
	}

}
