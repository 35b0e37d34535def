/*
 * Wraps java.io.File to tell whether a path names an existing file or directory.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import java.io.File;

/** File helpers */

public class FileUtils {

	/** Checks if file given by path exists */
	public static boolean fileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}
}
