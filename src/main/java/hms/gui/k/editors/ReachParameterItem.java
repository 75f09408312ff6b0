package hms.gui.k.editors;

import hms.model.basin.snyder.SnyderParameter;
import hms.model.basin.snyder.SnyderTransform;
import hms.model.basin.snyder.SnyderTransformListener;

/**
 * This class holds the data and plumbing for
 * a reach-specific Snyder parameters. Used by
 * the new basin editor.
 */
public class ReachParameterItem extends SnyderMethodItem {

  private String length;
  private String centroidLength;
  private String slope;
  private String channelization;
  /**
   * Detached in refresh(). After that, model edits no longer update these fields.
   */
  private final SnyderTransformListener lengthListener;

 /**
  * Dependent on a Snyder transform.
  * @param source the Snyder transform
  */
  public ReachParameterItem(SnyderTransform source) {
    // The superclass sets reach first. Each value is kept as the model's text form.
    super(source);
    length = source.getStreamLength().toString();
    centroidLength = source.getCentroidLength().toString();
    slope = source.getWeightedSlope().toString();
    channelization = source.getPercentChannel().toString();
    lengthListener = new ReachParameterListener(this, source);
  }

  /**
   * @return the length
   */
  public String getLength() {
    return length;
  }

  /**
   * @param length the length to set
   */
  public void setLength(String length) {
    final String oldLength = this.length;
    this.length = length;
    changeSupport.firePropertyChange("length", oldLength, length);
  }

  /**
   * @return the length has changed indicator
   */
  public boolean isLengthChanged() {
    // This is a text comparison against the model's current value, as are the other change checks
    // here.
    return !length.equals(reach.getStreamLength().toString());
  }

  /**
   * @return the Lca
   */
  public String getCentroidLength() {
    return centroidLength;
  }

  /**
   * @param centroidLength the Lca to set
   */
  public void setCentroidLength(String centroidLength) {
    final String oldCentroidLength = this.centroidLength;
    this.centroidLength = centroidLength;
    changeSupport.firePropertyChange("centroidLength", oldCentroidLength, centroidLength);
  }

  /**
   * @return the Lca has changed indicator
   */
  public boolean isCentroidLengthChanged() {
    return !centroidLength.equals(reach.getCentroidLength().toString());
  }

  /**
   * @return the slope portion
   */
  public String getSlope() {
    return slope;
  }

  /**
   * @param slope the portion to set
   */
  public void setSlope(String slope) {
    final String oldSlope = this.slope;
    this.slope = slope;
    changeSupport.firePropertyChange("slope", oldSlope, slope);
  }

  /**
   * @return the slope has changed indicator
   */
  public boolean isSlopeChanged() {
    return !slope.equals(reach.getWeightedSlope().toString());
  }

  /**
   * @return the channelization
   */
  public String getChannelization() {
    return channelization;
  }

  /**
   * @param value the channelization to set
   */
  public void setChannelization(String value) {
    final String oldChannelization = this.channelization;
    this.channelization = value;
    changeSupport.firePropertyChange("channelization", oldChannelization, channelization);
  }

  /**
   * @return the channelization has change indicator
   */
  public boolean isChannelizationChanged() {
    return !channelization.equals(reach.getPercentChannel().toString());
  }

  /**
   * The Snyder method is written first. A setter returning non-zero is treated as rejected, and
   * that model value is reset to "".
   */
  @Override
  public void compute() {
    super.compute();
    if(reach.setStreamLength(length) != 0) {
      reach.setStreamLength("");
    }
    if(reach.setCentroidLength(centroidLength) != 0) {
      reach.setCentroidLength("");
    }
    if(reach.setWeightedSlope(slope) != 0) {
      reach.setWeightedSlope("");
    }
    if(reach.setPercentChannel(channelization) != 0) {
      reach.setPercentChannel("");
    }
  }
  @Override
  public void refresh() {
    super.refresh();
    lengthListener.detach();
  }

  @Override
  public void setParameter(String parameter, String value) {
    // Names are matched in their getName(false) form. An unknown name throws.
    if(parameter.equals(SnyderParameter.STREAM_LENGTH.getName(false))) {
      setLength(value);
    } else if(parameter.equals(SnyderParameter.CENTROID_LENGTH.getName(false))) {
      setCentroidLength(value);
    } else if(parameter.equals(SnyderParameter.WEIGHTED_SLOPE.getName(false))) {
      setSlope(value);
    } else if(parameter.equals(SnyderParameter.PERCENT_CHANNEL.getName(false))) {
      setChannelization(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + parameter);
    }
  }
}
