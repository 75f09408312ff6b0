package hms.basin.flow;

/**
 * The routing values the eight-point report found for one reach, as text: its length and slope
 * from the basin's elevation records, the channel values from the reach's feature, and the name
 * of the eight-point cross section built for it, empty when none was built.
 */
public class EightPointRow {
  private final String reachName;
  private final String length;
  private final String slope;
  private final String manningsN;
  private final String shape;
  private final String diameter;
  private final String width;
  private final String sideSlope;
  private final String leftOverbankN;
  private final String rightOverbankN;
  private final String crossSection;

  /**
   * The builder's values in its order: the elevation record's length and slope come first, then
   * the feature's channel values.
   */
  EightPointRow(EightPointRowBuilder builder) {
    this.reachName = builder.reachName;
    this.length = builder.elevationFt;
    this.slope = builder.storageValue;
    this.manningsN = builder.elevationPartValue;
    this.shape = builder.reachLabel;
    this.diameter = builder.storagePartValue;
    this.width = builder.areaPartValue;
    this.sideSlope = builder.dischargePartValue;
    this.leftOverbankN = builder.extraPartValueOne;
    this.rightOverbankN = builder.extraPartValueTwo;
    this.crossSection = builder.eightPointTableName;
  }

  /**
   * @return a builder for one reach's row
   */
  public static EightPointRowBuilder newBuilder() {
    return new EightPointRowBuilder();
  }

  /** @return the reach's name */
  public String getReachName() {
    return reachName;
  }

  /** @return the reach's length */
  public String getLength() {
    return length;
  }

  /** @return the reach's slope */
  public String getSlope() {
    return slope;
  }

  /** @return the channel's Manning's n */
  public String getManningsN() {
    return manningsN;
  }

  /** @return the channel's shape */
  public String getShape() {
    return shape;
  }

  /** @return the channel's diameter */
  public String getDiameter() {
    return diameter;
  }

  /** @return the channel's bottom width */
  public String getWidth() {
    return width;
  }

  /** @return the channel's side slope */
  public String getSideSlope() {
    return sideSlope;
  }

  /** @return the left overbank's Manning's n */
  public String getLeftOverbankN() {
    return leftOverbankN;
  }

  /** @return the right overbank's Manning's n */
  public String getRightOverbankN() {
    return rightOverbankN;
  }

  /** @return the name of the eight-point cross section, empty when none was built */
  public String getCrossSection() {
    return crossSection;
  }
}
