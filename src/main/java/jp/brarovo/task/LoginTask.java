/*
 * Logs in with an email address and a chosen password pattern, and hands the session key and CSRF
 * key from the server to an optional listener. execute takes the email and a list of
 * PasswordPattern. getPattern turns the list into a comma-separated string, and doInBackground
 * posts it with the email as a UTF-8 form to api_login. The JSON reply becomes an AsyncTaskResult
 * that onPostExecute splits on the UI thread into the success or failure callback. The returned
 * keys are the values the other tasks expect as their first two params.
 */
package jp.brarovo.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.brarovo.R;
import jp.brarovo.library.HttpPostConnect;
import jp.brarovo.library.OneTimePassword;
import jp.brarovo.library.PasswordPattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Object, Integer, AsyncTaskResult>
{
	public static final String	TAG	= LoginTask.class.getSimpleName();

	private Context				context;
	/**
	 * Null is allowed; each callback is skipped when no listener is set.
	 */
	private OnTaskListener		onTaskListener;

	// ////////////////////////////////////////////////////////////////////////////
	// constructor
	// ////////////////////////////////////////////////////////////////////////////

	public LoginTask(Context context)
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

		public void onPostExecuteSuccess(String sessionKey, String csrfKey);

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
		// Replaces onPostExecute for a cancelled task, so neither keys nor errors are delivered.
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

		// No params gives a null result and only the listener's onPostExecute.
		if (params.length == 0) return result;

		try
		{
			String email = (String) params[0];
			// Unchecked cast: a list holding other element types fails only inside getPattern, as
			// a ClassCastException, which the runtime branch reports.
			List<PasswordPattern> passwordPatternList = (List<PasswordPattern>) params[1];

			String password = getPattern(passwordPatternList);

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("email", email));
			pairs.add(new BasicNameValuePair("pattern", password));

			String urlFormat = context.getString(R.string.api_login);

			HttpEntity httpEntity = new UrlEncodedFormEntity(pairs, "UTF-8");

			String response = HttpPostConnect.executeToString(context, urlFormat, httpEntity);

			JSONObject json = new JSONObject(response);
			boolean isResult = json.getBoolean("result");

			JSONObject data = json.getJSONObject("data");
			if (isResult)
			{
				String sessionKey = data.getString("session_key");
				String csrfKey = data.getString("csrfkey");
				// Order is part of the contract: onPostExecute reads index 0 as the session key
				// and index 1 as the CSRF key.
				String[] arrays = { sessionKey, csrfKey };

				result = AsyncTaskResult.createNormalResult(arrays);
			}
			else
			{
				// A rejected login carries the server's numeric code and message to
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
		catch (JSONException e)
		{
			String errorMessage = context.getResources().getString(R.string.JSONException);
			result = AsyncTaskResult.createErrorResult(errorMessage);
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
					String[] arrays = (String[]) result.getContent();
					String sessionKey = arrays[0];
					String csrfKey = arrays[1];

					onTaskListener.onPostExecuteSuccess(sessionKey, csrfKey);
				}
			}
		}
	}

	/**
	 * Joins the position string of each pattern in list order, with commas only between items. If
	 * getItemPosition returns "3", "7" and "1", the result is "3,7,1". One item gives no comma,
	 * and an empty list gives an empty string, which is still sent. A null list throws
	 * NullPointerException, which doInBackground reports through its runtime branch.
	 */
	private String getPattern(List<PasswordPattern> patterns)
	{
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < patterns.size(); i++)
		{
			PasswordPattern pattern = patterns.get(i);
			int groupId = pattern.getGroupId();
			int childId = pattern.getItemId();
			String numStr = OneTimePassword.getItemPosition(groupId, childId);

			if (i > 0)
			{
				builder.append(",");
			}
			builder.append(numStr);
		}

		return builder.toString();
	}

}
