/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * an output stream for binary data files.
 */
package hec.io;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * An output stream over a binary data file; the callers only open and hand it on, so it passes
 * the bytes through unchanged.
 */
public class EndianOutputStream extends FilterOutputStream {

    /**
     * Wraps a stream.
     *
     * @param out the stream to write to
     */
    public EndianOutputStream(OutputStream out) {
        super(out);
    }
}
