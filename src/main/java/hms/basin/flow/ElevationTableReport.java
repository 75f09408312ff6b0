/*
 * Produces one report row for each reach of a named basin that has a matching feature in a reach
 * attribute file. Each row combines the reach's stored elevation record with text attributes from
 * that feature. buildRows reads the reach names and unit system from the basin model, the features
 * and their spatial reference from the file, and the elevation records from the basin geometry
 * file, then walks the reaches in basin order. During the loop it keeps the reach name and matched
 * feature in currentReach and currentRow, which buildElevationTable reads. When includeTable is
 * set, eight x/y attribute pairs are saved as a distance-elevation rating table whose name goes
 * into the row.
 */
package hms.basin.flow;

import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileNames;
import hms.fileio.FeatureAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSource;
import hms.geo.crs.CrsUtils;
import hms.geo.elevation.ElevationRecord;
import hms.geo.elevation.io.RecordRegistry;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.data.PairedDataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.geo.flow.NormalDepthResult;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.measure.Unit;
import systems.uom.common.USCustomary;
import tech.units.indriya.unit.Units;

/**
 * Holds per-call working state in currentReach and currentRow, so one instance must not run
 * buildRows from two threads at once.
 */
public class ElevationTableReport {

    private final static Logger logger= Logger.getLogger(ElevationTableReport.class.getName());

    private final String basinName;
    private final String reachTableName;
    /**
     * Copied unchanged into the value2 slot of every row; it is never looked up as a feature
     * attribute.
     */
    private final String nameField;
    /**
     * Name of the feature attribute whose value must equal a reach name for that feature to be
     * matched.
     */
    private final String value1;
    private final String value2;
    private final String value3;
    private final String value4;
    private final String value5;
    private final String value6;
    private final String value7;
    /**
     * When true, each matched reach also gets an eight-point table saved through
     * buildElevationTable; when false the row's table name stays empty.
     */
    private final boolean includeTable;
    /**
     * value8 through value23 name the sixteen coordinate attributes read by buildElevationTable:
     * even numbers hold x1..x8 and odd numbers y1..y8, so value8/value9 form the first point and
     * value22/value23 the last.
     */
    private final String value8;
    private final String value9;
    private final String value10;
    private final String value11;
    private final String value12;
    private final String value13;
    private final String value14;
    private final String value15;
    private final String value16;
    private final String value17;
    private final String value18;
    private final String value19;
    private final String value20;
    private final String value21;
    private final String value22;
    private final String value23;
    /**
     * Set to the matched feature before buildElevationTable runs; after buildRows returns it still
     * refers to the last matched feature.
     */
    private SpatialFeature currentRow;

    private final PropertyChangeSupport changeSupport;

    /**
     * From value2 on, each field takes the builder field one number lower: value2 gets
     * builder.nameField2 (manningsColumn), value3 gets builder.value2 (diameterColumn), and so on
     * up to value23 from builder.value22 (y8Column). As a result, the name set by x1Column ends up
     * in value8.
     */
    ElevationTableReport(ElevationTableReportBuilder builder) {
        this.basinName = builder.basinName;
        this.reachTableName = builder.reachTableName;
        this.nameField = builder.nameField;
        this.value1 = builder.value1;
        this.value2 = builder.nameField2;
        this.value3 = builder.value2;
        this.value4 = builder.value3;
        this.value5 = builder.value4;
        this.value6 = builder.value5;
        this.value7 = builder.value6;
        this.includeTable = builder.includeTable;
        this.value8 = builder.value7;
        this.value9 = builder.value8;
        this.value10 = builder.value9;
        this.value11 = builder.value10;
        this.value12 = builder.value11;
        this.value13 = builder.value12;
        this.value14 = builder.value13;
        this.value15 = builder.value14;
        this.value16 = builder.value15;
        this.value17 = builder.value16;
        this.value18 = builder.value17;
        this.value19 = builder.value18;
        this.value20 = builder.value19;
        this.value21 = builder.value20;
        this.value22 = builder.value21;
        this.value23 = builder.value22;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static ElevationTableReportBuilder newBuilder() {
        return new ElevationTableReportBuilder();
    }

    /**
     * Returns rows in the basin's reach order; a reach with no feature whose value1 attribute
     * matches its name adds no row. Throws IOException, carrying formatted message 100170 with the
     * file path, when the reach feature file cannot be opened or read.
     */
    public List<NormalDepthResult> buildRows() throws IOException {

        // Get the reaches to the summary table
        BasinProxy basinProxy = DataStore.getProject().getBasinProxy(basinName);
        String basinPath = BasinFileNames.getGeometryFile(basinProxy).toString();
        // The reach names and unit system are copied out inside the try so the model is not
        // touched after release, and release runs even if reading them throws.
        BasinModel basinModel = basinProxy.acquire();
        List<String> reachNames;
        // The length is written in the basin's units: metres for SI (2), else feet.
        Unit<?> lengthUnit;
        try {
            reachNames =
                basinModel.getElements().ofType(ElementType.REACH).stream().map(element -> element.getName()).toList();
            lengthUnit = basinModel.getUnitSystem() == 2 ? Units.METRE : USCustomary.FOOT;
        }  finally {
            basinProxy.release();
        }

        // Get the attribute features for the reaches
        List<SpatialFeature> reachFeatures;
        // Assigned twice, so it is not effectively final; wktValue below is the copy the lambda
        // can capture.
        String wkt = null;
        try(FeatureSource reachSource = FeatureSource.builder()
                .setPath(reachTableName)
                .build()) {
            wkt = reachSource.getSpatialReferenceWkt();
            reachFeatures = reachSource.readFeatures();
        } catch(Exception ex) {
            Object[] messageArgs = new Object[]{reachTableName};
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, messageArgs);
            throw new IOException(message, ex);
        }

        // Get elevation tables
        List<ElevationRecord> records = RecordRegistry.builder().setFilePath(basinPath).build().getRecords();
        HashMap<String, ElevationRecord> recordByName = new HashMap<>();
        records.forEach(record -> {
            // With duplicate record names, the later record replaces the earlier one.
            recordByName.put(record.getName(), record);
        });

        // Generate the reach results, if there are matching features
        List<NormalDepthResult> returnValue = new ArrayList<>();

        final String wktValue = wkt;
        // IntStream.range gives a sequential stream, so iterations run one after another and the
        // shared fields are not overwritten partway through a reach.
        IntStream.range(0, reachNames.size()).forEach(index -> {
            // Must be set before buildElevationTable runs, since that method names the table and
            // its warning after this field.
            currentReach = reachNames.get(index);

            ElevationRecord record = recordByName.get(currentReach);
            // Both stay NaN when no record exists, and String.format then writes them as "NaN" in
            // the row.
            double maxElevation = Double.NaN;
            double openArea = Double.NaN;
            if (record != null) {
                // Elevation is converted to the basin's length unit; open area is taken as its
                // stored number.
                maxElevation = record.getMaxElevation().valueIn(lengthUnit);
                openArea = record.getOpenArea().getValue();
            } else {
                Object[] messageArgs = new Object[]{
                        currentReach
                };
				// Warning 19831 only reports the missing record; the reach still gets a row, with
				// NaN values, if a feature matches.
				ErrorProcessor.notifyError(19831,
						messageArgs,
						ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
            }

            // Features lacking the value1 attribute are skipped. The raw value is compared with
            // equals, so it must itself be a String equal to the reach name. With duplicates, the
            // first feature in the list from readFeatures wins.
            Optional<SpatialFeature> maybeFeature = reachFeatures.stream()
                    .filter(test -> test.getAttribute(value1) != null)
                    .filter(test -> test.getAttribute(value1).getValue().equals(currentReach))
                    .findFirst();
            if(maybeFeature.isPresent()) {
                currentRow = maybeFeature.get();
                FeatureAttribute value2Attr = currentRow.getAttribute(this.value2);
                FeatureAttribute value3Attr = currentRow.getAttribute(this.value3);
                FeatureAttribute value4Attr = currentRow.getAttribute(this.value4);
                FeatureAttribute value5Attr = currentRow.getAttribute(this.value5);
                FeatureAttribute value6Attr = currentRow.getAttribute(this.value6);
                FeatureAttribute value7Attr = currentRow.getAttribute(this.value7);

                // An attribute absent from the feature gives an empty string rather than a
                // failure.
                String value2 = (value2Attr == null) ? "" : value2Attr.getValue().toString();
                String value3 = (value3Attr == null) ? "" : value3Attr.getValue().toString();
                String value4 = (value4Attr == null) ? "" : value4Attr.getValue().toString();
                String value5 = (value5Attr == null) ? "" : value5Attr.getValue().toString();
                String value6 = (value6Attr == null) ? "" : value6Attr.getValue().toString();
                String value7 = (value7Attr == null) ? "" : value7Attr.getValue().toString();

                String tableName = "";
                if (includeTable) {
                    // Determine the unit system from the spatial reference of the reach table.
                    int selectedUnitType = (CrsUtils.getLengthUnit(wktValue).equals(USCustomary.FOOT)) ? 1 : 2;

                    // Build the table name and load into the data source
                    tableName = buildElevationTable(selectedUnitType);
                }
                // Max elevation goes to the basinName slot with two decimals (1234.567 becomes
                // "1234.57") and open area to subbasinName with five (0.5 becomes "0.50000").
                // String.format uses the default locale, so the decimal mark can differ.
                returnValue.add(
                        ReachRow.newBuilder()
                                .withName(currentReach)
                                .withBasinName(String.format("%.2f", maxElevation))
                                .withSubbasinName(String.format("%.5f", openArea))
                                .withValue1(value2)
                                .withValue2(nameField)
                                .withValue3(value3)
                                .withValue4(value4)
                                .withValue5(value5)
                                .withValue6(value6)
                                .withValue7(value7)
                                .withValue8(tableName)
                                .build());

            }
        });
        return returnValue;
    }

    /**
     * Reads currentRow and currentReach, so it must run after buildRows has set both for the reach
     * being processed. Returns the saved table's name, or an empty string after warning 19832 when
     * the coordinates cannot be read.
     */
    private String buildElevationTable(int selectedUnitType) {
        try {
            // Casting the Object value to double needs a boxed Double: an Integer or String value
            // throws ClassCastException, and an absent attribute throws NullPointerException; both
            // are caught below. All sixteen reads happen before the table is created, so a bad
            // attribute leaves the data store unchanged.
            double value8 = (double)currentRow.getAttribute(this.value8).getValue();
            double value10 = (double)currentRow.getAttribute(this.value10).getValue();
            double value12 = (double)currentRow.getAttribute(this.value12).getValue();
            double value14 = (double)currentRow.getAttribute(this.value14).getValue();
            double value16 = (double)currentRow.getAttribute(this.value16).getValue();
            double value18 = (double)currentRow.getAttribute(this.value18).getValue();
            double value20 = (double)currentRow.getAttribute(this.value20).getValue();
            double value22 = (double)currentRow.getAttribute(this.value22).getValue();
            double value9 = (double)currentRow.getAttribute(this.value9).getValue();
            double value11 = (double)currentRow.getAttribute(this.value11).getValue();
            double value13 = (double)currentRow.getAttribute(this.value13).getValue();
            double value15 = (double)currentRow.getAttribute(this.value15).getValue();
            double value17 = (double)currentRow.getAttribute(this.value17).getValue();
            double value19 = (double)currentRow.getAttribute(this.value19).getValue();
            double value21 = (double)currentRow.getAttribute(this.value21).getValue();
            double value23 = (double)currentRow.getAttribute(this.value23).getValue();

            // For reach "Upper-1" the table is named "upper-1_eightpoint".
            String tableName = currentReach.toLowerCase() + "_eightpoint";
            RatingTable ratingTable = new RatingTable(tableName, DataType.DISTANCE_ELEVATION_TABLE);
            String unitString = selectedUnitType == 1 ? "FT" : "M";
            ratingTable.setUnits(unitString, unitString, false);
            PairedDataStore dataSource = DataStore.getDataSource();
            dataSource.add(ratingTable);

            // Points keep attribute order, with x1..x8 paired index by index with y1..y8; nothing
            // is sorted or checked here.
            double[] xArray = new double[]{value8, value10, value12, value14, value16,
                    value18, value20, value22};
            double[] yArray = new double[]{value9, value11, value13, value15, value17,
                    value19, value21, value23};
            ratingTable.setValues(new HecDoubleArray(xArray), new HecDoubleArray(yArray));
            // save runs once for each reach that gets a table, after that table's values are set.
            dataSource.save();

            return tableName;
        } catch(ClassCastException | NullPointerException ex) {
            // Logs the exception at SEVERE before posting the warning to the display list.
            logger.log(Level.SEVERE, ex, ex::getMessage);
            Object[] messageArgs = new Object[]{currentReach};
            ErrorProcessor.notifyError(19832,
                    messageArgs,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return "";
        }
    }

    /**
     * Declared after the methods but assigned at the top of each loop iteration in buildRows.
     */
    private String currentReach;

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

}
