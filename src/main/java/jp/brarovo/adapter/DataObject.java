/*
 * Holds the folder context for one browsing session: whether the area is private or shared,
 * whether the user owns it, the main folder's name and path, the current folder's name, and
 * whether uploads are allowed. The two factories fix the private flag and pass the rest to the
 * constructor, which stores every value through its setter. The string getters replace a null
 * field with an empty string and keep it, so once read they do not return null until a setter
 * stores null again.
 */
package jp.brarovo.adapter;

public class DataObject {
	public static final String TAG = DataObject.class.getSimpleName();
	private boolean isPrivate;
	private boolean isOwner;
	private String mainDirName;
	private String mainDirPath;
	private String nowDirName;
	private boolean isUploadable;

	/**
	 * Routes each argument through its setter; nulls are accepted here and only turned into empty
	 * strings when the matching getter is first called.
	 */
	public DataObject(boolean isPrivate, boolean isOwner, String mainDirName, String mainDirPath, String nowDirName,
			boolean isUploadable) {
		this.setPrivate(isPrivate);
		this.setOwner(isOwner);
		this.setMainDirName(mainDirName);
		this.setMainDirPath(mainDirPath);
		this.setNowDirName(nowDirName);
		this.setUploadable(isUploadable);
	}

	/**
	 * Same as the constructor with isPrivate fixed to true; createShareFileDataObject below
	 * differs only in passing false.
	 */
	public static DataObject createPrivateFileDataObject(boolean isOwner, String mainDirName, String mainDirPath,
			String nowDirName, boolean isUploadable) {
		return new DataObject(true, isOwner, mainDirName, mainDirPath, nowDirName, isUploadable);
	}

	public static DataObject createShareFileDataObject(boolean isOwner, String mainDirName, String mainDirPath,
			String nowDirName, boolean isUploadable) {
		return new DataObject(false, isOwner, mainDirName, mainDirPath, nowDirName, isUploadable);
	}

	/**
	 * 個人フォルダのフラグを取得する
	 * 
	 * @return 個人フォルダのフラグ
	 */
	public boolean isPrivate() {
		return isPrivate;
	}

	/**
	 * 個人フォルダのフラグをセットする
	 * 
	 * @param isPrivate
	 *            個人フォルダのフラグ
	 */
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	/**
	 * 所有者フラグを取得する
	 * 
	 * @return 所有者フラグ
	 */
	public boolean isOwner() {
		return isOwner;
	}

	/**
	 * 所有者フラグをセットする
	 * 
	 * @param isOwner
	 *            所有者フラグ
	 */
	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	/**
	 * メインフォルダ名を取得する
	 * 
	 * @return メインフォルダ名
	 */
	public String getMainDirName() {
		// Lazy null guard: the empty string is stored back into the field, so a later
		// setMainDirName(null) makes it null again and the next read replaces it once more.
		if (mainDirName == null) {
			mainDirName = new String();
		}
		return mainDirName;
	}

	/**
	 * メインフォルダ名をセットする
	 * 
	 * @param mainDirName
	 *            フォルダ名
	 */
	public void setMainDirName(String mainDirName) {
		this.mainDirName = mainDirName;
	}

	/**
	 * メインフォルダパスを取得する
	 * 
	 * @return フォルダパス
	 */
	public String getMainDirPath() {
		if (mainDirPath == null) {
			mainDirPath = new String();
		}
		return mainDirPath;
	}

	/**
	 * メインフォルダパスをセットする
	 * 
	 * @param mainDirPath
	 *            フォルダパス
	 */
	public void setMainDirPath(String mainDirPath) {
		this.mainDirPath = mainDirPath;
	}

	/**
	 * カレントフォルダ名を取得する
	 * 
	 * @return カレントフォルダ名
	 */
	public String getNowDirName() {
		if (nowDirName == null) {
			nowDirName = new String();
		}
		return nowDirName;
	}

	/**
	 * カレントフォルダ名をセットする
	 * 
	 * @param nowDirName
	 *            フォルダ名
	 */
	public void setNowDirName(String nowDirName) {
		this.nowDirName = nowDirName;
	}

	/**
	 * フォルダをアップロード可能フラグを取得する
	 * 
	 * @return アップロード可能フラグ
	 */
	public boolean isUploadable() {
		return isUploadable;
	}

	/**
	 * アップロード可能フラグをセットする
	 * 
	 * @param isUploadable
	 *            アップロード可能フラグ
	 */
	public void setUploadable(boolean isUploadable) {
		this.isUploadable = isUploadable;
	}

}
