package jp.brarovo.library;

import java.text.SimpleDateFormat;

public class FileFormat {

	public static String sizeDisp(double size) {
		double d = 0;
		String s = new String();

		if (size >= (1024 * 1024 * 1024)) {
			d = size / (1024 * 1024 * 1024);
			s = "GB";
		} else if (size >= (1024 * 1024)) {
			d = size / (1024 * 1024);
			s = "MB";
		} else if (size >= 1024) {
			d = size / 1024;
			s = "KB";
		} else {
			d = size;
			s = "bytes";
		}

		// Two decimals in the default locale with no space before the unit: 1536 gives 1.50KB, and
		// 500 gives 500.00bytes.
		s = String.format("%.2f", d).concat(s);

		return s;
	}

	/**
	 * mtime is epoch milliseconds, formatted in the default time zone.
	 */
	public static String mtimeDisp(long mtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		return sdf.format(mtime);
	}

}
