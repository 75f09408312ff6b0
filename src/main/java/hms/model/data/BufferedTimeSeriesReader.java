/*
 * Reads values of a source record at given times, keeping a block of the record's values in memory
 * so that nearby times need no new read. A time outside the block makes it read a new block, and
 * changing the interval, option or mode drops the block. Instantaneous values that fall between
 * stored times are interpolated linearly.
 */
package hms.model.data;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.SeriesRecord;
import hms.util.HecTimeConverter;

import java.time.LocalDateTime;

/**
 * Buffers time series data from a source to reduce i/o.
 */
public class BufferedTimeSeriesReader {

    private final SeriesRecord source;

    /**
     * Interval length in minutes and in seconds; setIntervalMinutes must be called before valueAt,
     * whose index divides by the seconds.
     */
    private int minutes;
    private int seconds;
    /**
     * Passed unchanged to the source's read; only mode 0 allows a value between stored times.
     */
    private int option;
    private int mode;

    private double[] buffer;

    /**
     * Bounds of the buffered block, undefined while no block is held.
     */
    private final HecTime windowStart;
    private final HecTime windowEnd;

    public BufferedTimeSeriesReader(SeriesRecord source) {
        this.source = source;
        minutes = 0;
        option = 0;
        mode = 0;
        buffer = null;
        windowStart = new HecTime();
        windowEnd = new HecTime();
    }

    public void setIntervalMinutes(int i) {
        // A block read at another interval would be indexed by the wrong step length, so it is
        // dropped.
        if (minutes != i) {
            clearBuffer();
        }

        minutes = i;
        seconds = minutes * 60;

    }

    public void setOption(int i) {
        if (option != i) {
            clearBuffer();
        }
        option = i;
    }

    public void setMode(int i) {
        if (mode != i) {
            clearBuffer();
        }
        this.mode = i;
    }

    public String getSourceName() {
        return source.getName();
    }

    /** @return the pathname of the record read */
    public String getPathname() {
        return source.getPath();
    }

    /**
     * Drops the values buffered, as the reader is no longer used.
     */
    public void close() {
        clearBuffer();
    }

    public void rewindSource() {
        // Only asks the record to log its summary; the buffered block stays.
        source.logSummary();
    }

    public double valueAt(LocalDateTime t) {


        HecTime hect = HecTimeConverter.localToHecTimeBlock(t, 10);
        if (buffer == null || windowStart.greaterThan(hect) || windowEnd.lessThan(hect)) {

            //buffer 2880 intervals of data, starting one interval before the requested time
            windowStart.set(hect);
            windowStart.subtractMinutes(minutes);
            windowEnd.set(windowStart);
            windowEnd.addMinutes(minutes * 2880);


            doubleArrayContainer dac = new doubleArrayContainer();
            source.getSource().readValues(windowStart, windowEnd, minutes, option, mode, dac);

            buffer = dac.array;
        }

        // Position in intervals from the block's start: with a 60-minute interval, a time 90
        // minutes after it gives index 1 and fraction 0.5, so the value lies halfway between
        // buffer[1] and buffer[2].
        double fractionalIndex = ((double) (hect.value() - windowStart.value()) / seconds);

        int integerIndex = (int) fractionalIndex;
        fractionalIndex -= integerIndex;

        double val;
        if (fractionalIndex > 0) {
            if (mode == 0) {// instantaneous
                //attempt to interpolate between discrete values
                if (buffer[integerIndex + 1] == -3.4028234663852886E38 || buffer[integerIndex] == -3.4028234663852886E38) {
                    val = -3.4028234663852886E38;
                } else {
                    val = buffer[integerIndex] + fractionalIndex * (buffer[integerIndex + 1] - buffer[integerIndex]);
                }
            } else {
                throw new UnsupportedOperationException("BufferedTimeSeriesReader cannot get value for a partial time interval from non-instant data");
            }
        } else {
            val = buffer[integerIndex];
        }


        return val;
    }

    private void clearBuffer(){
        buffer = null;
        windowStart.setUndefined();
        windowEnd.setUndefined();
    }
}
