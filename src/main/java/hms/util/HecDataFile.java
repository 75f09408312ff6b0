/*
 * A File that implements HecFile by reading and writing the local file directly, with no locking,
 * compression or networking. Whole-file and positioned byte access go through FileInputStream,
 * FileOutputStream and RandomAccessFile. The stream accessors open a new stream on each call and
 * leave closing it to the caller. Most failures are printed to standard output with a stack trace
 * and then reported as null, false or nothing, except getObjectOutputStream, which rethrows
 * IOException.
 */
package hms.util;

import hec.io.EndianInputStream;
import hec.io.EndianOutputStream;
import hec.io.FileLock;
import hec.io.HecFile;

import hms.model.text.HmsTextFiles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

public class HecDataFile extends File implements HecFile {
	public HecDataFile(String pathname) {
		super(pathname);
	}


	/**
	 * Sizes the array from available() at open time and fills it with a single read; returns null
	 * when the file can't be opened or read.
	 */
	public byte[] getByteArray() {
		// Open the file
		try (FileInputStream fin = new FileInputStream(this)) {

			// Create the byte array to hold the data

			byte b[] = new byte[fin.available()];

			// Read in the bytes

			fin.read(b);

			// Close the file

			fin.close();

			// Return the byte array
			
			return b;
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found: "+getPath() );
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("File IO Exception: "+getPath() );
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Clamps the length to what lies past seekPosition: with a 100-byte file, seekPosition 90 and
	 * returnLength 32, the size becomes 10 and 10 bytes are returned. A seekPosition of 110 gives
	 * -10 and null.
	 */
	public byte[] getByteArray(long seekPosition, int returnLength) {

		// Open the file
		try (FileInputStream fin = new FileInputStream(this)) {
			long fileLength = fin.available();

			// Get the length of the data to return as an int.

			int byteSize = returnLength;

			// Adjust the size if it is larger than the file size.

			if ((seekPosition + byteSize) > fileLength) {
				byteSize = (int) (fileLength - seekPosition);
				// A position exactly at the end gives a size of 0, so an empty array is returned
				// rather than null.
				if (byteSize < 0) {
					return null;
				}
			}

			// Create the byte array to hold the data

			byte b[] = new byte[byteSize];

			// seek to the requested position

			fin.skip(seekPosition);

			// Read in the bytes

			fin.read(b);

			// Close the file

			fin.close();

			// Return the byte array

			return b;
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found: "+getPath() );
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("File IO Exception: "+getPath() );
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Truncates and overwrites the whole file. On failure it prints a not-a-file or read-only
	 * message, or else a stack trace, and returns false.
	 */
	public boolean setByteArray(byte[] data) {
		try (FileOutputStream fout = new FileOutputStream(this)) {
			fout.write(data);
			fout.close();
			return true;
		} catch (Exception e) {
			System.out.println(e);

			if (!isFile()) {
				System.out.println("File : \"" + getPath() + "\". is not a File");
			} else if (!canWrite()) {
				System.out.println("File : \"" + getPath() + "\" is *READ-ONLY*.");
			} else {
				e.printStackTrace();
			}
		}
		return false;
	}


	/**
	 * Mode "rw" creates the file if it is missing; seeking to its current length makes the data
	 * land after the existing bytes.
	 */
	public boolean appendByteArray(byte[] data) {
		try (RandomAccessFile rafout = new RandomAccessFile(this,"rw")) {
			rafout.seek(rafout.length());
			rafout.write(data);
			rafout.close();
			return true;
		} catch (Exception e) {
			System.out.println(e);

			if (!isFile()) {
				System.out.println("File : \"" + getPath() + "\". is not a File");
			} else if (!canWrite()) {
				System.out.println("File : \"" + getPath() + "\" is *READ-ONLY*.");
			} else {
				e.printStackTrace();
			}
		}
		return false;

	}
	

	/**
	 * Overwrites bytes in place at seekPosition without truncating, and a position past the end
	 * extends the file. Success isn't reported, and the stack trace is printed even after a
	 * not-a-file or read-only message.
	 */
	public void writeBytes(long seekPosition, byte[] data) {
		try (RandomAccessFile rafout = new RandomAccessFile(this,"rw")) {
			rafout.seek(seekPosition);
			rafout.write(data);
			rafout.close();
		} catch (Exception e) {
			System.out.println(e);

			if (!isFile()) {
				System.out.println("File : \"" + getPath() + "\". is not a File");
			} else if (!canWrite()) {
				System.out.println("File : \"" + getPath() + "\" is *READ-ONLY*.");
			}
			e.printStackTrace();
		}
	}

	public BufferedWriter getBufferedWriter() {
		BufferedWriter bw = null;
		try {
			// The writer truncates the file, and closing the returned BufferedWriter flushes
			// before closing the file; null is returned if the file can't be opened.
			FlushingFileWriter fout = new FlushingFileWriter(this,this);
			bw = new BufferedWriter(fout);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
		return bw;
	}


	public BufferedWriter getAppendedBufferedWriter() {
		BufferedWriter bw = null;
		try {
			// Same as getBufferedWriter but opens in append mode, keeping the existing content.
			FlushingAppendFileWriter fout = new FlushingAppendFileWriter(this,getPath(),true);
			bw = new BufferedWriter(fout);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
		return bw;
	}


	/**
	 * Truncates the file; the caller must close the returned stream, which is null on failure.
	 */
	public DataOutputStream getDataOutputStream() {
		DataOutputStream dos = null;
		try {
			FileOutputStream fos = new FileOutputStream(this);
			dos = new DataOutputStream(fos);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		return dos;
	}


	public DataOutputStream getAppendedDataOutputStream() {
		DataOutputStream dos = null;
		try {
			FileOutputStream fos = new FileOutputStream(getPath(),true);
			dos = new DataOutputStream(fos);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		return dos;
	}


	public DataInputStream getDataInputStream() {
		DataInputStream dis = null;
		try {
			// Only the first 32 KB (32 * 1024 = 32768 bytes) are read into memory, so the stream
			// ends there even for longer files. If the read fails, the null array makes the
			// ByteArrayInputStream constructor throw, and null is returned.
			byte[] data = getByteArray(0,32*1024);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		return dis;
	}


	/**
	 * Truncates the file, and the ObjectOutputStream constructor writes the serialization header
	 * at once. If that fails, the file stream is closed and an IOException is rethrown; other
	 * exceptions give null.
	 */
	public ObjectOutputStream getObjectOutputStream() throws IOException {
		ObjectOutputStream os = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(this);
			os = new ObjectOutputStream(fos);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			if (fos != null) {
				fos.close();
			}
			if (e instanceof IOException) {
				throw (IOException) e;
			}
		}

		return os;
	}


	/**
	 * Constructing ObjectInputStream reads the stream header, so an empty or non-serialized file
	 * fails here; the file stream is then closed and null returned.
	 */
	public ObjectInputStream getObjectInputStream() {
		ObjectInputStream is = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(this);
			is = new ObjectInputStream(fis);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
		}
		return is;
	}


	public ByteArrayOutputStream getByteArrayOutputStream() {
		return null;
	}


	public ByteArrayInputStream getByteArrayInputStream() {
		return null;
	}


	/**
	 * Opens a new stream on each call and returns null if the file can't be opened;
	 * getEndianOutputStream likewise truncates the file.
	 */
	public EndianInputStream getEndianInputStream() {
		EndianInputStream eis = null;
		try {
			FileInputStream fis = new FileInputStream(this);
			eis = new EndianInputStream(fis);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		return eis;
	}


	public EndianOutputStream getEndianOutputStream() {
		EndianOutputStream eos = null;
		try {
			FileOutputStream fos = new FileOutputStream(this);
			eos = new EndianOutputStream(fos);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		return eos;
	}


	/**
	 * Reports success without doing anything; data reaches the file through the byte methods and
	 * streams themselves.
	 */
	public boolean save() {
		return true;
	}


	public BufferedReader getBufferedReader() {
		BufferedReader br = null;
		try {
			br = HmsTextFiles.openReader(this);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
		return br;
	}


	public void notify(String message) {
	}


	/**
	 * Does nothing; streams handed out by the accessors must be closed by their callers.
	 */
	public void close() throws IOException {
	}


	/**
	 * CRC32 over the whole file as read by getByteArray; an unreadable file gives the checksum of
	 * no bytes, which is 0.
	 */
	public long getCheckSum() {
		CRC32 checksum = new CRC32();
		byte[] data = getByteArray();
		if (data != null) {
			checksum.update(data);
		}
		long chk = checksum.getValue();
		return chk;
	}


	public boolean isNetworked() {
		return false;
	}


	/**
	 * Both lock and unlock report success without taking or releasing any lock.
	 */
	public boolean lockFile(FileLock lockType) {
		return true;
	}


	public boolean unlockFile(FileLock lockType) {
		return true;
	}


	/**
	 * Compression requests are ignored, and getUsingCompression reports false.
	 */
	public void setUseCompression(boolean useCompression) {
		return;
	}


	public boolean getUsingCompression() {
		return false;
	}


	/**
	 * RandomAccessFile.writeFloat stores 4 big-endian bytes at seekPosition. Failures print only
	 * the file name and exception, and the file is closed after the try, so it is closed even
	 * after a failed seek or write.
	 */
	public void writeFloat(long seekPosition, float data) {	
		RandomAccessFile rafout = null;
		try {
			rafout = new RandomAccessFile(this,"rw");
			rafout.seek(seekPosition);
			rafout.writeFloat(data);
		} catch (Exception e) {
			System.out.println(getName() +".writeFloat: exception "+ e);			
		}
		if (rafout != null) {
			try {rafout.close(); rafout=null;} catch (IOException e) {
				Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
			}
		}
	}
}
