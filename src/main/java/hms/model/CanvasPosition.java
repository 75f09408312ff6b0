/*
 * Holds an element's schematic coordinates: a main canvas point, a "from" point and an optional
 * label point. Each setter skips changes smaller than the tolerance, and otherwise stores the
 * change and calls notifySchematicChanged on the owning element. The String setters parse through
 * HecDouble and then delegate to the double setters. readProperties feeds text-file lines into
 * these setters, and writeDescription prints the same values back out.
 */
package hms.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import hec.heclib.util.HecDouble;
import hms.EmptyCheck;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Class for managing canvas position for a model element. Set call
 * methods will automatically notify the model of schematic changes.
 * Also holds the optional X/Y position of the element's label.
 */
@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = EmptyCheck.class)
public class CanvasPosition {
  /**
   * The checks use a strict less-than, so a move of 0.0000005 is ignored and no notification is
   * sent, while a move of 0.000001 or more is stored.
   */
  private static double tolerance = 0.000001;  // maximum different between canvas positions

  /** Model element. */
  protected ModelElement element;
  protected double canvasX, canvasY;
  /**
   * writeDescription leaves out a "from" coordinate that is exactly 0.0, so a zero value and an
   * unset value print the same way.
   */
  protected double fromCanvasX, fromCanvasY;

  /** Optional element label position properties. */
  protected boolean hasLabel;
  protected double labelX, labelY;

  /**
   * No notification is sent here; the label starts cleared, with hasLabel false and both label
   * coordinates at 0.0.
   */
  public CanvasPosition(ModelElement element, double canvasX, double canvasY, double fromCanvasX, double fromCanvasY) {
    this.element = element;
    this.canvasX = canvasX;
    this.canvasY = canvasY;
    this.fromCanvasX = fromCanvasX;
    this.fromCanvasY = fromCanvasY;
    clearLabel();
  }

  /**
   * Clones an existing canvas position to the specified model element.
   * @param element The owning model element.
   * @param pos The canvas position to clone.
   */
  public CanvasPosition(ModelElement element, CanvasPosition pos) {
    this.element = element;
    canvasX = pos.getCanvasX();
    canvasY = pos.getCanvasY();
    fromCanvasX = pos.getFromCanvasX();
    fromCanvasY = pos.getFromCanvasY();
    hasLabel = pos.hasLabel();
    labelX = pos.getLabelX();
    labelY = pos.getLabelY();
  }

  private void clearLabel() {
    hasLabel = false;
    labelX = 0.0;
    labelY = 0.0;
  }

  /**
   * Sets the canvas position.
   * @param x     Canvas position x coordinate.
   * @param y     Canvas position y coordinate.
   */
  public void setCanvasPosition(double x, double y) {
    double dx = Math.abs(x - canvasX);
    double dy = Math.abs(y - canvasY);
    // An update is skipped only when both axes are within tolerance; for example, moving x by 5
    // with y unchanged stores both values and sends one notification.
    if (dx < tolerance && dy < tolerance) return;

    canvasX = x;
    canvasY = y;
    element.notifySchematicChanged();
  }

  /**
   * Updates all four coordinates with a single notification, where calling setCanvasPosition and
   * setFromCanvasPosition separately could send two.
   */
  public void setAllPositions(double canvasX, double canvasY, double fromCanvasX, double fromCanvasY) {
    double dx = Math.abs(canvasX - this.canvasX);
    double dy = Math.abs(canvasY - this.canvasY);
    double dx2 = Math.abs(fromCanvasX - this.fromCanvasX);
    double dy2 = Math.abs(fromCanvasY - this.fromCanvasY);
    if (dx < tolerance && dy < tolerance && dx2 < tolerance && dy2 < tolerance) return;

    this.canvasX = canvasX;
    this.canvasY = canvasY;
    this.fromCanvasX = fromCanvasX;
    this.fromCanvasY = fromCanvasY;
    element.notifySchematicChanged();
  }

  public int setCanvasX(String s) {
    HecDouble hd = new HecDouble();
    // A nonzero status from HecDouble means the string did not parse; the method returns -1 and
    // leaves the position unchanged, otherwise it returns 0.
    if (hd.set(s) != 0) return -1;
    setCanvasPosition(hd.value(), canvasY);
    return 0;
  }

  public int setCanvasY(String s) {
    HecDouble hd = new HecDouble();
    if (hd.set(s) != 0) return -1;
    setCanvasPosition(canvasX, hd.value());
    return 0;
  }

  public void setCanvasX(double x) {
    setCanvasPosition(x, canvasY);
  }

  public void setCanvasY(double y) {
    setCanvasPosition(canvasX, y);
  }

  public int setFromCanvasX(String s) {
    HecDouble hd = new HecDouble();
    if (hd.set(s) != 0) return -1;
    setFromCanvasPosition(hd.value(), fromCanvasY);
    return 0;
  }

  public void setFromCanvasX(double x) {
    setFromCanvasPosition(x, fromCanvasY);
  }

  public void setFromCanvasY(double y) {
    setFromCanvasPosition(fromCanvasX, y);
  }

  public int setFromCanvasY(String s) {
    HecDouble hd = new HecDouble();
    if (hd.set(s) != 0) return -1;
    setFromCanvasPosition(fromCanvasX, hd.value());
    return 0;
  }

  public void setFromCanvasPosition(double x, double y) {
    double dx = Math.abs(x - fromCanvasX);
    double dy = Math.abs(y - fromCanvasY);
    if (dx < tolerance && dy < tolerance) return;

    fromCanvasX = x;
    fromCanvasY = y;
    element.notifySchematicChanged();
  }

  /**
   * Sets hasLabel only when the point moves beyond tolerance, so a label read as (0, 0) right
   * after construction leaves hasLabel false and is not written out.
   */
  public void setLabel(double x, double y) {
    double dx = Math.abs(x - labelX);
    double dy = Math.abs(y - labelY);
    if (dx < tolerance && dy < tolerance) return;

    labelX = x;
    labelY = y;
    hasLabel = true;
    element.notifySchematicChanged();
  }

  /**
   * Unlike setLabel, this moves the coordinate without setting hasLabel.
   */
  public void setLabelX(double x) {
    if (Math.abs(x - labelX) < tolerance) return;
    labelX = x;
    element.notifySchematicChanged();
  }

  public int setLabelX(String s) {
    HecDouble hd = new HecDouble();
    if (hd.set(s) != 0) return -1;
    // Going through setLabel means a parsed value also sets hasLabel, which the double overload
    // does not do.
    setLabel(hd.value(), labelY);
    return 0;
  }

  public void setLabelY(double y) {
    if (Math.abs(y - labelY) < tolerance) return;
    labelY = y;
    element.notifySchematicChanged();
  }

  public int setLabelY(String s) {
    HecDouble hd = new HecDouble();
    if (hd.set(s) != 0) return -1;
    setLabel(labelX, hd.value());
    return 0;
  }

  @JsonGetter("canvasX")
  public double getCanvasX() { return canvasX; }
  @JsonGetter("canvasY")
  public double getCanvasY() { return canvasY; }
  @JsonGetter("fromCanvasX")
  public double getFromCanvasX() { return fromCanvasX; }
  @JsonGetter("fromCanvasY")
  public double getFromCanvasY() { return fromCanvasY; }
  public double getLabelX() { return labelX; }
  public double getLabelY() { return labelY; }
  public boolean hasLabel() { return hasLabel; }

  /**
   * Reads canvas position properties from text file.
   * @param v The set of parameter lines assigned to this object.
   */
  void readProperties(List<ParameterLine> v) {
    // Lines with unrecognised keys stay not done so other readers can take them. A FeatureID line
    // is marked done and dropped. Parse failures from the String setters are ignored, leaving the
    // earlier value in place.
    int n = v.size();
    for (int i = 0; i < n; i++) {
      ParameterLine pl = v.get(i);
      if (pl.done) continue;

      if (pl.key.compareToIgnoreCase("CanvasX") == 0) {
        pl.done = true;
        setCanvasX(pl.value);
      } else if (pl.key.compareToIgnoreCase("CanvasY") == 0) {
        pl.done = true;
        setCanvasY(pl.value);
      } else if (pl.key.compareToIgnoreCase("FromCanvasX") == 0) {
        pl.done = true;
        setFromCanvasX(pl.value);
      } else if (pl.key.compareToIgnoreCase("FromCanvasY") == 0) {
        pl.done = true;
        setFromCanvasY(pl.value);
      } else if (pl.key.compareToIgnoreCase("LabelX") == 0) {
        pl.done = true;
        setLabelX(pl.value);
      } else if (pl.key.compareToIgnoreCase("LabelY") == 0) {
        pl.done = true;
        setLabelY(pl.value);
      } else if (pl.key.compareToIgnoreCase("FeatureID") == 0) {
        pl.done = true;
      }
    }
  }

  void writeDescription(PrintWriter pw) {
    pw.println("     Canvas X: " + canvasX);
    pw.println("     Canvas Y: " + canvasY);
    if (fromCanvasX != 0.0)
      pw.println("     From Canvas X: " + fromCanvasX);
    if (fromCanvasY != 0.0)
      pw.println("     From Canvas Y: " + fromCanvasY);
    // Label coordinates are written only when hasLabel is set, matching the LabelX/LabelY keys
    // that readProperties accepts.
    if (hasLabel) {
      pw.println("     Label X: " + labelX);
      pw.println("     Label Y: " + labelY);
    }
  }

}
