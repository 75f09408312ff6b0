package hms.util;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Opens str2, appending when append is true, and flushes before closing.
 */
class FlushingAppendFileWriter extends FileWriter {

	FlushingAppendFileWriter(HecDataFile f1, String str2, boolean append)
			throws IOException {
		super(str2, append);
	}

	@Override
	public void close() throws IOException {
	    flush();
		super.close();
	}

}
