/*
 * Lists the device's images, videos or audio files from MediaStore as MediaFile entries. Each
 * public method picks a content URI and a kind constant and hands both to mediaList. mediaList
 * reads the id and file path of every row and, for images and videos only, loads a micro thumbnail
 * by that id. Audio entries get a null thumbnail.
 */
package jp.brarovo.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import jp.brarovo.adapter.MediaFile;

/**
 * Reads the device's images, videos and audio files from MediaStore's external content.
 */
public class MediaDao {

	public static final String TAG = MediaDao.class.getSimpleName();

	/**
	 * Kinds handed to mediaList. Only IMAGES and VIDEO load a thumbnail.
	 */
	private static final int IMAGES = 0;
	private static final int VIDEO = 1;
	private static final int AUDIO = 2;

	public static List<MediaFile> imagesMediaList(Context context) {
		return mediaList(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES);
	}

	public static List<MediaFile> videoMediaList(Context context) {
		return mediaList(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO);
	}

	public static List<MediaFile> audioMediaList(Context context) {
		return mediaList(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO);
	}

	@SuppressWarnings("deprecation")
	private static List<MediaFile> mediaList(Context context, Uri uri, int kind) {
		List<MediaFile> ret = new ArrayList<MediaFile>();
		ContentResolver resolver = context.getContentResolver();
		String[] projection = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
		// With no selection and no sort order, every row comes back in the provider's order. A
		// null cursor gives an empty list, not an error.
		Cursor cursor = resolver.query(uri, projection, null, null, null);
		if (cursor == null) {
			return ret;
		}
		try {
			while (cursor.moveToNext()) {
				// Column 0 is _ID and column 1 is DATA, in the order of the projection.
				long id = cursor.getLong(0);
				String path = cursor.getString(1);
				Bitmap thumbnail = null;
				if (kind == IMAGES) {
					thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
							MediaStore.Images.Thumbnails.MICRO_KIND, null);
				} else if (kind == VIDEO) {
					thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
							MediaStore.Video.Thumbnails.MICRO_KIND, null);
				}
				ret.add(MediaFile.createThumbnailFile(path, thumbnail));
			}
		} finally {
			// The finally block closes the cursor even when a thumbnail lookup throws partway
			// through the list.
			cursor.close();
		}
		return ret;
	}
}
