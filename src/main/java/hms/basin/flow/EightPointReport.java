/*
 * Builds report rows for the reaches of a named basin by joining three sources: the reach names
 * and unit system from the basin model, the elevation and storage records from the basin's data
 * file, and the features read from a feature file. buildRows drives the pass; for each reach it
 * looks up the elevation record by name and finds the first feature whose location attribute
 * equals the reach name. When the table option is on, it then calls buildEightPointTable to store
 * a distance-elevation table. The two methods share currentReachName and currentEntry, which
 * buildRows sets before each call. Instances are constructed from an EightPointReportBuilder.
 */
package hms.basin.flow;

import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileNames;
import hms.geo.crs.CrsUtils;
import hms.geo.elevation.ElevationRecord;
import hms.geo.elevation.io.RecordRegistry;
import hms.fileio.FeatureAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSource;
import hms.model.ModelElement;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.measure.Unit;

import systems.uom.common.USCustomary;
import tech.units.indriya.unit.Units;

/**
 * This class generates one row for each reach of a basin, combining the basin's
 * elevation records with the attributes of the matching feature in a feature file.
 * Optionally an eight point distance-elevation table is stored for each reach.
 *
 * Immediately after construction, a report of one or more rows can be built:
 *
 *   EightPointReport reach = EightPointReport.newBuilder()
 *                                            .setBasinName(basinName)
 *                                            .setDssFilePath(dssFilePath)
 *                                            .setReachLabel(reachLabel)
 *                                            .setLocationPartName(locationPartName)
 *                                            ...
 *                                            .build();
 *   rows = reach.buildRows();
 */
public class EightPointReport {

	private static final Logger LOG = Logger.getLogger(EightPointReport.class.getName());

	/**
	 * Settings copied from the builder: the basin name, the feature file path, a label put into
	 * every row, the attribute that identifies a reach, and the names of the attributes whose
	 * values fill the row columns.
	 */
	private final String basinName;
	private final String dssFilePath;
	private final String reachLabel;
	private final String locationPartName;
	private final String elevationPart;
	private final String storagePart;
	private final String areaPart;
	private final String dischargePart;
	private final String extraPartOne;
	private final String extraPartTwo;
	/**
	 * When false, buildRows stores no table and leaves each row's table name empty.
	 */
	private final boolean includeEightPointTable;

	/**
	 * Attribute names of the eight elevation/distance pairs; pair N supplies index N-1 of both
	 * table arrays.
	 */
	private final String elevationParam1;
	private final String distanceParam1;

	private final String elevationParam2;
	private final String distanceParam2;

	private final String elevationParam3;
	private final String distanceParam3;

	private final String elevationParam4;
	private final String distanceParam4;

	private final String elevationParam5;
	private final String distanceParam5;

	private final String elevationParam6;
	private final String distanceParam6;

	private final String elevationParam7;
	private final String distanceParam7;

	private final String elevationParam8;
	private final String distanceParam8;

	/**
	 * Feature matched to the reach being processed; buildRows sets it just before
	 * buildEightPointTable reads it, so it only has meaning during a buildRows pass.
	 */
	private SpatialFeature currentEntry;

	private final PropertyChangeSupport changeSupport;

	/**
	 * Name of the reach being processed; buildEightPointTable reads it for the table name and for
	 * the warning text.
	 */
	private String currentReachName;

	/**
	 * Package-private access allows construction only via the Builder.
	 */
	EightPointReport(EightPointReportBuilder builder) {

		// Every value is copied here, so setter calls made on the builder afterwards do not change
		// this report.
		basinName = builder.basinName;
		dssFilePath = builder.dssFilePath;
		reachLabel = builder.reachLabel;
		locationPartName = builder.locationPartName;
		elevationPart = builder.elevationPart;
		storagePart = builder.storagePart;
		areaPart = builder.areaPart;
		dischargePart = builder.dischargePart;
		extraPartOne = builder.extraPartOne;
		extraPartTwo = builder.extraPartTwo;
		includeEightPointTable = builder.includeEightPointTable;

		elevationParam1 = builder.elevationParam1;
		distanceParam1 = builder.distanceParam1;

		elevationParam2 = builder.elevationParam2;
		distanceParam2 = builder.distanceParam2;

		elevationParam3 = builder.elevationParam3;
		distanceParam3 = builder.distanceParam3;

		elevationParam4 = builder.elevationParam4;
		distanceParam4 = builder.distanceParam4;

		elevationParam5 = builder.elevationParam5;
		distanceParam5 = builder.distanceParam5;

		elevationParam6 = builder.elevationParam6;
		distanceParam6 = builder.distanceParam6;

		elevationParam7 = builder.elevationParam7;
		distanceParam7 = builder.distanceParam7;

		elevationParam8 = builder.elevationParam8;
		distanceParam8 = builder.distanceParam8;

		changeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * newBuilder() is the primary interface to Builder object
	 * 
	 * @return a new {@code EightPointReportBuilder} with default values
	 */
	public static EightPointReportBuilder newBuilder() {
		return new EightPointReportBuilder();
	}

	/**
	 * buildRows() builds the records
	 * 
	 * @return one row for each reach that has a matching feature
	 * @throws IOException if the feature file cannot be read
	 */
	public List<EightPointRow> buildRows() throws IOException {

		// Resolves the basin in the current project and the path of its data file, which later
		// supplies the elevation records.
		BasinProxy basinProxy = DataStore.getProject().getBasinProxy(basinName);
		String basinPath = BasinFileNames.getBasinDataFile(basinProxy).toString();

		List<String> reachNames;
		// The length is written in the basin's units: metres for SI (2), else feet.
		Unit<?> lengthUnit;
		// The model is held only long enough to read the reach names and unit system; release sits
		// in finally so it runs even if reading throws.
		BasinModel basinModel = basinProxy.acquire();
		try {
			reachNames = basinModel.getElements().getByType(ElementType.REACH).stream().map(ModelElement::getName)
					.toList();
			lengthUnit = basinModel.getUnitSystem() == 2 ? Units.METRE : USCustomary.FOOT;
		} finally {
			basinProxy.release();
		}

		String dssPathString;
		List<SpatialFeature> dssEntries;
		// try-with-resources closes the source once the CRS text and features are read; any
		// failure, a close failure included, is rethrown as an IOException with message 100170
		// formatted with the path and the original exception as cause.
		try (FeatureSource data = FeatureSource.builder().setPath(dssFilePath).build()) {
			dssPathString = data.getSpatialReferenceWkt();
			dssEntries = data.readFeatures();
		} catch (Exception ex) {
			Object[] args = new Object[1];
			args[0] = dssFilePath;
			String arg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, args);

			throw new IOException(arg, ex);
		}

		List<ElevationRecord> records = RecordRegistry.builder().setFilePath(basinPath).build().getRecords();
		// If two records share a name, the later one in the list replaces the earlier.
		Map<String, ElevationRecord> elevRecordsByName = new HashMap<>();
		records.forEach(rec -> elevRecordsByName.put(rec.getName(), rec));

		List<EightPointRow> hmsConfigs = new ArrayList<>();
		// Reaches are visited in the order the basin model lists them, so rows keep that order,
		// minus skipped reaches.
		IntStream.range(0, reachNames.size()).forEach(i -> {
			currentReachName = reachNames.get(i);
			ElevationRecord reachElevInfo = elevRecordsByName.get(currentReachName);
			// NaN remains when the reach has no elevation record; String.format then writes the
			// literal "NaN" into the row instead of skipping it.
			double elevationFt = Double.NaN;
			double storage = Double.NaN;
			if (reachElevInfo != null) {
				// The value is in lengthUnit whatever the variable is called; storage is read
				// without a unit argument, so it is not converted.
				elevationFt = reachElevInfo.getElevation().getValue(lengthUnit);
				storage = reachElevInfo.getStorage().getValue();
			} else {
				Object[] args = new Object[1];
				args[0] = currentReachName;
				// Warning 19831 goes to the display list and processing continues, so the reach
				// can still produce a row.
				ErrorProcessor.notifyError(19831, args, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
			}

			// Features lacking the location attribute are skipped; when several match, the first
			// in list order is used.
			Optional<SpatialFeature> attr = dssEntries.stream()
					.filter(feature -> feature.getAttribute(locationPartName) != null)
					.filter(feature -> feature.getAttribute(locationPartName).getValue().equals(currentReachName))
					.findFirst();

			if (!attr.isPresent()) {
				// Inside the lambda, return ends only this reach's iteration, so a reach with no
				// matching feature gets no row and no warning.
				return;
			}
			currentEntry = attr.get();
			// Any of these is null when the feature lacks that attribute; the row then gets an
			// empty string for that column.
			FeatureAttribute elevationTermValue = currentEntry.getAttribute(elevationPart);
			FeatureAttribute storageTermValue = currentEntry.getAttribute(storagePart);
			FeatureAttribute areaTermValue = currentEntry.getAttribute(areaPart);
			FeatureAttribute dischargeTermValue = currentEntry.getAttribute(dischargePart);
			FeatureAttribute extraPartOneValue = currentEntry.getAttribute(extraPartOne);
			FeatureAttribute extraPartTwoValue = currentEntry.getAttribute(extraPartTwo);

			String eightPointTableName;
			if (includeEightPointTable) {
				// 1 = feet, 2 = meters
				int fDssUnits = CrsUtils.getLinearUnit(dssPathString).equals(USCustomary.FOOT) ? 1 : 2;
				eightPointTableName = buildEightPointTable(fDssUnits);
			} else {
				eightPointTableName = "";
			}

			// Example: elevation 123.456 becomes "123.46" and storage 0.5 becomes "0.50000"; the
			// label is the same for every row.
			hmsConfigs.add(
					EightPointRow.newBuilder().setReachName(currentReachName)
							.setElevationFt(String.format("%.2f", elevationFt))
							.setStorageValue(String.format("%.5f", storage))
							.setElevationPartValue(
									elevationTermValue == null ? "" : elevationTermValue.getValue().toString())
							.setReachLabel(reachLabel).setStoragePartValue(
									storageTermValue == null ? "" : storageTermValue.getValue().toString())
							.setAreaPartValue(areaTermValue == null ? "" : areaTermValue.getValue().toString())
							.setDischargePartValue(
									dischargeTermValue == null ? "" : dischargeTermValue.getValue().toString())
							.setExtraPartValueOne(
									extraPartOneValue == null ? "" : extraPartOneValue.getValue().toString())
							.setExtraPartValueTwo(
									extraPartTwoValue == null ? "" : extraPartTwoValue.getValue().toString())
							.setEightPointTableName(eightPointTableName).build());
		});

		return hmsConfigs;
	}

	/**
	 * Builds and stores a distance-elevation table from eight elevation/distance attribute pairs
	 * of currentEntry. It returns the table name, or "" after warning 19832 when a value is missing
	 * or not a Double.
	 */
	private String buildEightPointTable(int fDssUnits) {
		try {
			// Obtain the data to build the eightPointDistanceTable for the reach.
			double elevationParam1Value = (Double) currentEntry.getAttribute(elevationParam1).getValue();
			double elevationParam2Value = (Double) currentEntry.getAttribute(elevationParam2).getValue();
			double elevationParam3Value = (Double) currentEntry.getAttribute(elevationParam3).getValue();
			double elevationParam4Value = (Double) currentEntry.getAttribute(elevationParam4).getValue();
			double elevationParam5Value = (Double) currentEntry.getAttribute(elevationParam5).getValue();
			double elevationParam6Value = (Double) currentEntry.getAttribute(elevationParam6).getValue();
			double elevationParam7Value = (Double) currentEntry.getAttribute(elevationParam7).getValue();
			double elevationParam8Value = (Double) currentEntry.getAttribute(elevationParam8).getValue();
			double distanceParam1Value = (Double) currentEntry.getAttribute(distanceParam1).getValue();
			double distanceParam2Value = (Double) currentEntry.getAttribute(distanceParam2).getValue();
			double distanceParam3Value = (Double) currentEntry.getAttribute(distanceParam3).getValue();
			double distanceParam4Value = (Double) currentEntry.getAttribute(distanceParam4).getValue();
			double distanceParam5Value = (Double) currentEntry.getAttribute(distanceParam5).getValue();
			double distanceParam6Value = (Double) currentEntry.getAttribute(distanceParam6).getValue();
			double distanceParam7Value = (Double) currentEntry.getAttribute(distanceParam7).getValue();
			double distanceParam8Value = (Double) currentEntry.getAttribute(distanceParam8).getValue();
			// Example: reach "Reach-1" gives "reach-1_eightpoint"; two reaches whose names differ
			// only in case get the same table name.
			String eightPointDistanceTableName = currentReachName.toLowerCase() + "_eightpoint";
			RatingTable distanceTable = new RatingTable(eightPointDistanceTableName,
					DataType.DISTANCE_ELEVATION_TABLE);
			String tableUnits = fDssUnits == 1 ? "FT" : "M";
			// Both axes use this one unit.
			distanceTable.setUnits(tableUnits, tableUnits, false);
			double[] elevationArray = new double[] { elevationParam1Value, elevationParam2Value, elevationParam3Value,
					elevationParam4Value, elevationParam5Value, elevationParam6Value, elevationParam7Value,
					elevationParam8Value, };
			double[] distanceArray = new double[] { distanceParam1Value, distanceParam2Value, distanceParam3Value,
					distanceParam4Value, distanceParam5Value, distanceParam6Value, distanceParam7Value,
					distanceParam8Value, };
			// Elevations go in as the first array and distances as the second; index i of each
			// comes from pair i+1.
			distanceTable.setValues(new HecDoubleArray(elevationArray), new HecDoubleArray(distanceArray));
			// The table is added and saved at once, so each reach's table is written on its own
			// during the loop.
			PairedDataStore storeAccessor = DataStore.getDataSource();
			storeAccessor.add(distanceTable);
			storeAccessor.save();

			return eightPointDistanceTableName;
		} catch (ClassCastException | NullPointerException ex) {
			// The exception is logged, then warning 19832 names the reach; returning "" lets
			// buildRows still add the row, with an empty table name.
			LOG.log(Level.SEVERE, ex, ex::getMessage);
			Object[] eightPointArgs = new Object[1];
			eightPointArgs[0] = currentReachName;
			ErrorProcessor.notifyError(19832, eightPointArgs, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			return "";
		}
	}

	public void addChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
}
