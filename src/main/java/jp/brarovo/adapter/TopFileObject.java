/*
 * Holds the data for one row of a file listing, which can be a section label, a plain folder, a
 * shared folder or a file. The four static factories fix the flag combination for each kind and
 * fill the fields that kind does not use with empty strings and zero, so rows are normally built
 * through them rather than the constructor. Every field also has a public setter, so a row can be
 * changed after creation; the isFolder, isShare and isEnabled flags and labelName are what tell
 * the kinds apart.
 */
package jp.brarovo.adapter;

public class TopFileObject {

	public static final String TAG = TopFileObject.class.getSimpleName();

	/**
	 * Codes for the viewer field. Labels and folders always get VIEW_TYPE_NONE, while file rows
	 * store whatever code the caller passes, and nothing here checks that it is one of these
	 * values.
	 */
	public static final int VIEW_TYPE_NONE 		= 0;
	public static final int VIEW_TYPE_OFFICE	= 1;
	public static final int VIEW_TYPE_PDF		= 2;
	public static final int VIEW_TYPE_TEXT		= 3;
	public static final int VIEW_TYPE_IMAGE		= 4;
	public static final int VIEW_TYPE_MOVIE		= 5;
	public static final int VIEW_TYPE_SOUND		= 6;
	public static final int VIEW_TYPE_PPT		= 7;
	public static final int VIEW_TYPE_DOC		= 8;
	public static final int VIEW_TYPE_XLS		= 9;

	private String  folderName;
	private String  dirPath;
	private boolean isEnabled 	= true;
	private boolean isFolder 	= false;
	private boolean isShare		= false;
	private boolean isOwner		= false;
	private String  userName;
	private String  addDttm;
	private String  fileName;
	private String  fileExt;
	/**
	 * filesize is the raw byte count and filesizeDisp a separate display string; they are set
	 * independently and nothing here keeps them in step.
	 */
	private long	filesize;
	private String  filesizeDisp;
	private String  labelName;
	private int		viewer;

	/**
	 * Assigns every field through its setter, so any logic later put into a setter also runs at
	 * construction. The parameter order differs from the field order and neighbouring parameters
	 * share types, so swapped arguments still compile.
	 */
	public TopFileObject(
			boolean isFolder, boolean isShare, String folderName, String dirPath,
			String userName, String addDttm, String fileName, String fileExt,
			long filesize, String filesizeDisp, String labelName, boolean isEnabled, int viewer, boolean isOwner) {
		this.setFolder(isFolder);
		this.setShare(isShare);
		this.setFolderName(folderName);
		this.setDirPath(dirPath);
		this.setUserName(userName);
		this.setAddDttm(addDttm);
		this.setFileName(fileName);
		this.setFileExt(fileExt);
		this.setFilesize(filesize);
		this.setFilesizeDisp(filesizeDisp);
		this.setLabelName(labelName);
		this.setEnabled(isEnabled);
		this.setViewer(viewer);
		this.setOwner(isOwner);
	}

	public static TopFileObject createLabelObject(String labelName) {
		// A label row is the only kind created disabled; its other text fields are empty strings,
		// not null, its size is 0 and its viewer is VIEW_TYPE_NONE.
		return new TopFileObject(
				false, false, new String(), new String(),
				new String(), new String(), new String(), new String(),
				0L, new String(), labelName, false, VIEW_TYPE_NONE, false);
	}

	/**
	 * Folder rows are enabled, not shared and not owned, with empty file fields and viewer
	 * VIEW_TYPE_NONE.
	 */
	public static TopFileObject createFolderObject(String folderName, String dirPath) {
		return new TopFileObject(
				true, false, folderName, dirPath,
				new String(), new String(), new String(), new String(),
				0L, new String(), new String(), true , VIEW_TYPE_NONE, false);
	}

	/**
	 * Same as a plain folder row, except that isShare is true and isOwner comes from the caller;
	 * this and createFolderObject are the only factories that set isFolder.
	 */
	public static TopFileObject createShareFolderObject(String folderName, String dirPath, boolean isOwner) {
		return new TopFileObject(
				true, true, folderName, dirPath,
				new String(), new String(), new String(), new String(),
				0L, new String(), new String(), true , VIEW_TYPE_NONE, isOwner);
	}

	public static TopFileObject createFileObject(
			String folderName, String dirPath, String userName,
			String addDttm, String fileName, String fileExt,
			long filesize, String filesizeDisp, int viewer) {
		// File rows leave labelName null, unlike the other factories, which pass an empty string,
		// so readers of getLabelName must handle both cases; isShare and isOwner are always false
		// here.
		return new TopFileObject(
				false, false, folderName, dirPath,
				userName, addDttm, fileName, fileExt,
				filesize, filesizeDisp, null, true , viewer, false);
	}

	/**
	 * @return the folderName
	 */
	public String getFolderName() {
		return folderName;
	}

	/**
	 * @param folderName the folderName to set
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	/**
	 * @return the dirPath
	 */
	public String getDirPath() {
		return dirPath;
	}

	/**
	 * @param dirPath the dirPath to set
	 */
	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	/**
	 * @return the isFolder
	 */
	public boolean isFolder() {
		return isFolder;
	}

	/**
	 * @param isFolder the isFolder to set
	 */
	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the addDttm
	 */
	public String getAddDttm() {
		return addDttm;
	}

	/**
	 * @param addDttm the addDttm to set
	 */
	public void setAddDttm(String addDttm) {
		this.addDttm = addDttm;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the fileExt
	 */
	public String getFileExt() {
		return fileExt;
	}

	/**
	 * @param fileExt the fileExt to set
	 */
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	/**
	 * @return the filesize
	 */
	public long getFilesize() {
		return filesize;
	}

	/**
	 * @param filesize the filesize to set
	 */
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	/**
	 * @return the filesizeDisp
	 */
	public String getFilesizeDisp() {
		return filesizeDisp;
	}

	/**
	 * @param filesizeDisp the filesizeDisp to set
	 */
	public void setFilesizeDisp(String filesizeDisp) {
		this.filesizeDisp = filesizeDisp;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public boolean isShare() {
		return isShare;
	}

	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}

	public int getViewer() {
		return viewer;
	}

	public void setViewer(int viewer) {
		this.viewer = viewer;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

}
