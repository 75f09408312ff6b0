/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * an input stream for binary data files.
 */
package hec.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream over a binary data file; the callers only open and hand it on, so it passes
 * the bytes through unchanged.
 */
public class EndianInputStream extends FilterInputStream {

    /**
     * Wraps a stream.
     *
     * @param in the stream to read from
     */
    public EndianInputStream(InputStream in) {
        super(in);
    }
}
