/*
 * Gathers the text values of one report row through chained setters and hands itself to the
 * EightPointRow constructor in build; setters that are not called leave their field null.
 */
package hms.basin.flow;

/**
 * The EightPointRowBuilder is an instance of the Builder GOF pattern used to build 
 * a {@code EightPointRow} object.
 */
public class EightPointRowBuilder {
  /**
   * Package-private so EightPointRow can read them; EightPointReport fills every one, using "" for
   * absent attributes.
   */
  String reachName;
  String elevationFt;
  String storageValue;
  String elevationPartValue;
  String reachLabel;
  String storagePartValue;
  String areaPartValue;
  String dischargePartValue;
  String extraPartValueOne;
  String extraPartValueTwo;
  String eightPointTableName;

  public EightPointRowBuilder setReachName(String reachName) {
    this.reachName = reachName;
    return this;
  }

  /**
   * Receives the elevation formatted to two decimals in the basin's length unit, or "NaN" when the
   * reach had no elevation record.
   */
  public EightPointRowBuilder setElevationFt(String elevationFt) {
    this.elevationFt = elevationFt;
    return this;
  }

  public EightPointRowBuilder setStorageValue(String storageValue) {
    this.storageValue = storageValue;
    return this;
  }

  public EightPointRowBuilder setElevationPartValue(String elevationPartValue) {
    this.elevationPartValue = elevationPartValue;
    return this;
  }

  public EightPointRowBuilder setReachLabel(String reachLabel) {
    this.reachLabel = reachLabel;
    return this;
  }

  public EightPointRowBuilder setStoragePartValue(String storagePartValue) {
    this.storagePartValue = storagePartValue;
    return this;
  }

  public EightPointRowBuilder setAreaPartValue(String areaPartValue) {
    this.areaPartValue = areaPartValue;
    return this;
  }

  public EightPointRowBuilder setDischargePartValue(String dischargePartValue) {
    this.dischargePartValue = dischargePartValue;
    return this;
  }

  public EightPointRowBuilder setExtraPartValueOne(String extraPartValueOne) {
    this.extraPartValueOne = extraPartValueOne;
    return this;
  }

  public EightPointRowBuilder setExtraPartValueTwo(String extraPartValueTwo) {
    this.extraPartValueTwo = extraPartValueTwo;
    return this;
  }

  /**
   * Empty when no table was requested or its creation failed.
   */
  public EightPointRowBuilder setEightPointTableName(String eightPointTableName) {
    this.eightPointTableName = eightPointTableName;
    return this;
  }

  public EightPointRow build() {
    return new EightPointRow(this);
  }
}
