/*
 * Shared behaviour for interpolating one meteorologic variable from gage series onto basin points,
 * built on the GridInterpolator from getSource, which holds the InterpolationSettings.
 * validateInputs checks settings, adjustment grids, gage records, missing gage data and basin
 * locations, posts a message per problem and returns the error count. It builds points with
 * BasinGridUtils, as the interpolation does. addSources registers data dependencies, getDssPath
 * names the output, and createSeries picks where values are written: a ListDispatcher when no
 * basin is gridded, otherwise a FallbackSeries.
 */
package hms.model.met.interp;

import hms.model.data.DataChangeSet;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.Terrain;
import hms.met.adjust.AdjustmentType;
import hms.geo.adjust.CoordinateList;
import hms.met.adjust.GridPoints;
import hms.geo.adjust.InterpolationMethod;
import hms.geo.adjust.PointSet;
import hms.met.adjust.TriangleInterpolator;
import hms.grid.GridGeometry;
import hms.grid.DoubleGrid;
import hms.grid.raster.RasterFileReader;
import hms.geo.transform.CoordinateTransformer;
import hms.util.StringUtil;
import hms.model.basin.BasinElement;
import hms.model.data.DataChange;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.DataStore;
import hms.model.met.MetRecord;
import hms.model.met.MeteorologicModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

public interface MetInterpolation {
    GridInterpolator getSource();

    default void addEntry(InterpolationSettings settings) {
        getSource().setSettings(settings);
    }

    default InterpolationSettings getSettings() {
        return getSource().getSettings();
    }

    /**
     * True when at least one record's subbasin counts as gridded.
     */
    static boolean hasGridCells(List<? extends MetRecord> records) {
        return !BasinGridUtils.noGriddedBasins(records);
    }

    /**
     * Registers one data change per interpolated gage with this interpolator's units type. Bias
     * adjustment also depends on the precipitation source named in the settings, so that source is
     * registered too.
     */
    default void addSources(DataChangeSet event) {
        getSettings().getSeriesRecords()
                .forEach(b -> event.add(new DataChange(event, b.getName(), getUnitsType())));
        if (AdjustmentType.BIAS.equals(getSettings().getAdjustment())) {
            event.add(new DataChange(event, getSettings().getSourceName(), hms.model.data.grid.DataType.PRECIPITATION));
        }
    }

    GageType getUnitsType();

    /**
     * Returns the number of errors; warnings are posted but not counted. Null settings give one
     * error and an early return, since every later check reads them. Other checks keep going after
     * a failure, so one call can report several problems.
     */
    default int validateInputs(MeteorologicModel model, List<? extends MetRecord> records) {
        int errorCount = 0;
        PointSet points = null;
        List<SeriesRecord> gages;
        if (getSettings() != null) {
            gages = getSettings().getSeriesRecords();
            if (gages.isEmpty()) {
                model.postMessage(25502, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
            // Bilinear interpolation needs at least three gages, and TriangleInterpolator.covers
            // must accept the points for the grid source's options.
            if (InterpolationMethod.BILINEAR.equals(getSettings().getInterpolation())) {
                if (gages.size() < 3) {
                    model.postMessage(25517, new Object[]{gages.size()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                } else {
                    // The points are kept so the adjustment check below reuses them instead of
                    // rebuilding.
                    points = BasinGridUtils.buildGrid(records);
                    String gridSource = resolveName(records, points);
                    if (!TriangleInterpolator.covers(points, getSettings().getOptions(gridSource))) {
                        model.postMessage(25518, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        errorCount++;
                    }
                }
            }
        } else {
            model.postMessage(25501, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
            return errorCount;
        }
        if (InterpolationMethod.UNSPECIFIED.equals(getSettings().getInterpolation())) {
            model.postMessage(25514, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        // Lapse is accepted only for air temperature or air pressure, and bias only for
        // incremental precipitation. Lapse also needs basin grid properties.
        SeriesType variable = getVariable();
        if (AdjustmentType.LAPSE.equals(getSettings().getAdjustment())
                && !(SeriesType.AIR_TEMPERATURE.equals(variable) || SeriesType.AIR_PRESSURE.equals(variable))) {
            model.postMessage(25507, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        if (AdjustmentType.BIAS.equals(getSettings().getAdjustment())
                && !SeriesType.INCREMENTAL_PRECIP.equals(variable)) {
            model.postMessage(25508, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        if (AdjustmentType.LAPSE.equals(getSettings().getAdjustment())
                && model.getProject().getBasin().getGridProperties() == null) {
            model.postMessage(25509, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        // Any adjustment gets a grid and values in the grid source of the points: bias reads both
        // from the settings, and any other adjustment reads the terrain raster and reprojects it
        // into that source.
        if (!AdjustmentType.NONE.equals(getSettings().getAdjustment())) {
            GridGeometry grid = null;
            float[] values = null;
            if (points == null) {
                points = BasinGridUtils.buildGrid(records);
            }
            String gridSource = resolveName(records, points);
            if (AdjustmentType.BIAS.equals(getSettings().getAdjustment())) {
                grid = getSettings().getGrid(gridSource, points.getCount());
                if (grid != null) {
                    values = getSettings().getValues(gridSource, points.getCount());
                } else {
                    // A missing bias grid counts as an error without posting a message.
                    errorCount++;
                }
            } else {
                // Terrain is found by the first record's terrain name only. The values from
                // getValues(1) are narrowed to float to match the bias values.
                Terrain target = DataStore.findBasin(records.iterator().next().getBasin().getGridDefinition().getSpatialDefinition().getTerrainName());
                DoubleGrid g = readGridFile(target);
                if (g != null) {
                    g = CoordinateTransformer.builder()
                            .from(g.getQuery().getSpatialRef())
                            .to(gridSource)
                            .create()
                            .transform(g);
                    grid = g.getQuery();
                    double[] vals = g.getValues(1);
                    values = new float[vals.length];
                    for (int i = 0; i < vals.length; i++) {
                        values[i] = (float) vals[i];
                    }
                } else {
                    model.postMessage(25509, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
            if (grid != null && values != null) {
                // A bounds failure skips the per-point checks. Otherwise each point's cell in the
                // grid is checked for an invalid value.
                if (!isWithinBounds(grid.getEnvelope(), points, getSettings().getCoordinates(gridSource), getSettings().getAdjustment())) {
                    model.postMessage(25512, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                } else {
                    int missingCount = 0;
                    for (int i = 0; i < points.size(); i++) {
                        double x = points.getX(i);
                        double y = points.getY(i);
                        // At most ten missing-value warnings are posted; later points are still
                        // looped over but not reported.
                        if (missingCount < 10) {
                            if (!StringUtil.isValid(values[grid.cellIndex(x, y)])) {
                                missingCount++;
                                String label = AdjustmentType.BIAS.equals(getSettings().getAdjustment()) ? "bias" : "terrain";
                                model.postMessage(25513, new Object[]{x, y, getSettings().getAdjustment(), label}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                            }
                        }
                    }
                }
            }
        }
        // validateRecord returns the updated total, so each gage's errors add to the running
        // count.
        for (SeriesRecord record : gages) {
            errorCount = validateRecord(model, errorCount, getSettings().getGageType(), record);
        }
        // A gage with missing data is an error, unless the model fills missing data with defaults;
        // then it is only a warning.
        List<SeriesRecord> missing = findMissingRecords(model, gages);
        if (!missing.isEmpty()) {
            if (!model.isMissingDataToDefault()) {
                for (SeriesRecord record : missing) {
                    model.postMessage(25515, new Object[]{record.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            } else {
                for (SeriesRecord record : missing) {
                    model.postMessage(25516, new Object[]{record.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        // Basins with no grid source need a valid longitude and latitude, because the centroid
        // layout uses them; other basins need a footprint.
        for (MetRecord rec : records) {
            BasinElement basin = rec.getBasin();
            if (basin.getGridDefinition().getSpatialDefinition().getGridSource() == null) {
                if (!StringUtil.isValid(basin.getLongitude().getValue()) || !StringUtil.isValid(basin.getLatitude().getValue())) {
                    model.postMessage(25510, new Object[]{basin.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            } else {
                if (basin.getFootprint() == null) {
                    model.postMessage(25511, new Object[]{basin.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }
        return errorCount;
    }

    /**
     * Names the spatial reference used to look up settings: the grid's reference for GridPoints,
     * otherwise the first record's grid source.
     */
    private String resolveName(List<? extends MetRecord> records, PointSet points) {
        String name;
        if (points instanceof GridPoints) {
            name = ((GridPoints) points).getGrid().getSpatialRef();
        } else {
            name = records.get(0).getBasin().getGridDefinition().getSpatialDefinition().getGridSource();
        }
        return name;
    }

    /**
     * Fetches each record's values over the project start, end and interval in the interpolator's
     * units. A record is listed once if no values come back or if any value is invalid.
     */
    default List<SeriesRecord> findMissingRecords(MeteorologicModel model, List<SeriesRecord> records) {
        List<SeriesRecord> missing = new ArrayList<>();
        for (SeriesRecord record : records) {
            doubleArrayContainer container = new doubleArrayContainer();
            record.getSource().fetchValues(
                    model.getProject().getStartTime(),
                    model.getProject().getEndTime(),
                    model.getProject().getInterval(),
                    GridInterpolator.unitLabelFor(model.getUnitSystem(), getSettings()),
                    getSettings().getUnitSystem(), container);
            if (container.array != null && container.array.length > 0) {
                for (int j = 0; j < container.array.length; j++) {
                    if (!StringUtil.isValid(container.array[j])) {
                        missing.add(record);
                        break;
                    }
                }
            } else {
                missing.add(record);
                continue;
            }
        }
        return missing;
    }

    /**
     * Returns null when the terrain is null or the raster cannot be read; an IOException is
     * logged, not thrown.
     */
    static DoubleGrid readGridFile(Terrain b) {
        DoubleGrid r = null;
        if (b != null) {
            String fileName = b.getFilePath();
            try (RasterFileReader reader = RasterFileReader.open(fileName)) {
                r = reader.read();
            } catch (IOException e) {
                Logger.getLogger(GridInterpolator.class.getName()).log(Level.SEVERE, e, e::getMessage);
            }
        }
        return r;
    }

    /**
     * Gage positions are checked only for bias adjustment; every point must fall inside the
     * envelope for any adjustment. Empty gage and point lists pass.
     */
    static boolean isWithinBounds(Envelope envelope, PointSet points, CoordinateList gages, AdjustmentType adjustment) {
        boolean gagesWithinBounds = true;
        for (int i = 0; i < gages.size(); i++) {
            if (AdjustmentType.BIAS.equals(adjustment) && !envelope.contains(gages.getPoint(i))) {
                gagesWithinBounds = false;
                break;
            }
        }
        boolean pointsWithinBounds = true;
        for (int i = 0; i < points.size(); i++) {
            if (!envelope.contains(new Coordinate(points.getX(i), points.getY(i)))) {
                pointsWithinBounds = false;
                break;
            }
        }
        return gagesWithinBounds && pointsWithinBounds;
    }

    /**
     * Returns errorCount plus this record's errors, where getCount is added as a number of errors.
     * A gage type mismatch is an error only when an expected type is given.
     */
    private int validateRecord(MeteorologicModel model, int errorCount, GageType gageType, SeriesRecord record) {
        int invalidInt = record.getCount();
        if (invalidInt > 0) {
            model.postMessage(25503, new Object[]{record.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount += invalidInt;
        }
        if (gageType != null && !gageType.equals(record.getGageType())) {
            model.postMessage(25504, new Object[]{record.getName(), record.getGageType(), gageType}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        // Parts E and F of the record must both be valid.
        if (!StringUtil.isValid(record.getPartE().getValue())
                || !StringUtil.isValid(record.getPartF().getValue())) {
            model.postMessage(25505, new Object[]{record.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        // Lapse adjustment requires a valid elevation on each gage; SeriesRecord gives it under
        // getEndTime.
        if (AdjustmentType.LAPSE.equals(getSettings().getAdjustment())) {
            if (!StringUtil.isValid(record.getEndTime().value())) {
                model.postMessage(25506, new Object[]{record.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }
        return errorCount;
    }

    SeriesType getVariable();

    default String getDssPath() {
        return "///" + variableToDssName(getVariable()) + "/*/*/INTERP/";
    }

    /**
     * Maps the variable to a DSS C part; types without a case return null.
     */
    private static String variableToDssName(SeriesType type) {
        switch (type) {
            case INCREMENTAL_PRECIP:
                return "PRECIPITATION";
            case AIR_TEMPERATURE:
                return "TEMPERATURE";
            case REFERENCE_ET:
                return "EVAPOTRANSPIRATION";
            case WIND_SPEED:
                return "WINDSPEED";
            case DEW_POINT_TEMPERATURE:
                return "DEW POINT TEMPERATURE";
            case SHORT_WAVE_RADIATION:
                return "RADIATION-SHORT";
            case LONG_WAVE_RADIATION:
                return "RADIATION-LONG";
            case AIR_PRESSURE:
                return "PRESSURE";
            case HUMIDITY:
                return "HUMIDITY";
            default:
                return null;
        }
    }

    /**
     * Non-gridded layouts write straight to per-record targets. Gridded layouts go to a
     * FallbackSeries named by the settings label, with the first component's A part and the path
     * from getDssPath.
     */
    default <T extends MetRecord> GridSink createSeries(List<T> components, Function<T, InterpolationTarget> toTarget) {
        if (BasinGridUtils.noGriddedBasins(components)) {
            return new ListDispatcher<>(components, toTarget);
        } else {
            String partA = "";
            if (!components.isEmpty())
                partA = components.get(0).getDssPath().aPart();
            return new FallbackSeries(getSettings().getLabel(), partA, getDssPath());
        }
    }
}
