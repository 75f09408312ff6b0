/*
 * Computes one result row per subbasin of a basin by area-weighting a chosen attribute over the
 * pieces where land-use features overlap the basin's subbasin shapes. buildRows joins a table onto
 * a feature file by one attribute on each side. It then reprojects the joined features into the
 * basin geometry's spatial reference when the two differ and intersects them with the geometry
 * file's subbasin2d layer. For each subbasin, it averages the attribute by piece area, scales the
 * result by 24, and adds length, slope and distance from the stored characteristics, posting a
 * note for each subbasin.
 */
package hms.basin.flow;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileNames;
import hms.hydrology.geometry.AttributeJoiner;
import hms.hydrology.geometry.FeatureOverlay;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSource;
import hms.fileio.TabularReader;
import hms.geo.transform.CoordinateTransformer;
import hms.geo.characteristics.SubbasinRecord;
import hms.geo.characteristics.store.CharacteristicRegistry;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import systems.uom.common.USCustomary;

public class SubbasinReport {

    private final static Logger logger = Logger.getLogger(SubbasinReport.class.getName());

    private final String basinName;
    private final String subbasinName;
    /**
     * Path of the table read first; its records are the join sources.
     */
    private final String subbasinListKey;
    /**
     * Join attribute on the feature side; value2 is the matching attribute on the table side.
     */
    private final String value1;
    private final String value2;
    /**
     * Attribute averaged by area over the overlay pieces, set through knField.
     */
    private final String areaKey;

    private final PropertyChangeSupport changeSupport;

    SubbasinReport(SubbasinReportBuilder builder) {
        this.basinName = builder.basinName;
        this.subbasinName = builder.subbasinName;
        this.subbasinListKey = builder.subbasinListKey;
        this.value1 = builder.value1;
        this.value2 = builder.value2;
        this.areaKey = builder.areaKey;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static SubbasinReportBuilder newBuilder() {
        return new SubbasinReportBuilder();
    }

    /**
     * Returns rows in the basin's subbasin order, one per subbasin even when no piece overlaps it.
     * A failure opening either feature source is rethrown as IOException with formatted message
     * 100170 naming that path.
     */
    public List<ResultRecord> buildRows() throws IOException {

        // Get the subbasins for the summary table
        List uniqueSubbasins = TabularReader.builder()
                .setPath(this.subbasinListKey)
                .build()
                .readRecords();

        List<SpatialFeature> subbasinFeatures;
        String sourceWkt;
        // Get the attribute features for the subbasins
        try(FeatureSource subbasinSource = FeatureSource.builder()
                .setPath(subbasinName)
                .build()) {
            // Kept for comparison with the basin geometry's spatial reference below.
            sourceWkt = subbasinSource.getSpatialReferenceWkt();
            subbasinFeatures = subbasinSource.readFeatures();
        } catch(Exception ex) {
            Object[] messageArgs = new Object[]{subbasinName};
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, messageArgs);
            throw new IOException(message, ex);
        }

        // Join the subbasin data with the features
        List<SpatialFeature> joinedFeatures = AttributeJoiner.builder()
                .setTargets(subbasinFeatures)
                .setJoinAttribute(value1)
                .setSources(uniqueSubbasins)
                .setSourceJoinAttribute(value2)
                .build()
                .join()
                .stream()
                .map(feature -> (SpatialFeature) feature)
                .collect(Collectors.toList());

        // The proxy supplies the geometry file path here and is acquired later for the subbasin
        // names.
        BasinProxy basinProxy = DataStore.getProject().getBasinProxy(basinName);
        String basinPath = BasinFileNames.getGeometryFile(basinProxy).toString();

        // Get the basin feature geometries
        List<SpatialFeature> basinOverlayFeatures;
        String basinWkt;
        // Only the subbasin2d layer of the basin geometry file is read as the overlay target.
        try(FeatureSource overlaySource = FeatureSource.builder()
                .setPath(basinPath)
                .setLayerName("subbasin2d")
                .build()) {
            basinWkt = overlaySource.getSpatialReferenceWkt();
            basinOverlayFeatures = overlaySource.readFeatures();
        } catch(Exception ex) {
            Object[] messageArgs = new Object[]{basinPath};
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, messageArgs);
            throw new IOException(message, ex);
        }

        // Transform the geometries of the joined features, if needed
        List<SpatialFeature> transformedFeatures = new ArrayList<>();
        // The WKT strings are compared as text, so two spellings of the same reference system
        // still go through the transformer.
        if (!sourceWkt.equals(basinWkt)) {

            CoordinateTransformer transformer =
                    CoordinateTransformer.newBuilder()
                            .withSource(sourceWkt)
                            .withTarget(basinWkt)
                            .build();
            for (SpatialFeature feature : joinedFeatures) {
                var geometry = transformer.transform(feature.getGeometry());
                // Each transformed feature keeps the original attributes, so the join and areaKey
                // values survive reprojection.
                SpatialFeature transformed = SpatialFeature.builder()
                        .withGeometry(geometry)
                        .withAttributes(feature.getAttributes())
                        .build();
                transformedFeatures.add(transformed);
            }
        } else {
            // No copy is made; the joined list itself is overlaid.
            transformedFeatures = joinedFeatures;
        }

        // Then overlay the two features
        FeatureOverlay featureOverlay = FeatureOverlay.create(transformedFeatures, basinOverlayFeatures);
        // Areas below are measured on these intersection pieces, not on the original features.
        List<SpatialFeature> overlayResults = featureOverlay.intersectAll();

        // Get the subbasin names
        BasinModel basinModel = basinProxy.acquire();
        // The names are collected into a list before release, so the model is not used afterwards.
        List<String> subbasinNames = basinModel
                .getElements()
                .ofType(ElementType.SUBBASIN)
                .stream().map(element -> element.getName()).collect(Collectors.toList());
        basinProxy.release();

        // Get subbasin records
        List<SubbasinRecord> subbasinRecords = CharacteristicRegistry.instance().forBasin(basinPath).getRecords();
        HashMap<String, SubbasinRecord> recordByName = new HashMap<>();
        subbasinRecords.forEach(record -> {
            // A later record with a repeated name replaces the earlier one.
            recordByName.put(record.getName(), record);
        });

        // Generate the subbasin results
        List<ResultRecord> returnValue = new ArrayList<>();

        IntStream.range(0, subbasinNames.size()).forEach(index -> {
            String currentSubbasin = subbasinNames.get(index);

            // Pieces are matched on an attribute literally called "name", compared with equals
            // against the subbasin string; pieces without it are skipped.
            List<SpatialFeature> filteredFeatures = overlayResults.stream()
                    .filter(feature -> feature.getAttribute("name") != null)
                    .filter(feature -> feature.getAttribute("name").getValue().equals(currentSubbasin))
                    .collect(Collectors.toList());

            List<Double> overlayAreas = new ArrayList<>();
            List<Double> valueSums = new ArrayList<>();
            for (SpatialFeature feature : filteredFeatures) {
                // An area and its weighted value are added only after both are computed, so the
                // two lists stay aligned. A piece lacking the areaKey attribute throws
                // NullPointerException, is logged, and is left out of both sums.
                try {
                    Double overlayArea = feature.getGeometry().getArea();
                    Double value = Double.valueOf(feature.getAttribute(areaKey).getValue().toString());
                    overlayAreas.add(overlayArea);
                    valueSums.add(value * overlayArea);
                } catch (NullPointerException ex) {
                    logger.log(Level.SEVERE, ex, ex::getMessage);
                }
            }

            // Calculate weighted average
            double totalArea = overlayAreas.stream().mapToDouble(Double::doubleValue).sum();
            double totalWeightedValue = valueSums.stream().mapToDouble(Double::doubleValue).sum();
            // Example: pieces of area 2.0 with value 0.1 and area 3.0 with value 0.2 give 0.8 /
            // 5.0 = 0.16, and 0.16 * 24 = 3.84 is written as "3.84". With no matching pieces both
            // sums are 0 and the result is NaN.
            double averageValue = totalWeightedValue / totalArea;
            double averageLagValue = averageValue * 24.0;
            // slope holds the record's length in miles, lag its slope in feet per mile, and r its
            // distance in miles. They fill value1, value2 and value3 in that order with five
            // decimals.
            double slope = recordByName.get(currentSubbasin).getLength().valueIn(USCustomary.MILE);
            double lag = recordByName.get(currentSubbasin).getSlope().valueIn(USCustomary.FOOT.divide(USCustomary.MILE));
            double r = recordByName.get(currentSubbasin).getDistance().valueIn(USCustomary.MILE);
            // The basin and subbasin name slots are left empty, and value5 and value6 are the same
            // fixed strings for every row.
            returnValue.add(
                    ResultRecord.newBuilder()
                            .withName(currentSubbasin)
                            .withBasinName("")
                            .withSubbasinName("")
                            .withValue1(String.format("%.5f",slope))
                            .withValue2(String.format("%.5f", lag))
                            .withValue3(String.format("%.5f", r))
                            .withValue4(String.format("%.2f", averageLagValue))
                            .withValue5("0.38")
                            .withValue6("0.5")
                            .build());
            // The note's arguments are the subbasin name, the area-weighted average, that average
            // times 24, the slope in feet per mile, and two nulls; one NOTE-level message 19810
            // goes to the display list per subbasin.
            Object[] messageArgs = new Object[]{
                    currentSubbasin,
                    averageValue,
                    averageLagValue,
                    lag,
                    null,
                    null
            };
            ErrorProcessor.notifyError(
                    19810,
                    messageArgs,
                    ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
        });
        return returnValue;
    }


    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

}
