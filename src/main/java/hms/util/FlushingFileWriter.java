/*
 * A FileWriter that truncates the given file and flushes explicitly before the underlying close.
 */
package hms.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class FlushingFileWriter extends FileWriter {

	FlushingFileWriter(HecDataFile owner, File file) throws IOException {
		super(file);
	}

	@Override
	public void close() throws IOException {
	    flush();
		super.close();
	}
}
