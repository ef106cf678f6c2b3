package me.pridaria.smartcleaner.mini.core.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	/**
	 * Known video extensions
	 */
	private static final String[] videoExtensions = new String[] { "AVI", "FLV", "MP4", "WMV", "M4V", "MPEG", "3GPP" };

	/**
	 * Known audio extensions
	 */
	private static final String[] audioExtensions = new String[] { "MP3", "3GP", "M4A", "WAV", "FLAC", "AIFF", "APE" };

	/**
	 * Known archive extensions
	 */
	private static final String[] archiveExtensions = new String[] { "ZIP", "RAR", "7Z", "TAR", "ACE", "CBR", "ISO" };

	/**
	 * Known image extensions
	 */
	private static final String[] imageExtensions = new String[] { "JPG", "JPEG", "GIF", "PNG", "BMP", "WBMP" };

	private static final String[] documentExtensions = new String[] { "TXT", "LOG", "XML", "DOC", "PPT", "PDF", "CHM" };

	private static final String[] apkExtensions = new String[] { "APK" };

	private static final String[] obbExtensions = new String[] { "OBB" };

	private static final String[] tempExtensions = new String[] { "TMP", "TEMP", "LOG" };

	/**
	 * Read file from context.
	 *
	 * @param context
	 *            Context to use
	 * @param fileName
	 *            File name
	 * @return File content
	 */
	public static String readFile(final Context context, final String fileName) {
		// Any I/O failure gives the empty string, the same result as an empty file.
		String content = "";
		try {
			final FileInputStream fin = context.openFileInput(fileName);
			final byte[] buffer = new byte[fin.available()];
			fin.read(buffer);
			fin.close();
			// Decoded with the platform default charset, matching the encoding used by writeFile.
			content = new String(buffer);
		} catch (IOException e) {
			// Returns the empty string on failure
		}
		return content;
	}

	/**
	 * Copy the contents of an InputStream to an OutputStream
	 *
	 * @param input
	 *            InputStream to read from
	 * @param output
	 *            OutputStream to write to
	 */
	public static void copyStream(final InputStream input, final OutputStream output) throws IOException {
		// Copies in 32 KiB chunks, writing only the bytes actually read; neither stream is closed
		// here, so callers must close them.
		final byte[] buf = new byte[32768];
		for (int len = input.read(buf); len != -1; len = input.read(buf)) {
			output.write(buf, 0, len);
		}
		output.flush();
	}

	/**
	 * Write file to the context's private storage.
	 *
	 * @param context
	 *            Context to use
	 * @param fileName
	 *            File name to save to
	 * @param fileContent
	 *            File content
	 * @param fileMode
	 *            Mode to write file with
	 * @return True if saved successfully, else false
	 */
	public static boolean writeFile(final Context context, final String fileName, final String fileContent, final int fileMode) {
		boolean fileSaved = false;
		// fileMode goes to Context.openFileOutput, e.g. MODE_PRIVATE or MODE_APPEND.
		try (final FileOutputStream fos = context.openFileOutput(fileName, fileMode)) {
			fos.write(fileContent.getBytes());
			fos.flush();
			fileSaved = true;
		} catch (IOException e) {
			// Returns false on failure
		}
		return fileSaved;
	}

	/**
	 * Check if the child file is a descendant of the parent directory
	 *
	 * @param child
	 *            File to check
	 * @param parent
	 *            Parent directory
	 * @return True if child is a descendant of parent, else false
	 */
	public static boolean isDescendant(final File child, final File parent) {
		boolean isDescendant = false;
		try {
			// Canonical paths resolve ".." and symlinks first, so "/a/b/../c" counts as under
			// "/a".
			final File parentDirectory = parent.getCanonicalFile();
			if (parentDirectory.exists() && parentDirectory.isDirectory()) {
				File directory = child.getCanonicalFile();
				// The walk starts at the child itself, so a directory counts as its own
				// descendant.
				while (directory != null) {
					if (directory.equals(parentDirectory)) {
						isDescendant = true;
						break;
					}
					directory = directory.getParentFile();
				}
			}
		} catch (IOException e) {
			// Skip and return false
		}
		return isDescendant;
	}

	/**
	 * Get size of file
	 *
	 * @param context
	 *            Context to use
	 * @param fileName
	 *            File name
	 * @return Size of the file
	 */
	public static long getFileSize(final Context context, final String fileName) {
		long size = 0;
		try {
			final FileInputStream fin = context.openFileInput(fileName);
			// Returns 0 when the file cannot be opened.
			size = fin.available();
			fin.close();
		} catch (IOException e) {
			// Returns 0 on failure
		}
		return size;
	}

	public static void copyFile(final File sourceFile, final File destinationFile) throws IOException {

		// The destination is created or truncated before copying.
		try (final InputStream is = new FileInputStream(sourceFile);
			 final OutputStream os = new FileOutputStream(destinationFile)) {
			FileUtils.copyStream(is, os);
		}
	}

}
