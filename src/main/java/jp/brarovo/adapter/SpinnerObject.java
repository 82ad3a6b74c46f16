/*
 * Describes one source entry for the spinner: either a media store category, identified by a
 * content type, or a storage location, identified by a path. The two factories set isMediaStore to
 * tell them apart. Each factory fills the unused field with a neutral value: an empty path for
 * media entries and a content type of 0 for storage entries.
 */
package jp.brarovo.adapter;

/**
 * スピナーリストビューのオブジェクト
 * 
 */
public class SpinnerObject {
	public static final String TAG = SpinnerObject.class.getSimpleName();
	private String name;
	private String path;
	private int contentType;
	private boolean isMediaStore;
	private int icon;

	/**
	 * The path is an empty string rather than null, so getPath does not return null for entries
	 * made here.
	 */
	public static SpinnerObject createMediaObject(int icon, String name, int contentType) {
		return new SpinnerObject(icon, name, true, contentType, new String());
	}

	public static SpinnerObject createStorageObject(int icon, String name, String path) {
		return new SpinnerObject(icon, name, false, 0, path);
	}

	/**
	 * Argument order is icon, name, isMediaStore, contentType, path, which differs from the field
	 * order; positional callers must follow this signature.
	 */
	public SpinnerObject(int icon, String name, boolean isMediaStore, int contentType, String path) {
		this.setName(name);
		this.setPath(path);
		this.setContentType(contentType);
		this.setMediaStore(isMediaStore);
		this.setIcon(icon);
	}

	/**
	 * フォルダ名を取得する
	 * 
	 * @return フォルダ名
	 */
	public String getName() {
		return name;
	}

	/**
	 * フォルダ名をセットする
	 * 
	 * @param name
	 *            フォルダ名
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * フォルダパスを取得する
	 * 
	 * @return フォルダパス
	 */
	public String getPath() {
		return path;
	}

	/**
	 * フォルダパスをセットする
	 * 
	 * @param path
	 *            フォルダパス
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * コンテントタイプを取得する
	 * 
	 * @return コンテントタイプ
	 */
	public int getContentType() {
		return contentType;
	}

	/**
	 * コンテントタイプをセットする
	 * 
	 * @param contentType
	 *            コンテントタイプ
	 */
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/**
	 * メディアストアか否かを取得する
	 * 
	 * @return メディアストアか否か
	 */
	public boolean isMediaStore() {
		return isMediaStore;
	}

	/**
	 * メディアストアか否かをセットする
	 * 
	 * @param isMediaStore
	 *            メディアストアか否か
	 */
	public void setMediaStore(boolean isMediaStore) {
		this.isMediaStore = isMediaStore;
	}

	/**
	 * アイコンIDを取得する
	 * 
	 * @return アイコンID
	 */
	public int getIcon() {
		return icon;
	}

	/**
	 * アイコンIDをセットする
	 * 
	 * @param icon
	 *            アイコンID
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}
}
