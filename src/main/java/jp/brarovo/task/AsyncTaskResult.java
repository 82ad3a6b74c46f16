/*
 * Immutable outcome of a background task: either a normal result with optional content, or an
 * error with a code and a message. The factories keep the two apart. Normal results always have
 * isError false, code 0 and a null message, and error results always have null content.
 */
package jp.brarovo.task;

/**
 * What a task hands from doInBackground to onPostExecute: its content, or an error code and
 * message.
 */
public class AsyncTaskResult {

	private final boolean isError;
	private final int errorCode;
	private final String message;
	private final Object content;

	private AsyncTaskResult(boolean isError, int errorCode, String message, Object content) {
		this.isError = isError;
		this.errorCode = errorCode;
		this.message = message;
		this.content = content;
	}

	public static AsyncTaskResult createNormalResult() {
		return createNormalResult(null);
	}

	public static AsyncTaskResult createNormalResult(Object content) {
		return new AsyncTaskResult(false, 0, null, content);
	}

	public static AsyncTaskResult createErrorResult(String message) {
		// Uses error code 0 when the caller has none to give.
		return createErrorResult(0, message);
	}

	public static AsyncTaskResult createErrorResult(int errorCode, String message) {
		return new AsyncTaskResult(true, errorCode, message, null);
	}

	public boolean isError() {
		return isError;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public Object getContent() {
		return content;
	}
}
