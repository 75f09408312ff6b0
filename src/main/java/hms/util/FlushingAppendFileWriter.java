package hms.util;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Opens the file at path, appending when append is true, and flushes before closing.
 */
class FlushingAppendFileWriter extends FileWriter {

	FlushingAppendFileWriter(HecDataFile owner, String path, boolean append)
			throws IOException {
		super(path, append);
	}

	@Override
	public void close() throws IOException {
	    flush();
		super.close();
	}

}
