/*
 * Builds report rows for a named basin's reaches by joining the reach names from the basin model,
 * the elevation and storage records from the basin's data file, and the first feature in a feature
 * file whose location attribute equals each reach name. buildRows does all the work in one pass,
 * using only local state, and reports are constructed from a ReachReportBuilder. Unlike
 * EightPointReport, it stores no tables and always reports elevation in feet.
 */
package hms.basin.flow;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileNames;
import hms.geo.elevation.ElevationRecord;
import hms.geo.elevation.io.RecordRegistry;
import hms.fileio.FeatureAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSource;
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
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import systems.uom.common.USCustomary;

/**
 * This class generates one row for each reach of a basin, combining the basin's
 * elevation records with the attributes of the matching feature in a feature file.
 *
 * Immediately after construction, a report of one or more rows can be built:
 *
 *   ReachReport reach = ReachReport.newBuilder()
 *                                  .setBasinName(basinName)
 *                                  .setDssFilePath(dssFilePath)
 *                                  .setReachLabel(reachLabel)
 *                                  .setLocationPartName(locationPartName)
 *                                  ...
 *                                  .build();
 *   rows = reach.buildRows();
 */
public class ReachReport {

  private static final Logger LOG = Logger.getLogger(ReachReport.class.getName());

  /**
   * Copied from the builder; the last four name the feature attributes whose values fill row
   * columns.
   */
  private final String basinName;
  private final String dssFilePath;
  private final String reachLabel;
  private final String locationPartName;
  private final String elevationPart;
  private final String storagePart;
  private final String areaPart;
  private final String dischargePart;

  private final PropertyChangeSupport changeSupport;


  /**
   * Package-private access allows construction only via the Builder.
   */
  ReachReport(ReachReportBuilder builder) {

    // Copying here means later builder changes do not affect this report.
    basinName      = builder.basinName;
    dssFilePath    = builder.dssFilePath;
    reachLabel     = builder.reachLabel;
    locationPartName = builder.locationPartName;
    elevationPart  = builder.elevationPart;
    storagePart    = builder.storagePart;
    areaPart       = builder.areaPart;
    dischargePart  = builder.dischargePart;

    changeSupport = new PropertyChangeSupport(this);
  }


  /**
   * newBuilder() is the primary interface to Builder object
   * @return a new {@code ReachReportBuilder} with default values
   */
  public static ReachReportBuilder newBuilder() {
    return new ReachReportBuilder();
  }


  /**
   * buildRows() builds the records
   * 
   * @return one row for each reach that has a matching feature
   * @throws IOException if the feature file cannot be read
   */
  public List<ReachReportRow> buildRows() throws IOException {

    BasinProxy basinProxy = DataStore.getProject().getBasinProxy(basinName);
    String basinPath = BasinFileNames.getBasinDataFile(basinProxy).toString();

    List<String> reachNames;
    // Held only to read the reach names; release in finally runs even if that throws.
    BasinModel basinModel =  basinProxy.acquire();
    try {
      reachNames = basinModel.getElements().getByType(ElementType.REACH).stream().map(ModelElement::getName).toList();
    } finally {
      basinProxy.release();
    }

    List<SpatialFeature> dssEntries;
    // A read or close failure is rethrown as an IOException with message 100170 formatted with the
    // path, keeping the original as cause.
    try (FeatureSource data = FeatureSource.builder().setPath(dssFilePath).build()) {
      dssEntries = data.readFeatures();
    } catch (Exception ex) {
      Object[] args = new Object[1];
      args[0] = dssFilePath;
      String arg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, args);

      throw new IOException(arg, ex);
    }

    List<ElevationRecord> records = RecordRegistry.builder().setFilePath(basinPath).build().getRecords();
    Map<String, ElevationRecord> elevRecordsByName = new HashMap<>();
    // If two records share a name, the later one wins.
    records.forEach(rec -> elevRecordsByName.put(rec.getName(), rec));

    List<ReachReportRow> hmsConfigs = new ArrayList<>();
    IntStream.range(0 , reachNames.size())
            .forEach(i -> {
              String reachName  = reachNames.get(i);

              ElevationRecord reachElevInfo = elevRecordsByName.get(reachName);
              // Left as NaN when no record matches, which String.format writes as "NaN"; warning
              // 19831 is raised, but the row is still built if a feature matches.
              double elevationFt = Double.NaN;
              double storage = Double.NaN;
              if (reachElevInfo != null) {
                // Always converted to feet, whatever the basin's unit system; storage is taken
                // without conversion.
                elevationFt = reachElevInfo.getElevation().getValue(USCustomary.FOOT);
                storage = reachElevInfo.getStorage().getValue();
              } else {
                Object[] args = new Object[1];
                args[0] = reachName;
                ErrorProcessor.notifyError(19831, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
              }

              // Features without the location attribute are skipped; the first match in list order
              // is used.
              Optional<SpatialFeature> attr = dssEntries.stream()
                      .filter(feature -> feature.getAttribute(locationPartName) != null)
                      .filter(feature -> feature.getAttribute(locationPartName).getValue().equals(reachName))
                      .findFirst();

              if (! attr.isPresent()) {
                // Ends only this reach's iteration: a reach without a feature gets no row and no
                // warning.
                return;
              }
              FeatureAttribute elevationTermValue = attr.get().getAttribute(elevationPart);
              FeatureAttribute storageTermValue = attr.get().getAttribute(storagePart);
              FeatureAttribute areaTermValue = attr.get().getAttribute(areaPart);
              FeatureAttribute dischargeTermValue = attr.get().getAttribute(dischargePart);

              // Mapping used here: source is the reach name, target the elevation to two decimals,
              // mode the storage to five, unit the elevation attribute, lower bound the label,
              // upper bound storage, scale area and tolerance discharge; absent attributes give
              // "".
              hmsConfigs.add(ReachReportRow.newBuilder()
                      .setSourceName(reachName)
                      .setTargetName(String.format("%.2f", elevationFt))
                      .setMode(String.format("%.5f", storage))
                      .setUnit(elevationTermValue == null ? "" : elevationTermValue.getValue().toString())
                      .setLowerBound(reachLabel)
                      .setUpperBound(storageTermValue == null ? "" : storageTermValue.getValue().toString())
                      .setScale(areaTermValue == null ? "" : areaTermValue.getValue().toString())
                      .setTolerance(dischargeTermValue == null ? "" : dischargeTermValue.getValue().toString())
                      .build());
            });

    return hmsConfigs;
  }


  public void addChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }
}
