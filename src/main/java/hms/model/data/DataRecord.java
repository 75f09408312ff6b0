package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import hms.model.Parameter;
import hms.model.data.grid.DataType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A paired data record of the project, such as a storage-outflow table or a percent pattern,
 * known by its type and name. Its ordinates are kept in memory as one x column and one or more y
 * columns, and are written to the record's .dss file as a paired data record.
 *
 * <p>Views and models that follow one record register a {@link TableSeriesBase}; they are told when
 * its values, name, description or units change.
 */
public abstract class DataRecord extends ModifiedTracker {

	/** Undefined ordinate, as .dss files mark it. */
	public static final double UNDEFINED = -3.4028234663852886E38;

	private String name;
	private String description = "";
	private final DataType type;
	private String fileName = "";
	private String pathname = "";
	private String xUnits = "";
	private String yUnits = "";
	private double[] xValues = new double[0];
	private double[][] yValues = new double[][] { new double[0] };
	private final List<TableSeriesBase> listeners = new CopyOnWriteArrayList<>();

	/**
	 * @param name the record's name
	 * @param type its type
	 */
	protected DataRecord(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Copies another record's description, units and ordinates, under a new name.
	 *
	 * @param name the new record's name
	 * @param original the record copied
	 */
	protected DataRecord(String name, DataRecord original) {
		this(name, original.type);
		description = original.description;
		fileName = original.fileName;
		xUnits = original.xUnits;
		yUnits = original.yUnits;
		xValues = original.xValues.clone();
		yValues = new double[original.yValues.length][];
		for (int i = 0; i < yValues.length; i++) {
			yValues[i] = original.yValues[i].clone();
		}
	}

	// ----------------------------------------------------------------------
	// Identity
	// ----------------------------------------------------------------------

	/** @return the record's name */
	public String getName() {
		return name;
	}

	/** @return the record's name, as a view labels it */
	public String getValue() {
		return name;
	}

	/**
	 * Renames the record; the listeners are told the old name.
	 *
	 * @param newName the new name
	 */
	public void setName(String newName) {
		String old = name;
		name = newName;
		fire(l -> l.fireNameChanged(old));
	}

	/** @return the record's description */
	public String getDescription() {
		return description;
	}

	/** @return the record's description, as the explorer labels the record */
	public String getLabel() {
		return description;
	}

	/** @param value the record's description */
	public void setDescription(String value) {
		description = value == null ? "" : value;
		fire(l -> l.fireLabelChanged(description));
	}

	/** @return the record's type */
	public DataType getType() {
		return type;
	}

	/** @return the record's type */
	public DataType getKind() {
		return type;
	}

	/** @return the record's type */
	public DataType kind() {
		return type;
	}

	/** @return the record's type */
	public DataType getDataType() {
		return type;
	}

	/** @return the record's type */
	public DataType getTableType() {
		return type;
	}

	/** @return the record's type */
	public DataType getCategory() {
		return type;
	}

	/** @return the record's type */
	public DataType getTable() {
		return type;
	}

	/** @return the time the record was last changed */
	public ZonedDateTime getLastModifiedTime() {
		return getLastModified();
	}

	/**
	 * The model parameter whose values a parameter value table holds. Only such tables know one.
	 *
	 * @return the parameter, or null
	 */
	public Parameter<?> getParameter() {
		return null;
	}

	// ----------------------------------------------------------------------
	// Location in the .dss file
	// ----------------------------------------------------------------------

	/** @return the .dss file that holds the record */
	public String getFileName() {
		return fileName;
	}

	/** @param value the .dss file that holds the record */
	public void setFileName(String value) {
		fileName = value == null ? "" : value;
	}

	/**
	 * The record's pathname: the one set, else one built from the record's name (B part) and its
	 * type (C part).
	 *
	 * @return the pathname
	 */
	public String getPathname() {
		if (!pathname.isEmpty()) {
			return pathname;
		}
		DSSPathname path = new DSSPathname();
		path.setBPart(name);
		path.setCPart(DataPaths.pairedDataParameter(type));
		return path.getPathname();
	}

	/** @return the record's pathname */
	public String getPath() {
		return getPathname();
	}

	/** @param value the record's pathname, or empty to build it from the name */
	public void setPathname(String value) {
		pathname = value == null ? "" : value;
	}

	// ----------------------------------------------------------------------
	// Units and ordinates
	// ----------------------------------------------------------------------

	/** @return the units of the x column */
	public String getXUnits() {
		return xUnits;
	}

	/** @return the units of the y columns */
	public String getYUnits() {
		return yUnits;
	}

	/**
	 * @param x units of the x column
	 * @param y units of the y columns
	 * @param convert true to convert the ordinates held; units are only relabelled otherwise
	 */
	public void setUnits(String x, String y, boolean convert) {
		if (convert) {
			// Ordinates whose units are not known, or are of another kind, keep their values.
			HecDataConversion.convertUnits(xValues, xValues.length, xUnits, x);
			for (double[] curve : yValues) {
				HecDataConversion.convertUnits(curve, curve.length, yUnits, y);
			}
		}
		xUnits = x == null ? "" : x;
		yUnits = y == null ? "" : y;
		fire(l -> l.fireUnitsChanged(yUnits));
		if (convert) {
			fire(TableSeriesBase::fireDataChanged);
		}
	}

	/** @return the number of rows */
	public int getRowCount() {
		return xValues.length;
	}

	/** @return the number of y columns */
	public int getCurveCount() {
		return yValues.length;
	}

	/** @return a copy of the x column */
	protected double[] xValues() {
		return xValues.clone();
	}

	/**
	 * @param curve a y column, from 0
	 * @return a copy of that column
	 */
	protected double[] yValues(int curve) {
		return yValues[curve].clone();
	}

	/**
	 * Replaces the ordinates, as they are read or typed.
	 *
	 * @param x the x column
	 * @param y the y columns, each as long as x
	 */
	public void setOrdinates(double[] x, double[][] y) {
		xValues = x.clone();
		yValues = new double[y.length][];
		for (int i = 0; i < y.length; i++) {
			yValues[i] = y[i].clone();
		}
		setLastModified(ZonedDateTime.now());
		fire(TableSeriesBase::fireDataChanged);
	}

	/**
	 * A column as text, as tables show it: column 0 is x, column 1 on the y columns. Undefined
	 * ordinates give empty strings.
	 *
	 * @param column the column
	 * @return its entries
	 */
	public String[] getColumn(int column) {
		double[] values = column == 0 ? xValues : yValues[column - 1];
		String[] text = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			text[i] = values[i] == UNDEFINED ? "" : Double.toString(values[i]);
		}
		return text;
	}

	/**
	 * Checks the ordinates: every row needs an x and a y value.
	 *
	 * @return the number of problems found
	 */
	public int validate() {
		int errors = 0;
		for (int i = 0; i < xValues.length; i++) {
			if (xValues[i] == UNDEFINED || yValues[0][i] == UNDEFINED) {
				errors++;
			}
		}
		return errors;
	}

	/**
	 * Checks the ordinates, as {@link #validate()}.
	 *
	 * @return the number of problems found
	 */
	public int countErrors() {
		return validate();
	}

	// ----------------------------------------------------------------------
	// The .dss file
	// ----------------------------------------------------------------------

	/**
	 * Writes the ordinates to the record's .dss file.
	 *
	 * @return 0 when written, negative when the file could not be written
	 */
	public int write() {
		if (fileName.isEmpty()) {
			return -1;
		}
		PairedDataContainer pdc = new PairedDataContainer();
		pdc.fileName = fileName;
		pdc.setName(getPathname());
		pdc.setNumberOrdinates(xValues.length);
		pdc.setNumberCurves(yValues.length);
		pdc.setXOrdinates(xValues);
		pdc.setYOrdinates(yValues);
		pdc.setXUnits(xUnits);
		pdc.setYUnits(yUnits);
		HecPairedData dss = new HecPairedData();
		dss.setDSSFileName(fileName);
		int status = dss.write(pdc);
		dss.done();
		return status;
	}

	/**
	 * Reads the ordinates from the record's .dss file.
	 *
	 * @return 0 when read, negative when the record could not be read
	 */
	public int read() {
		if (fileName.isEmpty()) {
			return -1;
		}
		PairedDataContainer pdc = new PairedDataContainer();
		pdc.fileName = fileName;
		pdc.setName(getPathname());
		HecPairedData dss = new HecPairedData();
		dss.setDSSFileName(fileName);
		int status = dss.read(pdc);
		dss.done();
		if (status >= 0 && pdc.xOrdinates != null) {
			xUnits = pdc.xunits;
			yUnits = pdc.yunits;
			setOrdinates(pdc.xOrdinates, pdc.yOrdinates);
		}
		return status;
	}

	// ----------------------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------------------

	/** @param listener a view or model following this record */
	void addListener(TableSeriesBase listener) {
		listeners.add(listener);
	}

	/** @param listener a view or model that no longer follows this record */
	void removeListener(TableSeriesBase listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells every listener.
	 *
	 * @param event what each listener is told
	 */
	protected void fire(Consumer<TableSeriesBase> event) {
		for (TableSeriesBase listener : new ArrayList<>(listeners)) {
			event.accept(listener);
		}
	}
}
