/*
 * Base listener for a SettlingModel. The constructor registers it with the owner, the two
 * callbacks do nothing until overridden, and detach unregisters it and clears the owner, so a
 * second detach does nothing.
 */
package hms.model.basin.erosion;

public class SettlingListener implements Detachable {

  private SettlingModel owner;

  public SettlingListener(SettlingModel owner) {
    this.owner = owner;
    this.owner.addListener(this);
  }

  @Override
  public void detach() {
    if (owner != null) {
      owner.removeListener(this);
      owner = null;
    }
  }

  public void onFallVelocityMethodChanged(FallVelocityMethod method) {
    // Override in sub-classes.
  }

  public void onHinderedSettlingChanged(SettlingVelocityBase method) {
    // Override in sub-classes.
  }

}
