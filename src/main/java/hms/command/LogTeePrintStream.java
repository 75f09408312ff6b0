/*
 * A PrintStream that sends every byte written to it to a target stream and, until the log is
 * closed, also to a log file. The superclass writes to the file. The two write overrides send
 * bytes to the target first and to the file only while logging is true. println text from logLine
 * passes through those overrides, so it reaches both streams.
 */
package hms.command;

import hec.heclib.util.HecTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Print to output stream and to target ouput stream.
 */
public class LogTeePrintStream extends PrintStream {
    private PrintStream target;
    private boolean logging = true;

    public LogTeePrintStream(PrintStream target, File logFile) throws FileNotFoundException {
        // Autoflush makes each println reach the log file at once rather than at close.
        super(new FileOutputStream(logFile), /* autoFlush: */ true);
        this.target = target;
    }

    public void logLine(String s) {
        if (logging) {
            println(s);
        }
    }

    public void logException(Exception e) {
        if (logging) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {

        if (logging) {
            try {
                HecTime time = new HecTime(10);
                time.setCurrent();
                println("Close log: " + time);
                super.close();
                // Cleared only after the file stream is closed, so later writes go to the target
                // alone and a second close() skips this block.
                logging = false;
            } catch (Exception ignored) {
                // ignore
            }
        }

        target.close();
    }

    @Override
    public void write(int b) {
        // The target is written even after the log file is closed.
        target.write(b);
        if (logging) {
            super.write(b);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        target.write(buf, off, len);
        if (logging) {
            super.write(buf, off, len);
        }
    }

}
