package hms.basin.flow;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileNames;
import hms.geo.characteristics.SubbasinRecord;
import hms.geo.characteristics.store.CharacteristicRegistry;
import hms.hydrology.geometry.AttributeJoiner;
import hms.hydrology.geometry.FeatureOverlay;
import hms.fileio.AttributeRecord;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSource;
import hms.fileio.TabularReader;
import hms.geo.transform.CoordinateTransformer;
import hms.model.ModelElement;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import systems.uom.common.USCustomary;

/**
 * Class to generate the characteristics of each subbasin of a basin from catchment features
 * and the subbasin geometry.
 */
public class SubbasinLoader
{
    /**
     * The logger.
     */
    private static final Logger logger = Logger.getLogger(SubbasinLoader.class.getName());

    /**
     * The basin id from which to load the subbasins.
     */
    private final String basinId;
    /**
     * The path of the catchment features.
     */
    private final String sourcePath;
    /**
     * The path of the segment table.
     */
    private final String segmentIds;
    /**
     * The path of the link table.
     */
    private final String linkIds;
    /**
     * The join attribute on the joined segment records.
     */
    private final String catchmentKey;
    /**
     * The join attribute on the catchment features.
     */
    private final String reachKey;
    /**
     * The join attribute on the segment table records.
     */
    private final String subbasinKey;
    /**
     * The join attribute on the link table records.
     */
    private final String lengthKey;
    /**
     * The key for the weight attribute on the intersected features.
     */
    private final String weightKey;
    /**
     * The key for the elevation attribute on the intersected features.
     */
    private final String elevationKey;
    /**
     * Property change support.
     */
    private final PropertyChangeSupport changeSupport;

    /**
     * Gets a builder for a SubbasinLoader.
     *
     * @return
     *      A builder for a SubbasinLoader
     */
    public static SubbasinLoaderBuilder newBuilder()
    {
        return new SubbasinLoaderBuilder();
    }

    /**
     * Copies every builder field without checks, so a key or path left unset stays null here and
     * fails only when loadSubbasins uses it.
     */
    SubbasinLoader(SubbasinLoaderBuilder builder)
    {
        this.basinId = builder.basinId;
        this.sourcePath = builder.sourcePath;
        this.segmentIds = builder.segmentIds;
        this.linkIds = builder.linkIds;
        this.catchmentKey = builder.catchmentKey;
        this.reachKey = builder.reachKey;
        this.subbasinKey = builder.subbasinKey;
        this.lengthKey = builder.lengthKey;
        this.weightKey = builder.weightKey;
        this.elevationKey = builder.elevationKey;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Computes the sample values for every subbasin of the basin.
     *
     * @return
     *      A collection of sample values, one for each subbasin
     * @throws IOException
     *      If the catchment or subbasin features cannot be read
     */
    public List<SampleValues> loadSubbasins() throws IOException
    {
        //  Read in the segment and link tables
        List segments = TabularReader.builder()
                .setPath(segmentIds)
                .build()
                .readRecords();

        // The link table is read the same way as the segment table: comma-delimited records.
        List links = TabularReader.builder()
                .setPath(linkIds)
                .build()
                .readRecords();

        //  Join the link records onto the segment records
        List<AttributeRecord> segmentRecords = AttributeJoiner.builder()
                .setTargets(segments)
                .setJoinAttribute(subbasinKey)
                .setSources(links)
                .setSourceJoinAttribute(lengthKey)
                .build()
                .join()
                .stream()
                .map(r -> (AttributeRecord)r)
                .collect(Collectors.toList());

        //  Read records and spatial reference in the catchment features
        List<? extends SpatialFeature> catchmentRecords;
        // Any failure opening or reading the catchment source, not only I/O, is rethrown as an
        // IOException with message 100170 naming the path.
        String catchmentSpatialRef;
        try(FeatureSource source = FeatureSource.builder().setPath(sourcePath).build())
        {
            catchmentRecords = source.readFeatures();
            catchmentSpatialRef = source.getSpatialReferenceWkt();
        }
        catch (Exception ex)
        {
            Object[] args = new Object[]{sourcePath};
            String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, args);
            throw new java.io.IOException(formattedMessage, ex);
        }

        //  Join the segment records onto the catchment features
        List<SpatialFeature> catchmentFeatures = AttributeJoiner.builder()
                .setTargets(catchmentRecords)
                .setJoinAttribute(reachKey)
                .setSources(segmentRecords)
                .setSourceJoinAttribute(catchmentKey)
                .build()
                .join()
                .stream()
                .map(r -> (SpatialFeature)r)
                .collect(Collectors.toList());

        //  Read records and spatial reference in the subbasin features
        BasinProxy basin2 = DataStore.instance().getBasinProxy(basinId);
        // This path is the basin geometry file read through the "subbasin2d" layer, and it is also
        // the key used below to look up the subbasin records.
        String path = BasinFileNames.forBasin(basin2).toString();
        List<SpatialFeature> subbasinRecords;
        String subbasinSpatialRef;
        try(FeatureSource source = FeatureSource.builder().setPath(path).setLayerName("subbasin2d").build())
        {
            subbasinRecords = source.readFeatures();
            subbasinSpatialRef = source.getSpatialReferenceWkt();
        }
        catch (Exception ex)
        {
            Object[] args = new Object[]{path};
            String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, args);
            throw new java.io.IOException(formattedMessage, ex);
        }

        //  Reproject the catchment features when the spatial references differ
        List<SpatialFeature> converted = new ArrayList<>();
        // The references are compared as WKT strings, so two equal references written differently
        // still go through the transformer.
        if (catchmentSpatialRef.equals(subbasinSpatialRef))
            converted = catchmentFeatures;
        else
        {
            CoordinateTransformer transformer = CoordinateTransformer.builder()
                    .from(catchmentSpatialRef)
                    .to(subbasinSpatialRef)
                    .build();
            // Only the geometry is reprojected; the attributes carry over unchanged.
            for (SpatialFeature f : catchmentFeatures)
                converted.add(SpatialFeature.builder()
                                     .geometry(transformer.transform(f.getGeometry()))
                                     .attributes(f.getAttributes())
                                     .build());
        }

        //  Intersect the catchment features with the subbasin features
        List<SpatialFeature> features = FeatureOverlay.create(converted, subbasinRecords).intersectAll();

        //  Collect the names of the subbasins in the basin
        BasinModel method = basin2.acquire();
        List<String> ids;
        List<Double> areas;
        try
        {
            // The ids and areas lists come from two separate getElements calls and are paired by index
            // below, so both calls must return the subbasins in the same order.
            ids = method.getElements(ElementType.SUBBASIN).stream()
                    .map(ModelElement::getName)
                    .collect(Collectors.toList());

            //  Convert the drainage areas from square miles to acres
            areas = method.getElements(ElementType.SUBBASIN).stream()
                    .map(e -> e.getDrainageArea().getSquareMiles().value() * 640.0)
                    .collect(Collectors.toList());
        }
        finally
        {
            //  Release the basin proxy
            basin2.release();
        }

        //  Make the subbasin records accessible using the name of the subbasin as the key
        List<SubbasinRecord> records = CharacteristicRegistry.instance()
                .forBasin(path)
                .getRecords();

        // If two records share a name, the last one wins.
        Map<String, SubbasinRecord> recordMap = new HashMap<>();
        records.forEach(r -> recordMap.put(r.getName(), r));

        //  Consolidate computation parameters and write to output list
        List<SampleValues> sampleValues = new ArrayList<>();

        // An index is used rather than the ids alone so that areas.get(idx) stays paired with the
        // same subbasin.
        IntStream.range(0, ids.size()).forEach(idx ->
        {
            String id = ids.get(idx);
            // Features without a "name" attribute are dropped. A name value that is not equal to
            // the id string, such as a non-String value, never matches.
            List<SpatialFeature> filtered = features.stream()
                    .filter(f -> f.getAttribute("name") != null)
                    .filter(f -> f.getAttribute("name").value().equals(id))
                    .collect(Collectors.toList());

            List<Double> feature_area = new ArrayList<>();
            List<Double> feature_weight = new ArrayList<>();
            List<Double> feature_length = new ArrayList<>();

            // A feature missing the weight or elevation attribute raises a NullPointerException,
            // which is logged and skips only that feature. An unparsable number is not caught and
            // stops the whole load.
            for(SpatialFeature f : filtered)
            {
                try
                {
                    Double area = f.getGeometry().getArea();
                    Double weight = Double.valueOf(f.getAttribute(weightKey).value().toString());
                    Double elevation = Double.valueOf(f.getAttribute(elevationKey).value().toString());

                    feature_area.add(area);
                    feature_weight.add(weight * area );
                    feature_length.add(elevation * area);
                }
                catch (NullPointerException ex)
                {
                    logger.log(Level.SEVERE, ex, ex::getMessage);
                }
            }

            // These are area-weighted means, e.g. areas 2 and 3 with weights 10 and 20 give (20 +
            // 60) / 5 = 16. With no matching features the total is 0 and both means become NaN,
            // which is then formatted as "NaN".
            double total_area = feature_area.stream().mapToDouble(Double::doubleValue).sum();
            double weighted_value = feature_weight.stream().mapToDouble(Double::doubleValue).sum() / total_area;
            double length_value = feature_length.stream().mapToDouble(Double::doubleValue).sum() / total_area;
            // The area is in acres, e.g. 640 acres gives log10 of about 2.806. An area of 0 gives
            // negative infinity.
            double estimate_value = weighted_value * Math.log10(areas.get(idx)) + length_value;
            // A subbasin with no record in recordMap throws a NullPointerException here, outside
            // the try, which ends the whole load.
            double length_in_miles = recordMap.get(id).getLength().convert(USCustomary.MILE);
            // The elevation value is read as feet per mile, not plain feet.
            double elevation_in_feet = recordMap.get(id).getElevation().convert(USCustomary.FOOT.divide(USCustomary.MILE));
            double corrected_feet = polynomialCorrection(elevation_in_feet);

            // Numbers are kept as strings rounded to five decimals, and the label and note start
            // empty.
            sampleValues.add(SampleValues.builder()
                    .name(id)
                    .miles(String.format("%.5f", length_in_miles))
                    .correctedFeet(String.format("%.5f", corrected_feet))
                    .estimate(String.format("%.5f", estimate_value))
                    .label("")
                    .note("")
                    .build());

            Object[] args = new Object[]
            {
                id, weighted_value, length_value, estimate_value, elevation_in_feet, corrected_feet
            };

            // One note per subbasin goes to the display list; the argument order must match what
            // message 19800 expects.
            ErrorProcessor.notifyError(19800, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        });

        return sampleValues;
    }

    //  Values up to 200 are kept, values above 600 become 313, values in between follow a 7th order polynomial
    private static double polynomialCorrection(double feet)
    {
        // Exactly 600 still uses the polynomial; only values strictly above 600 are capped.
        if(feet <= 200.0)
            return feet;
        else if(feet > 600)
            return 313.0;
        else
        {
            // The terms run from the constant up to the 7th power of feet.
            double returnValue = 672.5897827;
            returnValue += -16.34093666 * feet;
            returnValue += 0.1739404649 * Math.pow(feet, 2.0);
            returnValue += -0.0008902683621 * Math.pow(feet, 3.0);
            returnValue += 0.000002552852266 * Math.pow(feet, 4.0);
            returnValue += -4.203532411e-09 * Math.pow(feet, 5.0);
            returnValue += 3.721179614e-12 * Math.pow(feet, 6.0);
            returnValue += -1.374400319e-15 * Math.pow(feet, 7.0);

            return returnValue;
        }
    }

    /**
     * Adds a change listener.
     *
     * @param listener
     *      A change listener
     */
    public void addChangeListener(PropertyChangeListener listener)
    {
        // Events from changeSupport name this loader as their source.
        this.changeSupport.addPropertyChangeListener(listener);
    }
}
