/*
 * Reads the reach names of a basin and the features of a feature file. For each reach, it finds
 * the first feature whose name attribute matches and copies three chosen attributes into a
 * ReachRecord. The basin model is held only while its reach names are copied. Output follows the
 * basin's reach order and skips reaches with no matching feature; an absent attribute becomes an
 * empty string.
 */
package hms.basin.flow;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.fileio.FeatureAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSource;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.IntStream;

/**
 * Reach Summary Report joins user-specified attributes from a reach feature file into the output.
 */
public class ReachSummaryReport {
    private final static Logger logger = Logger.getLogger(ReachSummaryReport.class.getName());

    private final String basinName;
    /**
     * Path of the feature file opened by read, set through the builder's shapefile method.
     */
    private final String subbasinName;
    private final String nameField;
    private final String value1Field;
    private final String value2Field;
    private final String value3Field;
    private final PropertyChangeSupport changeSupport;

    ReachSummaryReport(ReachSummaryReportBuilder builder) {
        this.basinName = builder.basinName;
        this.subbasinName = builder.subbasinName;
        this.nameField = builder.nameField;
        this.value1Field = builder.value1Field;
        this.value2Field = builder.value2Field;
        this.value3Field = builder.value3Field;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static ReachSummaryReportBuilder newBuilder() {
        return new ReachSummaryReportBuilder();
    }

    /**
     * Throws IOException carrying formatted message 100170 with the file path when the feature
     * file cannot be opened or read; any exception there, including one from close, is wrapped.
     */
    public List<ReachRecord> read() throws IOException {

        // Get the reaches to the summary table
        BasinProxy basinProxy = DataStore.getProject().getBasinProxy(basinName);
        BasinModel basinModel = basinProxy.acquire();
        List<String> subbasinNames;
        // release runs in finally, so the proxy is released even if listing the reaches fails.
        try {
            subbasinNames =
                basinModel.getElements().ofType(ElementType.REACH).stream().map(element -> element.getName()).toList();
        }  finally {
            basinProxy.release();
        }

        // Get the attribute features for the reaches
        List<SpatialFeature> reachFeatures;
        try(FeatureSource reachSource = FeatureSource.builder()
                .setPath(subbasinName)
                .build()) {
            reachFeatures = reachSource.readFeatures();
        } catch(Exception ex) {
            Object[] messageArgs = new Object[]{subbasinName};
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, messageArgs);
            throw new IOException(message, ex);
        }

        // Generate the reach results, if there are matching features
        List<ReachRecord> returnValue = new ArrayList<>();

        IntStream.range(0, subbasinNames.size()).forEach(index -> {
            // This local name shadows the field, so inside the lambda subbasinName is the current
            // reach name, not the file path.
            String subbasinName = subbasinNames.get(index);
            // Features without the name attribute are skipped, and with duplicates the first match
            // in the list wins.
            Optional<SpatialFeature> maybeFeature = reachFeatures.stream()
                    .filter(test -> test.getAttribute(nameField) != null)
                    .filter(test -> test.getAttribute(nameField).getValue().toString().equals(subbasinName))
                    .findFirst();
            if(maybeFeature.isPresent()) {
                FeatureAttribute value1Attr = maybeFeature.get().getAttribute(value1Field);
                FeatureAttribute value2Attr = maybeFeature.get().getAttribute(value2Field);
                FeatureAttribute value3Attr = maybeFeature.get().getAttribute(value3Field);

                String value1 = (value1Attr == null) ? "" : value1Attr.getValue().toString();
                String value2 = (value2Attr == null) ? "" : value2Attr.getValue().toString();
                String value3 = (value3Attr == null) ? "" : value3Attr.getValue().toString();
                returnValue.add(
                        ReachRecord.newBuilder()
                                .withName(subbasinName)
                                .withValue1(value1)
                                .withValue2(value2)
                                .withValue3(value3)
                                .build());

            }
        });
        return returnValue;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

}
