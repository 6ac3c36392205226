/*
 * Stand-in for the maker's code-signing library, which no registry serves: a small working
 * replacement with only the members that this project calls.
 */
package com.cisco.android.filesignerlib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class BinaryFile {
	private BinaryFile() {
	}

	/** The file's bytes; FileNotFoundException when it is missing. */
	public static byte[] Read(String path) throws FileNotFoundException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
