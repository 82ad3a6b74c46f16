/*
 * Adapts TopFileObject items for the top page, where each entry is either a section label or a
 * folder or file row. getView shows one of two parts of the same layout. Disabled items display
 * only their label text. Enabled items hide the label and fill the row with an icon, an optional
 * bracketed folder subject, a name and an optional detail line. isEnabled uses the same per-item
 * flag, so label rows cannot be selected. Rows are recycled through a ViewHolder stored in the
 * row's tag.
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
 * トップページタブ用リストビュー
 * 
 */
public class TopFileArrayAdapter extends ArrayAdapter<TopFileObject> {
	public static final String TAG = TopFileArrayAdapter.class.getSimpleName();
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
	public TopFileArrayAdapter(Context context, int textViewResourceId) {
		this(context, textViewResourceId, new ArrayList<TopFileObject>());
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
	public TopFileArrayAdapter(Context context, int textViewResourceId, List<TopFileObject> objects) {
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
			// The layout holds both the label view and the row group; the six ids are looked up
			// once per inflated row and cached.
			view = inflater.inflate(viewResourceId, null);
			TextView labelView = (TextView) view.findViewById(R.id.LabelView);
			ViewGroup rowView = (ViewGroup) view.findViewById(R.id.RowView);
			ImageView imageView = (ImageView) view.findViewById(R.id.ImageView);
			TextView subjectView = (TextView) view.findViewById(R.id.SubjectView);
			TextView textView = (TextView) view.findViewById(R.id.TextView);
			TextView detailView = (TextView) view.findViewById(R.id.DetailView);
			holder = new ViewHolder();
			holder.rowView = rowView;
			holder.labelView = labelView;
			holder.imageView = imageView;
			holder.subjectView = subjectView;
			holder.textView = textView;
			holder.detailView = detailView;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		TopFileObject obj = getItem(position);
		final boolean isEnabled = obj.isEnabled();
		// Label and row visibility are both set in each branch because a recycled view may have
		// last shown the other kind of entry.
		if (isEnabled == false) {
			final String labelName = obj.getLabelName();
			holder.labelView.setText(labelName);
			holder.labelView.setVisibility(View.VISIBLE);
			holder.rowView.setVisibility(View.GONE);
		} else {
			int resId;
			String subjectStr = new String();
			String detailStr = new String();
			String txtStr;
			final boolean isFolder = obj.isFolder();
			if (isFolder == true) {
				final boolean isShare = obj.isShare();
				final boolean isOwner = obj.isOwner();
				// Only a folder shared by someone else gets the plain folder icon; a private
				// folder or a shared one the user owns gets ic_folder_private. For example,
				// isShare true with isOwner false gives ic_folder, and isShare true with isOwner
				// true gives ic_folder_private.
				if (isShare == true && isOwner == false) {
					resId = R.drawable.ic_folder;
				} else {
					resId = R.drawable.ic_folder_private;
				}
				txtStr = obj.getFolderName();
			} else {
				final String format = this.getContext().getResources().getString(R.string.LoginTopListFormat);
				// Shows the containing folder as a subject, so a file in folder Docs gets "[ Docs
				// ]"; folders leave the subject empty, which hides the subject view below.
				subjectStr = "[ " + obj.getFolderName() + " ]";
				txtStr = obj.getFileName();
				// LoginTopListFormat is filled with three values in this order: the size text, the
				// added date text and the user name.
				detailStr = String.format(format, obj.getFilesizeDisp(), obj.getAddDttm(), obj.getUserName());
				final int viewer = obj.getViewer();
				// Same viewer-to-icon mapping as FileArrayAdapter; VIEW_TYPE_NONE,
				// VIEW_TYPE_OFFICE and unknown values fall to ic_file.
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
			if (TextUtils.isEmpty(subjectStr) == true) {
				holder.subjectView.setVisibility(View.GONE);
			} else {
				holder.subjectView.setVisibility(View.VISIBLE);
				holder.subjectView.setText(subjectStr);
			}
			holder.textView.setText(txtStr);
			if (TextUtils.isEmpty(detailStr) == true) {
				holder.detailView.setVisibility(View.GONE);
			} else {
				holder.detailView.setVisibility(View.VISIBLE);
				holder.detailView.setText(detailStr);
			}
			holder.labelView.setVisibility(View.GONE);
			holder.rowView.setVisibility(View.VISIBLE);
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
	public void add(TopFileObject obj) {
		super.add(obj);
	}

	/**
	 * オブジェクト群追加
	 * 
	 * @param all
	 *            オブジェクト群
	 */
	public void addAll(List<TopFileObject> all) {
		for (int i = 0; i < all.size(); i++) {
			add(all.get(i));
		}
	}

	/**
	 * Reads the same flag getView uses to choose the label layout, so exactly the rows drawn as
	 * labels are reported as not clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		// ラベル行は選択不可
		TopFileObject obj = getItem(position);
		return obj.isEnabled();
	}

	private static class ViewHolder {
		ViewGroup rowView;
		ImageView imageView;
		TextView labelView;
		TextView subjectView;
		TextView textView;
		TextView detailView;
	}
}
