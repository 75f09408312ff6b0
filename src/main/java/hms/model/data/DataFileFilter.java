package hms.model.data;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files that data variants are saved in: regular files named "*.dsv".
 */
public class DataFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(".dsv");
	}
}
