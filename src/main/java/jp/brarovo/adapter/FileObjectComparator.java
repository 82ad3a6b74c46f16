/*
 * Orders FileObject items with all folders first, then by file name within each group using
 * String.compareTo, which is case-sensitive and compares UTF-16 code units.
 */
package jp.brarovo.adapter;

import java.util.Comparator;

/**
 * ファイルタブ用リストビューの比較オブジェクト
 * 
 */
public class FileObjectComparator implements Comparator<FileObject> {
	public static final String TAG = FileObjectComparator.class.getSimpleName();
	
	/**
	 * 比較
	 * 
	 * @param left
	 *            比較対象１
	 * @param right
	 *            比較対象２
	 * @return フォルダを先、同種はファイル名順とした比較結果
	 */
	@Override
	public int compare(FileObject left, FileObject right) {
		final String leftName = left.getFileName();
		final String rightName = right.getFileName();
		final boolean leftIsFolder = left.isFolder();
		final boolean rightIsFolder = right.isFolder();
		int ret = 0;
		if (leftIsFolder == true && rightIsFolder == false) {
			ret = -1;
		} else if (leftIsFolder == false && rightIsFolder == true) {
			ret = 1;
		}
		// Reached only when both sides are of the same kind; folder "b" against file "a" has
		// already given -1.
		if (ret == 0) {
			ret = leftName.compareTo(rightName);
		}
		return ret;
	}
}
