/*
 * Scales precipitation depths by area reduction factors read from rating tables, with one table
 * name per storm duration in minutes from 5 to 14400. Names are stored through setTableName, and
 * findTable resolves them through DataStore on every lookup. When a name finds nothing, findTable
 * falls through to the next longer duration. applyReduction multiplies each depth by the factor
 * for its duration and the drainage area, then requires reduced depths not to decrease from one
 * duration to the next. validate checks that named tables exist, are increasing and cover the
 * drainage area, and applyRange renames matching table references.
 */
package hms.model.met.depthArea;

import hec.heclib.dss.HecDataConversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.Messages;
import hms.ValidationResult;
import hms.model.data.grid.DataType;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.List;

/**
 * The reduction of point precipitation based on a depth-basin area table. A
 * rating table is used to reference these values, and the reduction of any
 * given supplied depth is accomplished by interpolation on the table.
 * <p>
 * Once constructed, a method is validated for completeness upon invoking its
 * {@link #validate(MessagePoster)} method.
 */
public class DepthAreaReduction extends ReductionMethod {
	/**
	 * Table names keyed by duration in minutes; an empty string means no table is chosen for that
	 * duration.
	 */
	private String tableName5min = "";
	private String tableName10min = "";
	private String tableName15min = "";
	private String tableName30min = "";
	private String tableName1hr = "";
	private String tableName2hr = "";
	private String tableName3hr = "";
	private String tableName6hr = "";
	private String tableName12hr = "";
	private String tableName1day = "";
	private String tableName2day = "";
	private String tableName3day = "";
	private String tableName4day = "";
	private String tableName7day = "";
	private String tableName10day = "";

	/**
	 * Tables last resolved for each duration by findTable; setTableName sets the matching one to
	 * null when its name changes, and findTable overwrites it on each lookup.
	 */
	private RatingTable reductionTable5min;
	private RatingTable reductionTable10min;
	private RatingTable reductionTable15min;
	private RatingTable reductionTable30min;
	private RatingTable reductionTable1hr;
	private RatingTable reductionTable2hr;
	private RatingTable reductionTable3hr;
	private RatingTable reductionTable6hr;
	private RatingTable reductionTable12hr;
	private RatingTable reductionTable1day;
	private RatingTable reductionTable2day;
	private RatingTable reductionTable3day;
	private RatingTable reductionTable4day;
	private RatingTable reductionTable7day;
	private RatingTable reductionTable10day;

	/**
	 * Base constructor
	 * @param reduction precipitation method
	 */
	public DepthAreaReduction(PrecipitationMethod reduction) {
		super(reduction);
	}

	/**
	 * Copy constructor.
	 * @param areaReduction reduction method to copy
	 * @param reduction precipitation method
	 */
	public DepthAreaReduction(DepthAreaReduction areaReduction,
			PrecipitationMethod reduction) {
		// Only the names are copied; the tables stay null until findTable resolves them from
		// DataStore.
		super(reduction);
		tableName5min = areaReduction.getTableName(5.);
		tableName10min = areaReduction.getTableName(10.);
		tableName15min = areaReduction.getTableName(15.);
		tableName30min = areaReduction.getTableName(30.);
		tableName1hr = areaReduction.getTableName(60.);
		tableName2hr = areaReduction.getTableName(120.);
		tableName3hr = areaReduction.getTableName(180.);
		tableName6hr = areaReduction.getTableName(360.);
		tableName12hr = areaReduction.getTableName(720.);
		tableName1day = areaReduction.getTableName(1440.);
		tableName2day = areaReduction.getTableName(2880.);
		tableName3day = areaReduction.getTableName(4320.);
		tableName4day = areaReduction.getTableName(5760.);
		tableName7day = areaReduction.getTableName(10080.);
		tableName10day = areaReduction.getTableName(14400.);
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public ReductionType getType() {
		return ReductionType.USER_SPECIFIED;
	}

	@Override
	public double[] applyReduction(double[] times, double[] depths) {
		// result is a new array, so the caller's depths are left unchanged; times and depths are
		// parallel, and times[i] is the duration of depths[i].
		final double[] result = new double[depths.length];
		final double drainageArea = getArea().value();
		double factor = 1.;
		// The length check runs only when assertions are enabled; otherwise a shorter times array
		// makes times[i] throw inside the loop.
		assert times.length == depths.length;
		Object [] args = new Object [4];
		// The model name is the same for every note, so it is filled once before the loop while
		// the other three slots change per depth.
		args [2] = getPrecipMethod().getModel().name();
		for (int i = 0; i < depths.length; ++i) {
			RatingTable table = findTable(times[i]);
			if (table != null) {
				// The X values of column 2 are drainage areas and its Y values are factors; the
				// area and these limits must be in the same units for the comparisons below.
				final double maxDrainageArea = table.getMaxX(2);
				final double minDrainageArea = table.getMinX(2);
				factor = 1.;
				// Above the table's largest area the last factor is held, inside the range it is
				// interpolated, and below the smallest area the factor stays 1 so the depth is
				// unreduced. Example: with areas 10 to 100, an area of 150 uses the factor at 100,
				// an area of 40 is interpolated, and an area of 5 leaves the depth as it is.
				if (drainageArea > maxDrainageArea)
					factor = table.getLastY(2);
				else if (drainageArea >= minDrainageArea)
					factor = table.interpolate(drainageArea, 2);
				result[i] = factor * depths[i];
			} else {
				factor = 1.;
				result[i] = depths[i];
			}
			args [0] = factor;
			args [1] = times[i];
			args [3] = drainageArea;
			// A note is posted for every depth, reduced or not, carrying factor, duration, model
			// name and area.
			ErrorProcessor.notifyError(23518,
					args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}
		// Reduced depths must not decrease as duration grows; for example, reduced depths of 30
		// then 28 for consecutive durations fail here. Only the first such pair is reported, and
		// the method then returns null, so callers must handle a null result.
		for (int i = 0; i < result.length - 1; ++i) {
			if (result[i] > result[i + 1]) {
				Object [] args1 = new Object [5];
				args1 [0] = getDurationName(times[i]);
				args1 [3] = getDurationName(times[i + 1]);
				// With unit system 2 the depths are shown as they are, labelled mm; otherwise they
				// are divided by 25.4 and labelled in.
				if (getPrecipMethod().getUnitSystem() == 2) {
					args1 [1] = result[i];
					args1 [2] = "mm";
					args1 [4] = result[i + 1];
				} else {
					args1 [1] = result[i] / 25.4;
					args1 [2] = "in";
					args1 [4] = result[i + 1] / 25.4;
				}
				ErrorProcessor.notifyError(20050,
						args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return null;
			}
		}
		return result;
	}

	/**
	 * Search for and find the table which matches the specified duration.
	 * If no table is set for that duration, the next longer duration is tried.
	 *
	 * @param time the precipitation duration
	 * @return the associated rating table.
	 */
	private RatingTable findTable(double time) {
		// The cases fall through on purpose: a duration whose name finds no table continues to the
		// next longer one. For example, 15 with only a 30 minute table returns that 30 minute
		// table. A duration of 1 starts at 5 minutes, and any unlisted duration such as 45 returns
		// null without a lookup. The cast truncates, so 5.9 is treated as 5.
		switch ((int) time) {
		case 1:
		case 5:
			// Each case calls DataStore.find again even if the field already holds a table, and
			// stores the result in the field, replacing the previous value.
			reductionTable5min = DataStore.find(
					getTableName(5.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable5min != null)
				return reductionTable5min;
		case 10:
			reductionTable10min = DataStore.find(
					getTableName(10.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable10min != null)
				return reductionTable10min;
		case 15:
			reductionTable15min = DataStore.find(
					getTableName(15.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable15min != null)
				return reductionTable15min;
		case 30:
			reductionTable30min = DataStore.find(
					getTableName(30.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable30min != null)
				return reductionTable30min;
		case 60:
			reductionTable1hr = DataStore.find(
					getTableName(60.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable1hr != null)
				return reductionTable1hr;
		case 120:
			reductionTable2hr = DataStore.find(
					getTableName(120.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable2hr != null)
				return reductionTable2hr;
		case 180:
			reductionTable3hr = DataStore.find(
					getTableName(180.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable3hr != null)
				return reductionTable3hr;
		case 360:
			reductionTable6hr = DataStore.find(
					getTableName(360.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable6hr != null)
				return reductionTable6hr;
		case 720:
			reductionTable12hr = DataStore.find(
					getTableName(720.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable12hr != null)
				return reductionTable12hr;
		case 1440:
			reductionTable1day = DataStore.find(
					getTableName(1440.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable1day != null)
				return reductionTable1day;
		case 2880:
			reductionTable2day = DataStore.find(
					getTableName(2880.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable2day != null)
				return reductionTable2day;
		case 4320:
			reductionTable3day = DataStore.find(
					getTableName(4320.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable3day != null)
				return reductionTable3day;
		case 5760:
			reductionTable4day = DataStore.find(
					getTableName(5760.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable4day != null)
				return reductionTable4day;
		case 10080:
			reductionTable7day = DataStore.find(
					getTableName(10080.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable7day != null)
				return reductionTable7day;
		case 14400:
			reductionTable10day = DataStore.find(
					getTableName(14400.), DataType.AREA_REDUCTION_FACTOR);
			if (reductionTable10day != null)
				return reductionTable10day;
		}
		return null;
	}

	/**
	 * Return the associated table name for the specified duration.
	 *
	 * @param time the duration used as a key.
	 * @return the name of the associated table, or empty string.
	 */
	synchronized public String getTableName(double time) {
		// The cast drops the fraction, so 60.5 maps to the one hour name; unlisted durations give
		// an empty string.
		switch ((int) time) {
		case 5:
			return tableName5min;
		case 10:
			return tableName10min;
		case 15:
			return tableName15min;
		case 30:
			return tableName30min;
		case 60:
			return tableName1hr;
		case 120:
			return tableName2hr;
		case 180:
			return tableName3hr;
		case 360:
			return tableName6hr;
		case 720:
			return tableName12hr;
		case 1440:
			return tableName1day;
		case 2880:
			return tableName2day;
		case 4320:
			return tableName3day;
		case 5760:
			return tableName4day;
		case 10080:
			return tableName7day;
		case 14400:
			return tableName10day;
		}
		return "";
	}

	/**
	 * Set the value of the associated table, if necessary.
	 *
	 * @param name the new name
	 * @param time the duration key.
	 */
	synchronized public void setTableName(String name, double time) {
		// Unlisted durations are ignored without notice.
		switch ((int) time) {
		case 5:
			// A name equal under the DataPaths collator leaves both the name and its resolved
			// table untouched; otherwise the resolved table is cleared so none is kept for the old
			// name.
			if (DataPaths.getCollator().equals(name, tableName5min))
				return;
			tableName5min = name;
			reductionTable5min = null;
			break;
		case 10:
			if (DataPaths.getCollator().equals(name, tableName10min))
				return;
			tableName10min = name;
			reductionTable10min = null;
			break;
		case 15:
			if (DataPaths.getCollator().equals(name, tableName15min))
				return;
			tableName15min = name;
			reductionTable15min = null;
			break;
		case 30:
			if (DataPaths.getCollator().equals(name, tableName30min))
				return;
			tableName30min = name;
			reductionTable30min = null;
			break;
		case 60:
			if (DataPaths.getCollator().equals(name, tableName1hr))
				return;
			tableName1hr = name;
			reductionTable1hr = null;
			break;
		case 120:
			if (DataPaths.getCollator().equals(name, tableName2hr))
				return;
			tableName2hr = name;
			reductionTable2hr = null;
			break;
		case 180:
			if (DataPaths.getCollator().equals(name, tableName3hr))
				return;
			tableName3hr = name;
			reductionTable3hr = null;
			break;
		case 360:
			if (DataPaths.getCollator().equals(name, tableName6hr))
				return;
			tableName6hr = name;
			reductionTable6hr = null;
			break;
		case 720:
			if (DataPaths.getCollator().equals(name, tableName12hr))
				return;
			tableName12hr = name;
			reductionTable12hr = null;
			break;
		case 1440:
			if (DataPaths.getCollator().equals(name, tableName1day))
				return;
			tableName1day = name;
			reductionTable1day = null;
			break;
		case 2880:
			if (DataPaths.getCollator().equals(name, tableName2day))
				return;
			tableName2day = name;
			reductionTable2day = null;
			break;
		case 4320:
			if (DataPaths.getCollator().equals(name, tableName3day))
				return;
			tableName3day = name;
			reductionTable3day = null;
			break;
		case 5760:
			if (DataPaths.getCollator().equals(name, tableName4day))
				return;
			tableName4day = name;
			reductionTable4day = null;
			break;
		case 10080:
			if (DataPaths.getCollator().equals(name, tableName7day))
				return;
			tableName7day = name;
			reductionTable7day = null;
			break;
		case 14400:
			if (DataPaths.getCollator().equals(name, tableName10day))
				return;
			tableName10day = name;
			reductionTable10day = null;
			break;
		}
	}

	@Override
	public void writeReport(PrintWriter writer) {
		writer.println("     Depth-Area Reduction Method: " + getType());
		// Prints one line per duration in FreqHypotheticalPrecip.DURATIONS, with an empty name for
		// durations that have no table.
		for (int time : FreqHypotheticalPrecip.DURATIONS) {
			writer.println("     Reduction Table Name ("
					+ getDurationName(time) + "): "
					+ getTableName(time));
		}
	}

	/**
	 *  Duration names for the freq depth data
	 * @param time actual time value
	 * @return string with name
	 */
	private String getDurationName(double time) {
		String name;
		// Labels come from Messages, so the same text appears in reports, error arguments and the
		// parameter keys matched by loadParameters; unlisted durations give an empty label.
		switch ((int) time) {
		case 60:
			name = Messages.getMessage("Frequency_Depth_1hr");
			break;
		case 5:
			name = Messages.getMessage("Frequency_Depth_5min");
			break;
		case 15:
			name = Messages.getMessage("Frequency_Depth_15min");
			break;
		case 360:
			name = Messages.getMessage("Frequency_Depth_6hr");
			break;
		case 720:
			name = Messages.getMessage("Frequency_Depth_12hr");
			break;
		case 1440:
			name = Messages.getMessage("Frequency_Depth_1day");
			break;
		case 30:
			name = Messages.getMessage("Frequency_Depth_30min");
			break;
		case 120:
			name = Messages.getMessage("Frequency_Depth_2hr");
			break;
		case 180:
			name = Messages.getMessage("Frequency_Depth_3hr");
			break;
		case 10:
			name = Messages.getMessage("Frequency_Depth_10min");
			break;
		case 2880:
			name = Messages.getMessage("Frequency_Depth_2day");
			break;
		case 4320:
			name = Messages.getMessage("Frequency_Depth_3day");
			break;
		case 5760:
			name = Messages.getMessage("Frequency_Depth_4day");
			break;
		case 10080:
			name = Messages.getMessage("Frequency_Depth_7day");
			break;
		case 14400:
			name = Messages.getMessage("Frequency_Depth_10day");
			break;
		default:
			name = "";
			break;
		}
		return name;
	}

	@Override
	public void loadParameters(List<ParameterLine> lines) {
		// Lines already marked done are skipped, and reading stops at the first unconsumed line
		// whose key is End, ignoring case.
		for (ParameterLine parameterLine : lines) {
			if (parameterLine.done)
				continue;
			// A key matches when it contains the duration label in parentheses, with all
			// whitespace removed and lowercased; for a label "Ab C" the key must contain "(abc)".
			// The key itself is not lowercased, so its case must already match. Branches are tried
			// from 5 minutes upward and the first match wins. Matched lines are marked done.
			if (parameterLine.key.contains("(" + getDurationName(5).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 5.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(10).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 10.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(15).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 15.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(30).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 30.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(60).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 60.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(120).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 120.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(180).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 180.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(360).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 360.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(720).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 720.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(1440).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 1440.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(2880).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 2880.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(4320).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 4320.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(5760).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 5760.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(10080).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 10080.);
				parameterLine.done = true;
			} else if (parameterLine.key.contains("(" + getDurationName(14400).replaceAll("\\s", "").toLowerCase() + ")")) {
				this.setTableName(parameterLine.value, 14400.);
				parameterLine.done = true;
			} else if (parameterLine.key.equalsIgnoreCase("End")) // search for end clause
				break;
		}
	}

	@Override
	public int validate(MessagePoster handler) {
		// failCount adds one per problem found, plus whatever each table's own validate returns.
		int failCount = 0;

		// Basic checks against the data set:
		ValidationResult v = getValidation();
		// Every message of a failed base validation is posted, yet together they add only one to
		// failCount.
		if (!v.isValid()) {
			for (String message : v.getMessages()) {
				ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST);
			}
			++failCount;
		}

		// Test to ensure the named table objects exist in the data set.
		for (int time : FreqHypotheticalPrecip.DURATIONS) {
			final String name = getTableName(time);
			// Because findTable falls through, the table here may belong to a longer duration. The
			// missing-table error is posted only when a non-empty name finds nothing at this
			// duration or any longer one.
			RatingTable reductionTable = findTable(time);
			if (!name.isEmpty() && reductionTable == null) {
				Object [] args = new Object [1];
				args [0] = getDurationName(time);
				handler.postMessage(23505,
						args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++failCount;
			} else if (reductionTable != null) {
				// A table is checked once for every duration that resolves to it, so a longer
				// table reached by fall-through is checked again under each shorter duration.
				failCount += reductionTable.validate();
				if (!reductionTable.isIncreasing(2, 0)) {
					Object [] args = new Object [1];
					args [0] = name;
					handler.postMessage(23502,
							args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++failCount;
				}
				// An area below the table's smallest area is only a warning and is not counted;
				// applyReduction leaves such depths unreduced.
				double minDrainageArea = reductionTable.getMinX(2);
				if (getArea().isDefined() &&
						getArea().value() < minDrainageArea) {
					Object [] args = new Object [3];
					args [0] = name;
					NumberFormat nf;
					args [1] = getArea().toString() + " " + getArea().getUnitsLabel();
					nf = DataPaths.getNumberFormat();
					nf.setMaximumFractionDigits(4);
					// The limit is compared in the table's units. With unit system 2 it is shown
					// as KM2; otherwise it is multiplied by the conversion factor twice, because
					// an area scales with the square of a length factor, and labelled MI2.
					if (getArea().getUnitSystem() == 2) {
						args [2] = nf.format(minDrainageArea) + " KM2";
					} else {
						final double kmToMi = HecDataConversion.conversionFactor(
								103, 203);
						args [2] = nf.format(minDrainageArea * kmToMi * kmToMi) + " MI2";
					}
					handler.postMessage(23508,
							args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				// An area above the table's largest area is an error added to failCount, even
				// though applyReduction would still use the last factor there.
				double maxDrainageArea = reductionTable.getMaxX(2);
				if (getArea().isDefined() &&
						getArea().value() > maxDrainageArea) {
					Object [] args = new Object [3];
					args [0] = name;
					args [1] = getArea().toString() + " " + getArea().getUnitsLabel();
					NumberFormat nf;
					nf = DataPaths.getNumberFormat();
					nf.setMaximumFractionDigits(4);
					if (getArea().getUnitSystem() == 2) {
						args [2] = nf.format(maxDrainageArea) + " KM2";
					} else {
						final double kmToMi = HecDataConversion.conversionFactor(
								103, 203);
						args [2] = nf.format(maxDrainageArea * kmToMi * kmToMi) + " MI2";
					}
					handler.postMessage(23507,
							args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++failCount;
				}
			}
		}
		return failCount;
	}

	@Override
	public int applyRange(String name, String value, DataType param) {
		// The base class count comes first. Each duration whose table name equals name under the
		// collator is renamed to value and adds one, so a table used by three durations adds
		// three.
		int count = super.applyRange(name, value, param);
		if (param.equals(DataType.AREA_REDUCTION_FACTOR)) {
			for (int time : FreqHypotheticalPrecip.DURATIONS) {
				String tableName = getTableName(time);
				// Empty names are skipped, so durations with no table are never renamed.
				if (!tableName.isEmpty() && DataPaths.getCollator().equals(name, tableName)) {
					setTableName(value, time);
					++count;
				}
			}
		}
		return count;
	}
}
