package hms.gui.k.editors;

import hms.model.basin.snyder.SnyderTransform;
import hms.model.basin.snyder.SnyderTransformListener;

import java.util.List;

/**
 * Copies the reach parameters of a Snyder transform into its table row whenever they change in
 * the transform, keeping the row's other values not yet applied.
 */
class ReachParameterListener extends SnyderTransformListener {

  private final ChangedValueCopier copier;

  /**
   * @param row the row of the transform
   * @param transform the transform followed
   */
  ReachParameterListener(ReachParameterItem row, SnyderTransform transform) {
    super(transform);
    copier = new ChangedValueCopier(List.of(transform::getStreamLength, transform::getCentroidLength,
        transform::getWeightedSlope, transform::getPercentChannel),
        List.of(row::setLength, row::setCentroidLength, row::setSlope, row::setChannelization));
  }

  @Override
  public void refresh() {
    copier.copy();
  }
}
