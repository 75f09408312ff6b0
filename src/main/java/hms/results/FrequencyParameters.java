/*
 * Holds the statistics and storage location of one frequency result: a name, label and validity
 * flag; mean, standard deviation, skewness, equivalent record length and mean error as HecDouble
 * values; and the DSS file and pathname of its curve. The setters are protected, so values are
 * filled in from this package or from subclasses. readPairedData loads the curve from DSS on
 * demand.
 */
package hms.results;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;
import hms.model.UncertaintyParameter;

public class FrequencyParameters
{
  private String name;
  private UncertaintyParameter path;
  private String label;
  private boolean valid;
  private HecDouble mean;
  private HecDouble standardDeviation;
  private HecDouble skewness;
  private HecDouble equivalentRecordLength;
  private HecDouble meanError;
  private String dssFileName;
  private String pathname;
  
  /**
   * Numeric fields start as new HecDouble objects and strings start empty, so those getters return
   * no null before the setters run; path stays null until setPath is called.
   */
  FrequencyParameters()
  {
    this.name = "";
    this.path = null;
    this.label = "";
    this.valid = false;
    this.mean = new HecDouble();
    this.standardDeviation = new HecDouble();
    this.skewness = new HecDouble();
    this.equivalentRecordLength = new HecDouble();
    this.meanError = new HecDouble();
    this.dssFileName = "";
    this.pathname = "";
  }
  
  public String getName()
  {
    return this.name;
  }
  
  protected void setName(String aName) {
    this.name = aName;
  }
  
  /**
   * Throws NullPointerException if setPath has never been called, because path starts as null.
   */
  public String getPathString() {
    return this.path.getDisplayName(true);
  }
  
  /**
   * Wraps the argument in a new UncertaintyParameter, and getPath does the same on the way out.
   */
  protected void setPath(UncertaintyParameter aPath) {
    this.path = new UncertaintyParameter(aPath);
  }
  
  public UncertaintyParameter getPath() {
    return new UncertaintyParameter(this.path);
  }
  
  public String getLabel() {
    return this.label;
  }
  

  protected void setLabel(String aLabel) {
    this.label = aLabel;
  }
  
  public boolean isValid() {
    return this.valid;
  }
  
  protected void setValid(boolean aValue) {
    this.valid = aValue;
  }
  
  public HecDouble getMean() {
    return this.mean;
  }
  
  /**
   * The mean and standard deviation setters replace the held object with the argument. The
   * skewness, record-length and mean-error setters call set on the existing object instead.
   */
  protected void setMean(HecDouble aValue) {
    this.mean = aValue;
  }
  
  public HecDouble getStandardDeviation() {
    return this.standardDeviation;
  }
  
  protected void setStandardDeviation(HecDouble aValue) {
    this.standardDeviation = aValue;
  }
  
  public HecDouble getSkewness() {
    return this.skewness;
  }
  
  protected void setSkewness(HecDouble aValue) {
    this.skewness.set(aValue);
  }
  
  public HecDouble getEquivalentRecordLength() {
    return this.equivalentRecordLength;
  }
  
  protected void setEquivalentRecordLength(HecDouble aValue) {
    this.equivalentRecordLength.set(aValue);
  }
  
  public HecDouble getMeanError() {
    return this.meanError;
  }
  
  protected void setMeanError(HecDouble meanError) {
    this.meanError.set(meanError);
  }
  
  public String getDssFileName() {
    return this.dssFileName;
  }
  
  /**
   * A null file name is ignored and the previous value is kept.
   */
  protected void setDssFileName(String aDssFileName) { if (aDssFileName != null) {
      this.dssFileName = aDssFileName;
    }
  }
  
  public String getPathname() { return this.pathname; }
  

  protected void setPathname(String aPathname)
  {
    this.pathname = aPathname;
  }
  
  public PairedDataContainer getPairedData() {
    return readPairedData(1);
  }
  
  /**
   * Only curve type 1 reads anything; any other type, or a null pathname, returns an empty
   * container. For type 1, HecPairedData fills the container from the stored DSS file name and
   * pathname.
   */
  public PairedDataContainer readPairedData(int curveType) {
    PairedDataContainer pd = new PairedDataContainer();
    if (curveType == 1) {
      String pathname = getPathname();
      if (pathname != null) {
        HecPairedData hecPD = new HecPairedData();
        hecPD.setDSSFileName(getDssFileName());
        hecPD.setPathname(pathname);
        
        hecPD.read(pd);
      }
    }
    return pd;
  }

  /**
   * @return the lower constraint of the variable, as {@link #getMean()} holds it
   */
  public HecDouble getMinimum() {
    return getMean();
  }

  /**
   * @return the upper constraint of the variable, as {@link #getStandardDeviation()} holds it
   */
  public HecDouble getMaximum() {
    return getStandardDeviation();
  }

  /**
   * @return the value the search started from, as {@link #getSkewness()} holds it
   */
  public HecDouble getInitialValue() {
    return getSkewness();
  }

  /**
   * @return the value the search reached, as {@link #getEquivalentRecordLength()} holds it
   */
  public HecDouble getOptimalValue() {
    return getEquivalentRecordLength();
  }

  /**
   * @return true when the variable was held fixed, as {@link #isValid()} holds it
   */
  public boolean isLocked() {
    return isValid();
  }
}
