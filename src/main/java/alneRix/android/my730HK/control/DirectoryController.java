package alneRix.android.my730HK.control;

import android.os.Environment;

import java.io.File;

/**
 * Locates the downloaded files, which Downloader keeps under
 * Android/data/alneRix.android.my730HK/files/.<date>/ on the external storage.
 */
public class DirectoryController {

	private static final String FILES_FOLDER = "Android/data/alneRix.android.my730HK/files";

	public static File getSDCardRoot() {
		return Environment.getExternalStorageDirectory();
	}

	// removes every file and folder of the files folder but the one of the given date
	public static void deleteFolderExcept(String date) {
		// listFiles returns null when the folder is missing or unreadable, and then nothing is
		// removed.
		File[] children = new File(getSDCardRoot(), FILES_FOLDER).listFiles();
		if (children != null) {
			for (File child : children) {
				// For the date "20130501", only ".20130501" is kept; every other folder and any
				// loose file is removed.
				if (!child.getName().equals("." + date)) {
					delete(child);
				}
			}
		}
	}

	/**
	 * Children are removed first because File.delete fails on a non-empty folder. Its result is
	 * ignored, so a failed delete leaves the entry behind.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
