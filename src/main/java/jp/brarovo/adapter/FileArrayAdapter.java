/*
 * Adapts a list of FileObject items to rows showing an icon, a name and an optional detail line.
 * getView reuses recycled rows through a ViewHolder stored in the row's tag. It then picks the
 * icon from the folder flag or the item's viewer type, and fills the detail line from the size and
 * modification text using the FileListFormat string resource. Folders get no detail line, so it is
 * hidden for them. add and addAll both end in ArrayAdapter.add, so items keep the order in which
 * they were added.
 */
package jp.brarovo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.brarovo.R;

/**
 * ファイルタブ用リストビュー
 * 
 */
public class FileArrayAdapter extends ArrayAdapter<FileObject> {
	public static final String TAG = FileArrayAdapter.class.getSimpleName();
	/**
	 * Layout resource inflated for every new row; it must contain views with the ids ImageView,
	 * TextView and DetailView, which getView looks up.
	 */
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
	public FileArrayAdapter(Context context, int textViewResourceId) {
		this(context, textViewResourceId, new ArrayList<FileObject>());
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
	public FileArrayAdapter(Context context, int textViewResourceId, List<FileObject> objects) {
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
		// Only a fresh row needs inflating and the three lookups; a recycled row already carries
		// its ViewHolder in its tag, so findViewById runs once per row view rather than once per
		// bind.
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
		FileObject obj = getItem(position);
		boolean isFolder = obj.isFolder();
		final String fileName = obj.getFileName();
		// Stays empty for folders, which is what hides the detail view below.
		String detailStr = new String();
		int resId;
		if (isFolder == true) {
			resId = R.drawable.ic_folder;
		} else {
			final String format = this.getContext().getResources().getString(R.string.FileListFormat);
			final String fileSize = obj.getFileSizeDisp();
			final String mTime = obj.getMtimeDisp();
			detailStr = String.format(format, fileSize, mTime);
			final int viewer = obj.getViewer();
			// VIEW_TYPE_NONE, VIEW_TYPE_OFFICE and any unknown value fall to the generic file
			// icon; for example a viewer of VIEW_TYPE_IMAGE (4) gives ic_img.
			switch (viewer) {
			case FileObject.VIEW_TYPE_PDF:
				resId = R.drawable.ic_pdf;
				break;

			case FileObject.VIEW_TYPE_TEXT:
				resId = R.drawable.ic_txt;
				break;

			case FileObject.VIEW_TYPE_IMAGE:
				resId = R.drawable.ic_img;
				break;

			case FileObject.VIEW_TYPE_MOVIE:
				resId = R.drawable.ic_mov;
				break;

			case FileObject.VIEW_TYPE_SOUND:
				resId = R.drawable.ic_sound;
				break;

			case FileObject.VIEW_TYPE_DOC:
				resId = R.drawable.ic_doc;
				break;

			case FileObject.VIEW_TYPE_PPT:
				resId = R.drawable.ic_ppt;
				break;

			case FileObject.VIEW_TYPE_XLS:
				resId = R.drawable.ic_xls;
				break;

			default:
				resId = R.drawable.ic_file;
				break;
			}
		}
		holder.imageView.setImageResource(resId);
		holder.textView.setText(fileName);
		// Visibility is set on both branches because a recycled row may still carry the state of
		// the item it last showed; a file row reusing a folder row would otherwise keep its detail
		// hidden.
		if (TextUtils.isEmpty(detailStr) == true) {
			holder.detailView.setVisibility(View.GONE);
		} else {
			holder.detailView.setText(detailStr);
			holder.detailView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * オブジェクト追加
	 * 
	 * @param obj
	 *            オブジェクト
	 */
	@Override
	public void add(FileObject obj) {
		super.add(obj);
	}

	/**
	 * オブジェクト群追加
	 * 
	 * @param all
	 *            オブジェクト群
	 */
	public void addAll(List<FileObject> all) {
		// Calls add once per element in list order; an empty list adds nothing, and a null list
		// throws NullPointerException on size().
		for (int i = 0; i < all.size(); i++) {
			add(all.get(i));
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView detailView;
	}
}
