/*
 * Collects ReachReport settings through chained setters into package-private fields that the
 * ReachReport constructor copies in build; unset values stay null.
 */
package hms.basin.flow;

/**
 * The ReachReportBuilder is an instance of the Builder GOF pattern used to build
 * a {@code ReachReport} object.
 */
public class ReachReportBuilder {
  String basinName;
  String dssFilePath;
  String reachLabel;
  String locationPartName;
  String elevationPart;
  String storagePart;
  String areaPart;
  String dischargePart;

  public ReachReportBuilder setBasinName(String name) {
    basinName = name;
    return this;
  }


  public ReachReportBuilder setDssFilePath(String filePath) {
    dssFilePath = filePath;
    return this;
  }


  public ReachReportBuilder setReachLabel(String reachLabelStr) {
    reachLabel = reachLabelStr;
    return this;
  }

  /**
   * Attribute whose value must equal a reach name for a feature to match.
   */
  public ReachReportBuilder setLocationPartName(String contents) {
    locationPartName = contents;
    return this;
  }


  public ReachReportBuilder setElevationPart(String value) {
    elevationPart = value;
    return this;
  }


  public ReachReportBuilder setStoragePart(String value) {
    storagePart = value;
    return this;
  }


  public ReachReportBuilder setAreaPart(String part) {
    areaPart = part;
    return this;
  }

  public ReachReportBuilder setDischargePart(String value) {
    dischargePart = value;
    return this;
  }


  /**
   * Each call builds a new, independent report from the current values.
   */
  public ReachReport build() {
    return new ReachReport(this);
  }
}
