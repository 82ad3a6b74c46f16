/*
 * Adapts plain File entries for browsing local storage. Folders are shown with a folder icon;
 * files get an upload icon plus a size and modification time line built from the FileListFormat
 * string resource. add drops hidden files, and both addAll overloads loop over add so arrays and
 * lists are filtered alike. getView recycles rows through a ViewHolder kept in each row's tag.
 */
package jp.brarovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.brarovo.R;
import jp.brarovo.library.FileFormat;

/**
 * ストレージリストビュー
 * 
 */
public class StorageArrayAdapter extends ArrayAdapter<File> {
	public static final String TAG = StorageArrayAdapter.class.getSimpleName();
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
	public StorageArrayAdapter(Context context, int textViewResourceId) {
		this(context, textViewResourceId, new ArrayList<File>());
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
	public StorageArrayAdapter(Context context, int textViewResourceId, List<File> objects) {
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
		// Fresh rows are inflated and their ImageView, TextView and DetailView looked up once;
		// recycled rows reuse the cached holder.
		if (convertView == null) {
			view = inflater.inflate(viewResourceId, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.ImageView);
			TextView textView = (TextView) view.findViewById(R.id.TextView);
			TextView detailView = (TextView) view.findViewById(R.id.DetailView);
			holder = new ViewHolder();
			holder.imageView = imageView;
			holder.textView = textView;
			holder.detailView = detailView;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		File obj = getItem(position);
		// Stays empty for directories, so their detail view shows no text; unlike FileArrayAdapter
		// the view is not hidden, only cleared.
		String detailStr = new String();
		int resId;
		if (obj.isDirectory() == true) {
			resId = R.drawable.ic_folder;
		} else {
			resId = R.drawable.ic_upload_orange;
			final String format = this.getContext().getResources().getString(R.string.FileListFormat);
			// Size comes from length() in bytes and the time from lastModified() in epoch
			// milliseconds, read from the file system on each bind.
			final String fileSize = FileFormat.sizeDisp(obj.length());
			final String mTime = FileFormat.mtimeDisp(obj.lastModified());
			detailStr = String.format(format, fileSize, mTime);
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
	public void add(File obj) {
		// Files for which File.isHidden returns true are dropped silently, so the adapter may hold
		// fewer items than were passed in.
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
	public void addAll(File[] fileArr) {
		// Overrides ArrayAdapter's varargs addAll so array input is filtered the same way; a null
		// array throws NullPointerException in the loop.
		for (File file : fileArr) {
			add(file);
		}
	}

	/**
	 * ファイル群追加
	 * 
	 * @param fileList
	 *            ファイル群
	 */
	public void addAll(List<File> fileList) {
		for (int i = 0; i < fileList.size(); i++) {
			add(fileList.get(i));
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView detailView;
	}
}
