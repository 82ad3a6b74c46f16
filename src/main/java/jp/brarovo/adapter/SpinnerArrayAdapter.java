/*
 * Adapts SpinnerObject items to rows of an icon and a name, looking up the two views once per
 * inflated row and caching them in a ViewHolder stored in the row's tag. add and addAll both go
 * through ArrayAdapter.add without filtering.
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

/**
 * スピナーリストビュー
 * 
 */
public class SpinnerArrayAdapter extends ArrayAdapter<SpinnerObject> {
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
	public SpinnerArrayAdapter(Context context, int textViewResourceId) {
		this(context, textViewResourceId, new ArrayList<SpinnerObject>());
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
	public SpinnerArrayAdapter(Context context, int textViewResourceId, List<SpinnerObject> objects) {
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
			// The layout must contain views with the ids ImageView and TextView; without them the
			// holder's fields stay null and the setters below fail.
			view = inflater.inflate(viewResourceId, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.ImageView);
			TextView textView = (TextView) view.findViewById(R.id.TextView);
			holder = new ViewHolder();
			holder.imageView = imageView;
			holder.textView = textView;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final SpinnerObject obj = getItem(position);
		// getIcon is passed as a drawable resource id, so every item must carry a valid one; for
		// media and storage entries alike it comes from the factory's icon argument.
		holder.imageView.setImageResource(obj.getIcon());
		holder.textView.setText(obj.getName());
		return view;
	}

	/**
	 * オブジェクト追加
	 * 
	 * @param obj
	 *            オブジェクト
	 */
	@Override
	public void add(SpinnerObject obj) {
		super.add(obj);
	}

	/**
	 * オブジェクト群追加
	 * 
	 * @param all
	 *            オブジェクト群
	 */
	public void addAll(List<SpinnerObject> all) {
		// Calls add once per element in list order; an empty list leaves the adapter unchanged.
		for (int i = 0; i < all.size(); i++) {
			add(all.get(i));
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
