package it.evtevik.library;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's folders on external storage and small helpers shared by the screens. Every folder
 * path ends with the separator and exists once asked for.
 */
public class CommonFunctions {

	private static final String CILP_DIRECTORY = "cilp";
	private static final String JSON_DIRECTORY = "json";
	private static final String PLIST_DIRECTORY = "plist";
	private static final String BOOKMARKS_DIRECTORY = "bookmarks";
	private static final String UNZIPPED_DIRECTORY = "unzipped";

	public static String getCilpDirectory() {
		// The folder sits at the top of external storage, under every other folder getter.
		return getDirectory(Environment.getExternalStorageDirectory(), CILP_DIRECTORY);
	}

	public static String getCilpDirectoryJson() {
		return getDirectory(new File(getCilpDirectory()), JSON_DIRECTORY);
	}

	public static String getCilpDirectoryPlist() {
		return getDirectory(new File(getCilpDirectory()), PLIST_DIRECTORY);
	}

	public static String getCilpDirectoryBookmarks() {
		return getDirectory(new File(getCilpDirectory()), BOOKMARKS_DIRECTORY);
	}

	public static String getCilpDirectoryUnzipped() {
		return getDirectory(new File(getCilpDirectory()), UNZIPPED_DIRECTORY);
	}

	private static String getDirectory(File parent, String name) {
		File directory = new File(parent, name);
		// mkdirs makes missing parents too; a failure is only logged and the path is returned
		// anyway.
		if (!directory.isDirectory() && !directory.mkdirs())
			Log.e("CommonFunctions getDirectory", "cannot create " + directory);
		// The trailing separator lets callers append a file name, as in ".../cilp/json/" + name.
		return directory.getAbsolutePath() + File.separator;
	}

	/**
	 * Deletes the app's folder with the books, records and bookmarks in it.
	 */
	public static void deleteCilpDirectoriesRecursive() {
		deleteRecursive(new File(getCilpDirectory()));
	}

	public static void deleteRecursive(File fileOrDirectory) {
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because a directory deletes only when empty.
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children)
				deleteRecursive(child);
		}
		// The result is not checked, so what can't be deleted stays.
		fileOrDirectory.delete();
	}

	public static JSONArray readJSONArray(String json) throws JSONException {
		return new JSONArray(json);
	}

	public static String getStringFromFile(File file) throws IOException {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			// Line endings come back as '\n', so CRLF text reads as LF and a non-empty result ends
			// with '\n'.
			while ((line = reader.readLine()) != null)
				text.append(line).append('\n');
		} finally {
			reader.close();
		}
		return text.toString();
	}

	/**
	 * How many times sub occurs in text, without overlaps.
	 */
	public static int countMatches(String text, String sub) {
		int count = 0;
		// The search resumes past each match: "aaaa" holds "aa" twice.
		for (int index = text.indexOf(sub); index >= 0; index = text.indexOf(sub, index + sub.length()))
			count++;
		return count;
	}

	/**
	 * Free bytes on the storage that holds the app's folder.
	 */
	public static long getPathDirectorySize() {
		StatFs stat = new StatFs(getCilpDirectory());
		return stat.getAvailableBytes();
	}

	/**
	 * Copies every entry of from into to, and returns to.
	 */
	public static Bundle copyBundle(Bundle from, Bundle to) {
		// A null from leaves to unchanged, and keys already in to are overwritten.
		if (from != null)
			to.putAll(from);
		return to;
	}
}
