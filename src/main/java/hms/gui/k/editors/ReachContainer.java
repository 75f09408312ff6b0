package hms.gui.k.editors;

/**
 * A row of a reach whose channel a wizard sets from the reach's terrain.
 */
public interface ReachContainer {

  /** @return the name of the reach */
  String getReachName();

  /** @param value the length of the reach */
  void setLength(String value);

  /** @param value the slope of the reach */
  void setSlope(String value);

  /** @param value the Manning's n of the channel */
  void setManningsN(String value);

  /** @param value the name of the shape of the channel */
  void setShape(String value);

  /** @param value the diameter of a circular channel */
  void setDiameter(String value);

  /** @param value the bottom width of the channel */
  void setWidth(String value);

  /** @param value the side slope of the channel */
  void setSideSlope(String value);

  /** @param value the Manning's n of the left overbank */
  void setLeftOverbankN(String value);

  /** @param value the Manning's n of the right overbank */
  void setRightOverbankN(String value);

  /** @param value the name of the eight-point cross section */
  void setCrossSection(String value);
}
