/*
 * Sends one POST to the server and turns every failure into an exception whose message is a
 * user-facing string resource. post checks connectivity first. It then builds the URL by
 * formatting urlFormat with url_web, records the request in the static httpPost so finish() can
 * abort it, and executes it on a client with 30-second connect and read timeouts. executeToString
 * returns a 200 body as UTF-8 text, and executeToFile hands it to FileToCash.create. Both shut the
 * client down in finally, after the body has been consumed.
 */
package jp.brarovo.library;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;

import jp.brarovo.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts an entity to an API URL made from an api_* format and url_web. Failures reach the tasks
 * as a RuntimeException carrying the matching HttpPostConnect* text.
 */
public class HttpPostConnect {

	public static final String TAG = HttpPostConnect.class.getSimpleName();

	/**
	 * In milliseconds, and used for both the connection timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 30000;

	/** The request in flight, aborted by finish(). */
	private static HttpPost httpPost;

	/**
	 * Returns the 200 body as text. Any other status throws a RuntimeException carrying
	 * getStatusMessage's text. For example, 500 becomes HttpPostConnectStatusScError.
	 */
	public static String executeToString(Context context, String urlFormat, HttpEntity entity) {
		DefaultHttpClient client = createClient();
		try {
			HttpResponse response = post(context, client, urlFormat, entity);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				// RuntimeException is not an IOException, so the catch below lets it pass with its
				// status text intact.
				throw new RuntimeException(getStatusMessage(context, status));
			}
			// The body must be read here, while the connection is still open, because finally
			// shuts the connection manager down.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(context.getString(R.string.HttpPostConnectIOException), e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Saves the reply body through FileToCash.create and returns its path. A status other than 200
	 * throws HttpResponseException with that status.
	 */
	public static String executeToFile(Context context, String urlFormat, HttpEntity entity)
			throws Exception {
		DefaultHttpClient client = createClient();
		try {
			HttpResponse response = post(context, client, urlFormat, entity);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				// HttpResponseException is itself an IOException. The catch below therefore
				// rethrows it unchanged, keeping the status code for the caller.
				throw new HttpResponseException(status, getStatusMessage(context, status));
			}
			// FileToCash.create consumes the content stream before finally closes the connection.
			return FileToCash.create(context, response.getEntity().getContent());
		} catch (IOException e) {
			if (e instanceof HttpResponseException) {
				throw e;
			}
			throw new RuntimeException(context.getString(R.string.HttpPostConnectIOException), e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Aborts the request that post last started. Only one request is tracked, so with two in
	 * flight only the later one is aborted. Copying the field to a local means it is read only
	 * once while another call may replace it.
	 */
	public static void finish() {
		HttpPost post = httpPost;
		if (post != null) {
			post.abort();
		}
	}

	private static DefaultHttpClient createClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	private static HttpResponse post(Context context, DefaultHttpClient client, String urlFormat,
			HttpEntity entity) {
		// Fails before any network work when NetworkStatus reports no connection, using the
		// HttpPostConnectException text.
		if (!NetworkStatus.isConnected(context)) {
			throw new RuntimeException(context.getString(R.string.HttpPostConnectException));
		}
		// url_web is the first format argument. A format with more than one %s throws
		// MissingFormatArgumentException.
		String url = String.format(urlFormat, context.getString(R.string.url_web));
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		httpPost = post;
		try {
			// InterruptedIOException, which covers socket timeouts, and ClientProtocolException
			// are both IOException subclasses. They must be caught before the general IOException
			// or their own texts would never be used.
			return client.execute(post);
		} catch (InterruptedIOException e) {
			throw new RuntimeException(context.getString(R.string.HttpPostConnectStatusTimeOut), e);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(
					context.getString(R.string.HttpPostConnectClientProtocolException), e);
		} catch (IOException e) {
			throw new RuntimeException(context.getString(R.string.HttpPostConnectIOException), e);
		}
	}

	private static String getStatusMessage(Context context, int status) {
		// 404 maps to NotFound, 408 and 504 to TimeOut, 500 to ScError, and anything else, such as
		// 403, to Default.
		switch (status) {
		case HttpStatus.SC_NOT_FOUND:
			return context.getString(R.string.HttpPostConnectStatusNotFound);
		case HttpStatus.SC_REQUEST_TIMEOUT:
		case HttpStatus.SC_GATEWAY_TIMEOUT:
			return context.getString(R.string.HttpPostConnectStatusTimeOut);
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			return context.getString(R.string.HttpPostConnectStatusScError);
		default:
			return context.getString(R.string.HttpPostConnectStatusDefault);
		}
	}
}
