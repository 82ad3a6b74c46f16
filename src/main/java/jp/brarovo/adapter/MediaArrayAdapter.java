/*
 * Adapts local MediaFile items for the upload file list, showing each with a fixed upload icon,
 * its name, a size and modification time line, and its thumbnail when one was attached. Items come
 * in only through add, which drops hidden files. Both addAll overloads loop over add, so the same
 * filter applies to arrays and lists. getView recycles rows through a ViewHolder kept in the row's
 * tag.
 */
package jp.brarovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.brarovo.R;
import jp.brarovo.library.FileFormat;

/**
 * ファイルアップロード用ファイルリストビュー
 * 
 */
public class MediaArrayAdapter extends ArrayAdapter<MediaFile> {
	public static final String TAG = MediaArrayAdapter.class.getSimpleName();
	private int viewResourceId;
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param textViewResourceId
	 *            リソースID
	 */
	public MediaArrayAdapter(Context context, int textViewResourceId) {
		this(context, textViewResourceId, new ArrayList<MediaFile>());
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param textViewResourceId
	 *            リソースID
	 * @param objects
	 *            オブジェクト群
	 */
	public MediaArrayAdapter(Context context, int textViewResourceId, List<MediaFile> objects) {
		super(context, textViewResourceId, objects);
		viewResourceId = textViewResourceId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			// The layout must provide ImageView, TextView, DetailView and ThumbnailView ids; each
			// is looked up once here and cached in the holder.
			view = inflater.inflate(viewResourceId, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.ImageView);
			TextView textView = (TextView) view.findViewById(R.id.TextView);
			TextView detailView = (TextView) view.findViewById(R.id.DetailView);
			ImageView thumbnailView = (ImageView) view.findViewById(R.id.ThumbnailView);
			holder = new ViewHolder();
			holder.imageView = imageView;
			holder.textView = textView;
			holder.detailView = detailView;
			holder.thumbnailView = thumbnailView;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		MediaFile obj = getItem(position);
		final String format = this.getContext().getResources().getString(R.string.FileListFormat);
		// length() gives the size in bytes and lastModified() milliseconds since the epoch, both
		// read from the file system on every bind; a missing file yields 0 for each.
		final String fileSize = FileFormat.sizeDisp(obj.length());
		final String mTime = FileFormat.mtimeDisp(obj.lastModified());
		final String detailStr = String.format(format, fileSize, mTime);
		final int resId = R.drawable.ic_upload_orange;
		// Both branches set the visibility, so a recycled row that last showed a thumbnail does
		// not keep it for a file without one.
		if (obj.isThumbnail() == true) {
			holder.thumbnailView.setImageBitmap(obj.getThumbnail());
			holder.thumbnailView.setVisibility(View.VISIBLE);
		} else {
			holder.thumbnailView.setVisibility(View.GONE);
		}
		holder.imageView.setImageResource(resId);
		holder.textView.setText(obj.getName());
		holder.detailView.setText(detailStr);
		return view;
	}

	/**
	 * オブジェクト追加
	 * 
	 * @param obj
	 *            オブジェクト
	 */
	@Override
	public void add(MediaFile obj) {
		// File.isHidden decides the filter; rejected files are dropped silently, so getCount can
		// be smaller than the number of files passed in.
		if (obj.isHidden() == false) {
			super.add(obj);
		}
	}

	/**
	 * ファイル群追加
	 * 
	 * @param fileArr
	 *            ファイル群
	 */
	@Override
	public void addAll(MediaFile[] fileArr) {
		// Overrides ArrayAdapter's varargs addAll so that array input also passes through the
		// hidden-file filter in add.
		for (MediaFile file : fileArr) {
			add(file);
		}
	}

	/**
	 * ファイル群追加
	 * 
	 * @param fileList
	 *            ファイル群
	 */
	public void addAll(List<MediaFile> fileList) {
		for (int i = 0; i < fileList.size(); i++) {
			add(fileList.get(i));
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView detailView;
		ImageView thumbnailView;
	}
}
