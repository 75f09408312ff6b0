/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * reads and writes paired-data records (curves of y against x) in a record file.
 */
package hec.heclib.dss;

import hec.io.PairedDataContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads and writes paired data. Ordinates are stored in single precision unless
 * {@link #setStoreDoubles(boolean)} asks for double precision.
 */
public class HecPairedData extends HecDataManager {

    /** The version of the record layout. */
    private static final int FORMAT = 1;

    /** Whether ordinates keep double precision. */
    private boolean storeDoubles;

    /** The x type for {@link #write(double[], double[], int, boolean)}. */
    private String xType = "";

    /** The y type for {@link #write(double[], double[], int, boolean)}. */
    private String yType = "";

    /** The x units for {@link #write(double[], double[], int, boolean)}. */
    private String xUnits = "";

    /** The y units for {@link #write(double[], double[], int, boolean)}. */
    private String yUnits = "";

    /**
     * A handle on the default file.
     */
    public HecPairedData() {
    }

    /**
     * Sets whether ordinates keep double precision; otherwise they are stored as floats.
     *
     * @param storeDoubles true for double precision
     */
    public void setStoreDoubles(boolean storeDoubles) {
        this.storeDoubles = storeDoubles;
    }

    /**
     * Sets the B part of the current pathname.
     *
     * @param bPart the B part
     */
    public void setBPart(String bPart) {
        DSSPathname p = new DSSPathname(pathname());
        p.setBPart(bPart);
        setPathname(p.getPathname());
    }

    /**
     * Sets the x type written by {@link #write(double[], double[], int, boolean)}.
     *
     * @param xType the type, such as "UNT"
     */
    public void setXType(String xType) {
        this.xType = xType;
    }

    /**
     * Sets the y type written by {@link #write(double[], double[], int, boolean)}.
     *
     * @param yType the type, such as "UNT"
     */
    public void setYType(String yType) {
        this.yType = yType;
    }

    /**
     * Sets the x units written by {@link #write(double[], double[], int, boolean)}.
     *
     * @param xUnits the units
     */
    public void setXUnits(String xUnits) {
        this.xUnits = xUnits;
    }

    /**
     * Sets the y units written by {@link #write(double[], double[], int, boolean)}.
     *
     * @param yUnits the units
     */
    public void setYUnits(String yUnits) {
        this.yUnits = yUnits;
    }

    /**
     * Writes one curve under the current pathname, with the types and units set on this
     * handle.
     *
     * @param x the x ordinates
     * @param y the y ordinates
     * @param count the number of ordinates to write
     * @param doubles true to keep double precision for this record
     * @return 0 on success, negative on failure (see {@link #getLastError()})
     */
    public int write(double[] x, double[] y, int count, boolean doubles) {
        PairedDataContainer pdc = new PairedDataContainer();
        pdc.fullName = pathname();
        pdc.numberOrdinates = count;
        pdc.numberCurves = 1;
        pdc.xOrdinates = Arrays.copyOf(x, count);
        pdc.yOrdinates = new double[][] {Arrays.copyOf(y, count)};
        pdc.xtype = xType;
        pdc.ytype = yType;
        pdc.xunits = xUnits;
        pdc.yunits = yUnits;
        boolean kept = storeDoubles;
        storeDoubles = doubles;
        try {
            return write(pdc);
        } finally {
            storeDoubles = kept;
        }
    }

    /**
     * Writes paired data under the container's pathname (the handle's when it has none).
     *
     * @param pdc the paired data
     * @return 0 on success, negative on failure (see {@link #getLastError()})
     */
    public int write(PairedDataContainer pdc) {
        String path = pdc.fullName == null || pdc.fullName.isBlank() ? pathname() : pdc.fullName;
        if (path.isBlank()) {
            return fail(-3, "no pathname for paired data");
        }
        double[] x = pdc.xOrdinates == null ? new double[0] : pdc.xOrdinates;
        double[][] y = pdc.yOrdinates == null ? new double[0][] : pdc.yOrdinates;
        int ordinates = pdc.numberOrdinates > 0 ? Math.min(pdc.numberOrdinates, x.length) : x.length;
        int curves = pdc.numberCurves > 0 ? Math.min(pdc.numberCurves, y.length) : y.length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(FORMAT);
            out.writeInt(ordinates);
            out.writeInt(curves);
            for (int i = 0; i < ordinates; i++) {
                out.writeDouble(stored(x[i]));
            }
            for (int c = 0; c < curves; c++) {
                for (int i = 0; i < ordinates; i++) {
                    out.writeDouble(i < y[c].length ? stored(y[c][i]) : stored(-Float.MAX_VALUE));
                }
            }
            String[] labels = pdc.labels == null ? new String[0] : pdc.labels;
            out.writeInt(labels.length);
            for (String label : labels) {
                out.writeUTF(label == null ? "" : label);
            }
            out.writeBoolean(pdc.labelsUsed);
            out.writeBoolean(pdc.switchXyAxis);
            for (String text : new String[] {pdc.xparameter, pdc.xtype, pdc.xunits,
                    pdc.yparameter, pdc.ytype, pdc.yunits}) {
                out.writeUTF(text == null ? "" : text);
            }
            out.writeInt(pdc.xprecision);
            out.writeInt(pdc.yprecision);
        } catch (IOException e) {
            return fail(e);
        }
        return writeRecord(path, PAIRED_DATA, bytes.toByteArray());
    }

    /**
     * Reads paired data named by the current pathname (the container's when the handle has
     * none) into a container.
     *
     * @param pdc the container to fill
     * @return 0 on success, negative when the record is not found (see {@link #getLastError()})
     */
    public int read(PairedDataContainer pdc) {
        String path = pathname().isBlank() ? pdc.fullName : pathname();
        byte[] record = readRecord(path, PAIRED_DATA);
        if (record == null) {
            return getLastError().errorCode;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(record))) {
            in.readInt();
            int ordinates = in.readInt();
            int curves = in.readInt();
            double[] x = new double[ordinates];
            for (int i = 0; i < ordinates; i++) {
                x[i] = in.readDouble();
            }
            double[][] y = new double[curves][ordinates];
            for (int c = 0; c < curves; c++) {
                for (int i = 0; i < ordinates; i++) {
                    y[c][i] = in.readDouble();
                }
            }
            String[] labels = new String[in.readInt()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = in.readUTF();
            }
            pdc.labelsUsed = in.readBoolean();
            pdc.switchXyAxis = in.readBoolean();
            pdc.xparameter = in.readUTF();
            pdc.xtype = in.readUTF();
            pdc.xunits = in.readUTF();
            pdc.yparameter = in.readUTF();
            pdc.ytype = in.readUTF();
            pdc.yunits = in.readUTF();
            pdc.xprecision = in.readInt();
            pdc.yprecision = in.readInt();
            pdc.labels = labels;
            pdc.xOrdinates = x;
            pdc.yOrdinates = y;
            pdc.numberOrdinates = ordinates;
            pdc.numberCurves = curves;
            pdc.fullName = path;
            pdc.fileName = DSSFileName();
        } catch (IOException e) {
            return fail(e);
        }
        return 0;
    }

    /**
     * An ordinate as stored: rounded to single precision unless doubles are kept.
     */
    private double stored(double value) {
        return storeDoubles ? value : (float) value;
    }
}
