package hms.model.basin.erosion;

import hms.ParameterValue;

/**
 * Subclass of <code>RouterListener</code> that specializes in listening for changes in the settings associated with a SedimentRouter.
 *
 */
public class SedimentRouterListener extends RouterListener {

  /**
   * Public constructor
   *
   * @param router           SedimentRouter that this listener is supposed to listen to.
   */
  public SedimentRouterListener(SedimentRouter router) {
    // Callbacks default to empty. The array callback carries the router's own objects, while the
    // single-index callback carries a copy.
    super(router);
  }

  /**
   * Called when any of the retention times in the array of retention times changes.
   */
  public void onRetentionTimesChanged(ParameterValue[] pvArray) {
  }

  /**
   * Called when a specific retention time is changed.
   *
   * @param index Index of the changed retention time
   * @param pv A copy of the new value
   */
  public void onRetentionTimeChanged(int index, ParameterValue pv) {
  }

}
