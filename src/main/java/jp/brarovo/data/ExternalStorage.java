/*
 * Finds storage mount points by reading candidates from /system/etc/vold.fstab and keeping those
 * that also appear in /proc/mounts. getMountedPaths drives this by calling getStoragePaths,
 * filtering with isMounted, and then putting the primary external storage directory first.
 */
package jp.brarovo.data;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class ExternalStorage {

	public static final String TAG = ExternalStorage.class.getSimpleName();

	public static List<String> getMountedPaths() {
		List<String> ret = null;

		try {
			ret = ExternalStorage.getStoragePaths();

			// Decrementing i after a removal makes the loop revisit slot i, which now holds the
			// next element, so that element is not skipped.
			for (int i = 0; i < ret.size(); i++) {
				if (!ExternalStorage.isMounted(ret.get(i))) {
					ret.remove(i--);
				}
			}

			String extPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (extPath != null) {
				// Moving the primary path to the end and reversing brings it to the front, so
				// [/mnt/sdcard, /mnt/ext] with primary /mnt/sdcard stays [/mnt/sdcard, /mnt/ext].
				// The primary path is kept even if fstab never listed it.
				ret.remove(extPath);
				ret.add(extPath);
			}

			Collections.reverse(ret);
		} catch (Exception e) {
			e.printStackTrace();

			ret = new ArrayList<String>();
		}

		return ret;
	}

	/**
	 * Returns the storage paths listed in vold.fstab.
	 */
	public static List<String> getStoragePaths() {
		List<String> ret = new ArrayList<String>();

		Scanner scanner = null;

		try {
			File file = new File("/system/etc/vold.fstab");
			scanner = new Scanner(new FileInputStream(file));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				// dev_mount or fuse_mount
				if (!line.startsWith("dev_mount") && !line.startsWith("fuse_mount")) {
					continue;
				}
				String transformed = line.replaceAll("\t", " ");
				String[] fragments = transformed.split(" +");
				// The mount point is the third field. Tabs were turned into spaces so split sees a
				// single kind of separator, and a run of them counts as one.
				String path = fragments[2];
				if (!ret.contains(path)) {
					ret.add(path);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
		return ret;
	}

	public static boolean isMounted(String path) {
		boolean ret = false;
		Scanner scanner = null;
		try {
			File file = new File("/proc/mounts");
			scanner = new Scanner(new FileInputStream(file));
			while (scanner.hasNextLine()) {
				// A line matches when it contains path anywhere as a substring.
				if (scanner.nextLine().contains(path)) {
					ret = true;
					break;
				}
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
		return ret;
	}

}
