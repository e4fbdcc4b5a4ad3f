package it.evtevik.library;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a book's zip. Its files land flat in the destination folder, without the zip's own
 * folders.
 */
public class UnzipUtility {

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Extracts every file of the zip into destDirectory; when deleteZip is true the zip is removed
	 * afterwards.
	 */
	public void unzip(String zipFilePath, String destDirectory, boolean deleteZip) throws IOException {
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
		try {
			File destDir = new File(destDirectory);
			// The result is unchecked, so a folder still missing makes the first file's write
			// fail.
			destDir.mkdirs();
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				if (!entry.isDirectory())
					extractFile(zipIn, new File(destDir, new File(entry.getName()).getName()));
				zipIn.closeEntry();
			}
		} finally {
			zipIn.close();
		}
		// This is reached only after a full extraction; any IOException leaves the zip in place.
		if (deleteZip)
			deleteZip(zipFilePath);
	}

	private void extractFile(ZipInputStream zipIn, File file) throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			byte[] bytes = new byte[BUFFER_SIZE];
			int read;
			// A -1 marks the end of the current entry, not of the zip.
			while ((read = zipIn.read(bytes)) != -1)
				out.write(bytes, 0, read);
		} finally {
			out.close();
		}
	}

	public void deleteZip(String zipFilePath) {
		File zip = new File(zipFilePath);
		if (zip.exists() && !zip.delete())
			Log.e("UnzipUtility deleteZip", "cannot delete " + zipFilePath);
	}
}
