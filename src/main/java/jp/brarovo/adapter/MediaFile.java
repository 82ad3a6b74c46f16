/*
 * Extends File with an optional thumbnail bitmap; createThumbnailFile attaches one, createFile
 * leaves it null, and isThumbnail reports only whether a bitmap is present.
 */
package jp.brarovo.adapter;

import android.graphics.Bitmap;

import java.io.File;

/**
 * ファイルアップロード用ファイルリストビューのオブジェクト
 * 
 */
public class MediaFile extends File {
	/**
	 * Declared because File implements Serializable, which this subclass inherits.
	 */
	private static final long serialVersionUID = 1L;
	private Bitmap thumbnail;

	public static MediaFile createThumbnailFile(String path, Bitmap thumbnail) {
		return new MediaFile(path, thumbnail);
	}

	public static MediaFile createFile(String path) {
		return new MediaFile(path, null);
	}

	public MediaFile(String path, Bitmap thumbnail) {
		super(path);
		this.setThumbnail(thumbnail);
	}

	/**
	 * サムネイルを取得する
	 * 
	 * @return サムネイル
	 */
	public Bitmap getThumbnail() {
		return thumbnail;
	}

	/**
	 * サムネイルをセットする
	 * 
	 * @param thumbnail
	 *            サムネイル
	 */
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * サムネイルか否か
	 * 
	 * @return true:サムネイルである、false:サムネイルではない
	 */
	public boolean isThumbnail() {
		// Setting the thumbnail back to null through setThumbnail makes this false again.
		return (thumbnail != null);
	}
}
