package hms.gui.observed;

import java.awt.Component;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Window;

/**
 * Focus traversal policy that gives no component the initial focus.
 */
class InitialFocusPolicy extends DefaultFocusTraversalPolicy {

  final ObservedDataFrame owner;

  InitialFocusPolicy(ObservedDataFrame owner) {
    this.owner = owner;
  }

  /**
   * Returning null leaves focus unassigned when the window opens. Traversal otherwise behaves as
   * the default.
   */
  @Override
  public Component getInitialComponent(Window w) {
    return null;
  }
}
