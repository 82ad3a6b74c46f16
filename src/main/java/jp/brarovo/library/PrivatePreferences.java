/*
 * Stores login and API state as strings in the app's default SharedPreferences, which is cached in
 * a static field on first use. Each named setter writes one key and commits at once, and each
 * getter returns an empty string when its key is absent. The clear methods rely on this by writing
 * null. save, load and clear work on the same store, so they also see, overwrite or remove the
 * named keys.
 */
package jp.brarovo.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class PrivatePreferences {

	public static final String TAG = PrivatePreferences.class.getSimpleName();

	public static final String NAME_EMAIL					= "name_email";
	public static final String NAME_SESSION_KEY			= "name_session_key";
	public static final String NAME_CSRF_KEY				= "name_csrf_key";
	public static final String NAME_API_FILE_PATH			= "name_api_file_path";
	public static final String NAME_API_UPLOAD_DIR_PATH	= "name_api_upload_dir_path";

	private static SharedPreferences sharedPreferences;

	private static SharedPreferences getSharedPreferences(Context context) {
		if (PrivatePreferences.sharedPreferences == null) {
			// Uses the application context, so the cached instance holds no reference to the
			// context that was passed in.
			PrivatePreferences.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context
					.getApplicationContext());
		}
		return PrivatePreferences.sharedPreferences;
	}

	public static void save(Context context, Map<String, Object> map) {
		Editor editor = PrivatePreferences.getSharedPreferences(context).edit();

		// An empty map makes no commit at all. Every value is stored through String.valueOf, so
		// numbers and booleans come back from load as strings, and a null value is stored as the
		// text null.
		if (map.size() > 0) {
			for (String key : map.keySet()) {
				editor.putString(key, String.valueOf(map.get(key)));
			}
			editor.commit();
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> load(Context context) {
		Map<String, Object> ret = new HashMap<String, Object>();

		// Returns the map from getAll, which holds each stored key with its value; entries written
		// by save come back as String.
		ret = (Map<String, Object>) PrivatePreferences.getSharedPreferences(context).getAll();

		return ret;
	}

	public static void clear(Context context) {
		Editor editor = PrivatePreferences.getSharedPreferences(context).edit();
		// Removes every key in the default preferences, including keys written elsewhere in the
		// same store.
		editor.clear();
		editor.commit();
	}

	public static void setEmail(Context context, String email) {
		Editor editor = PrivatePreferences.getSharedPreferences(context).edit();

		editor.putString(NAME_EMAIL, email);

		editor.commit();
	}

	public static String getEmail(Context context) {
		String ret = PrivatePreferences.getSharedPreferences(context).getString(NAME_EMAIL, "");
		return ret;
	}

	public static void setSessionKey(Context context, String session_key) {
		Editor editor = PrivatePreferences.getSharedPreferences(context).edit();

		editor.putString(NAME_SESSION_KEY, session_key);

		editor.commit();
	}

	public static String getSessionKey(Context context) {
		String ret = PrivatePreferences.getSharedPreferences(context).getString(NAME_SESSION_KEY, "");
		return ret;
	}

	public static void setCsrfKey(Context context, String csrf_key) {
		Editor editor = PrivatePreferences.getSharedPreferences(context).edit();

		editor.putString(NAME_CSRF_KEY, csrf_key);

		editor.commit();
	}

	public static String getCsrfKey(Context context) {
		String ret = PrivatePreferences.getSharedPreferences(context).getString(NAME_CSRF_KEY, "");
		return ret;
	}

	public static void clearApiFilePath(Context context) {
		// Passing null to putString removes the key, so getApiFilePath then returns an empty
		// string; the upload-dir pair below works the same way.
		PrivatePreferences.setApiFilePath(context, null);
	}

	public static void setApiFilePath(Context context, String file_path) {
		Editor editor = PrivatePreferences.getSharedPreferences(context).edit();

		editor.putString(NAME_API_FILE_PATH, file_path);

		editor.commit();
	}

	public static String getApiFilePath(Context context) {
		String ret = PrivatePreferences.getSharedPreferences(context).getString(NAME_API_FILE_PATH, "");
		return ret;
	}

	public static void clearApiUploadDirPath(Context context) {
		PrivatePreferences.setApiUploadDirPath(context, null);
	}

	public static void setApiUploadDirPath(Context context, String file_path) {
		Editor editor = PrivatePreferences.getSharedPreferences(context).edit();

		editor.putString(NAME_API_UPLOAD_DIR_PATH, file_path);

		editor.commit();
	}

	public static String getApiUploadDirPath(Context context) {
		String ret = PrivatePreferences.getSharedPreferences(context).getString(NAME_API_UPLOAD_DIR_PATH, "");
		return ret;
	}

}
