/*
 * Copies an input stream into a file in the app's private files directory, named from the current
 * time, and keeps that file's path in a static field shared by every caller. isFile checks the
 * stored path. clearAll deletes every file in the private files directory, not only those created
 * here.
 */
package jp.brarovo.library;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileToCash {

	public static final String TAG = FileToCash.class.getSimpleName();

	private static String filePath;

	public static String getFilePath() {
		// Never returns null: an unset path becomes an empty string, for which isFile reports
		// false.
		if (FileToCash.filePath == null) {
			FileToCash.filePath = new String();
		}
		return FileToCash.filePath;
	}

	public static String setFilePath(String filePath) {
		return FileToCash.filePath = filePath;
	}

	public static boolean isFile() {
		boolean r = false;
		try {
			File ftmp = new File(getFilePath());
			r = ftmp.isFile();
		} catch(Exception e) {
		}
		return r;
	}

	@SuppressWarnings("resource")
	public static String create(Context context, InputStream is)
			throws FileNotFoundException, IOException, Exception {

		String filename = DateFormat.format("yyyy-MM-dd_kk-mm-ss", System.currentTimeMillis()).toString();

		FileOutputStream fos = null;

		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			int length = -1;
			byte[] b = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1; the input stream is left open, so
			// closing it is up to the caller.
			while ((length = is.read(b)) != -1) {
				fos.write(b, 0, length);
			}
			fos.flush();

			File ftmp = new File(context.getFilesDir(), filename);

			return FileToCash.setFilePath(ftmp.getPath());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	private static void clear(Context context, String fname) {
		if (fname != null && fname.length() > 0) {
			context.getApplicationContext().deleteFile(fname);
		}
	}

	public static void clearAll(Context context) {
		String[] fname_list = context.getApplicationContext().fileList();
		for (String fname : fname_list) {
			FileToCash.clear(context, fname);
		}
	}

}
