package jp.brarovo.adapter;

/**
 * ファイルタブ用リストビューのオブジェクト
 * 
 */
public class FileObject {
	public static final String TAG = FileObject.class.getSimpleName();
	private String fileName;
	private boolean isFolder;
	private String folderName;
	private String fileSizeDisp;
	private int viewer;
	private String mtimeDisp;
	private String fileExt;
	private String filePath;

	// 表示タイプ
	public static final int VIEW_TYPE_NONE = 0; // 未定義拡張子
	/**
	 * No icon case in the adapters and no case in isPdf() matches this type, so it gets the
	 * generic icon and isPdf() returns false.
	 */
	public static final int VIEW_TYPE_OFFICE = 1; // MS-Officeファイル(版別)
	public static final int VIEW_TYPE_PDF = 2; // PDFファイル
	public static final int VIEW_TYPE_TEXT = 3; // テキストファイル
	public static final int VIEW_TYPE_IMAGE = 4; // 画像ファイル
	public static final int VIEW_TYPE_MOVIE = 5; // ムービーファイル
	public static final int VIEW_TYPE_SOUND = 6; // 音声ファイル
	public static final int VIEW_TYPE_PPT = 7; // PPTファイル
	public static final int VIEW_TYPE_DOC = 8; // DOCファイル
	public static final int VIEW_TYPE_XLS = 9; // XLSファイル

	public FileObject(boolean isFolder, String fileExt, String fileName, String fileSizeDisp, String mtimeDisp,
			int viewer, String filePath) {
		// folderName is not set here and stays null until setFolderName() is called.
		this.setFolder(isFolder);

		this.setFileExt(fileExt);
		this.setFileName(fileName);
		this.setFileSizeDisp(fileSizeDisp);
		this.setMtimeDisp(mtimeDisp);
		this.setViewer(viewer);
		this.setFilePath(filePath);
	}

	/**
	 * Differs from createFolderObject only in the folder flag.
	 */
	public static FileObject createFileObject(String fileExt, String fileName, String fileSizeDisp, String mtimeDisp,
			int viewer, String filePath) {
		return new FileObject(false, fileExt, fileName, fileSizeDisp, mtimeDisp, viewer, filePath);
	}

	public static FileObject createFolderObject(String fileExt, String fileName, String fileSizeDisp, String mtimeDisp,
			int viewer, String filePath) {
		return new FileObject(true, fileExt, fileName, fileSizeDisp, mtimeDisp, viewer, filePath);
	}

	public FileObject() {
		// Every string is empty and viewer is 0 (VIEW_TYPE_NONE), so isPreview() returns false.
		// folderName is still null.
		this(false, new String(), new String(), new String(), new String(), VIEW_TYPE_NONE, new String());
	}

	/**
	 * ファイル名を取得する
	 * 
	 * @return ファイル名
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * ファイル名をセットする
	 * 
	 * @param fileName
	 *            ファイル名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * フォルダフラグを取得する
	 * 
	 * @return フォルダフラグ
	 */
	public boolean isFolder() {
		return isFolder;
	}

	/**
	 * フォルダフラグをセットする
	 * 
	 * @param isFolder
	 *            フォルダフラグ
	 */
	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	/**
	 * フォルダ名を取得する
	 * 
	 * @return フォルダ名
	 */
	public String getFolderName() {
		return folderName;
	}

	/**
	 * フォルダ名をセットする
	 * 
	 * @param folderName
	 *            フォルダ名
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	/**
	 * 表示用ファイルサイズを取得する
	 * 
	 * @return 表示用ファイルサイズ
	 */
	public String getFileSizeDisp() {
		return fileSizeDisp;
	}

	/**
	 * 表示用ファイルサイズをセットする
	 * 
	 * @param fileSizeDisp
	 *            表示用ファイルサイズ
	 */
	public void setFileSizeDisp(String fileSizeDisp) {
		this.fileSizeDisp = fileSizeDisp;
	}

	/**
	 * ビューア種別を取得する
	 * 
	 * @return ビューア種別
	 */
	public int getViewer() {
		return viewer;
	}

	/**
	 * ビューア種別をセットする
	 * 
	 * @param viewer
	 *            ビューア種別
	 */
	public void setViewer(int viewer) {
		this.viewer = viewer;
	}

	/**
	 * 表示用更新日時を取得する
	 * 
	 * @return 表示用更新日時
	 */
	public String getMtimeDisp() {
		return mtimeDisp;
	}

	/**
	 * 表示用更新日時をセットする
	 * 
	 * @param mtimeDisp
	 *            表示用更新日時
	 */
	public void setMtimeDisp(String mtimeDisp) {
		this.mtimeDisp = mtimeDisp;
	}

	/**
	 * ファイルパスを取得する
	 * 
	 * @return ファイルパス
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * ファイルパスをセットする
	 * 
	 * @param filePath
	 *            ファイルパス
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 拡張子を取得する
	 * 
	 * @return 拡張子
	 */
	public String getFileExt() {
		return fileExt;
	}

	/**
	 * 拡張子をセットする
	 * 
	 * @param fileExt
	 *            拡張子
	 */
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	/**
	 * ダウンロードし開くファイルであるかを取得する
	 * 
	 * @return ダウンロードするファイルか否か
	 */
	public boolean isPdf() {
		// Returns true for the PDF, DOC, XLS and PPT types alike (viewer 2, 8, 9, 7). It returns
		// false for VIEW_TYPE_OFFICE (1) and every other value.
		boolean isPdf = false;
		switch (getViewer()) {
		case VIEW_TYPE_PDF:
		case VIEW_TYPE_DOC: // MS-Word系ファイル
		case VIEW_TYPE_XLS: // MS-Excel系ファイル
		case VIEW_TYPE_PPT: // MS-PowerPoint系ファイル
			isPdf = true;
			break;

		default:
			break;
		}
		return isPdf;
	}

	/**
	 * プレビュー表示可能か否かを取得する
	 * 
	 * @return プレビュー表示可能フラグ
	 */
	public boolean isPreview() {
		// Any nonzero viewer counts, including VIEW_TYPE_OFFICE and values that have no named
		// constant.
		return (getViewer() != VIEW_TYPE_NONE);
	}
}
