/*
 * Copies one file's bytes to another as a Runnable, doing nothing when either path is null, the
 * source does not exist, or either path is a directory. run checks these conditions and creates
 * the target's missing parent directories, then calls copyFile. copyFile streams the data through
 * a 1 KB buffer and logs failures instead of throwing them.
 */
package hms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task that copies a single source file to a target file.
 *
 */
public class FileCopyTask implements Runnable {

	private File source;
	private File target;
	
	
	/**
	 * With both paths null, run returns at once without copying.
	 */
	public FileCopyTask() {
		this.source = null;
		this.target = null;
	}

	
	public FileCopyTask(File source, File target) {
		this.source = source;
		this.target = target;
	}


	@Override
	public void run() {
		if ((source == null) || (target == null) || !source.exists()) {
			return;
		}
		
		if (source.isDirectory() || target.isDirectory()) {
			return;
		}

		File parent = target.getParentFile();
		// Creates every missing ancestor so that opening the output stream in copyFile can find
		// the target's directory.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		copyFile(source, target);
	}


	protected void copyFile(File fin, File fout) {
		FileInputStream inStream = null;
		try {
			// A missing or unreadable source ends the copy before the target is opened, so an
			// existing target is left untouched.
			inStream = new FileInputStream(fin);
		} catch (FileNotFoundException e) {
			return;
		}

		FileOutputStream outStream = null;
		try {
			// Opening the target truncates any existing file; if it can't be opened, the
			// already-open input stream is closed before returning.
			outStream = new FileOutputStream(fout);
		} catch (FileNotFoundException e) {
			try {inStream.close();} catch (IOException e1) {
				Logger.getAnonymousLogger().log(Level.WARNING, e1, e1::getMessage);
			}
			return;
		}

		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		try {
			// read returns -1 at end of stream; flip limits the buffer to the bytes just read so
			// write sends only those, and clear readies it for the next read.
			while (inChannel.read(buffer) != -1) {
				buffer.flip();
				outChannel.write(buffer);
				buffer.clear();
			}
		} catch (Exception e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
				}
			}
		}
	}


	/**
	 * Returns the file extension for the given file.
	 * @param file the file for which to find the extension
	 * @return a lowercase <code>String</code> containing the file
	 * extension, or <code>null</code> if none is found
	 */
	protected String getFileExtension(File file) {
		// Requiring dot > 0 gives a leading-dot name such as ".profile" no extension, and dot <
		// length - 1 rejects a trailing dot: "data.DSS" gives "dss", "archive." gives null.
		if (file != null) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (dot > 0 && dot < (name.length() - 1)) {
				return name.substring(dot + 1).toLowerCase();
			}
		}
		return null;
	}

}
