package com.dormerex.util;

import java.io.File;

public final class FileSystemUtil {

	/**
	 * The bytes of every file under the folder; 0 for a null or missing folder.
	 */
	public static long computeFolderSize(File folder) {
		if (folder == null) {
			return 0;
		}
		File[] files = folder.listFiles();
		if (files == null) {
			return folder.length();
		}
		long size = 0;
		for (File file : files) {
			size += file.isDirectory() ? computeFolderSize(file) : file.length();
		}
		return size;
	}
}
