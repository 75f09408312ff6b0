package hms.gui.spillway;

import java.awt.Component;

/**
 * Placeholder editor used for a null or unrecognised gate. It has no components and is never
 * modified.
 */
class EmptyElementEditorPanel extends ElementEditorPanel {

  @Override
  public void dispose() {
    // nothing need clean up
  }

  @Override
  public Component[] getComponents() {
    return new Component[0];
  }

  @Override
  public void reload() {
    // no field to reload
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
    // no field to apply
  }
}
