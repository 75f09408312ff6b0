package hms.model;

import hms.ParameterValue;
import hms.geo.Angle;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base listener for element change notifications. It attaches itself to an element on construction; all callbacks do nothing by
 * default and are meant to be overridden.
 */
public class ElementListener {

    /**
     * Set by the constructor and cleared by detach. A detached listener returns null here and no
     * longer receives callbacks from that element.
     */
    protected ModelElement owner;

    /**
     * Construct a listener attached to an element.
     *
     * @param element an element that will notify this listener for various changes
     */
    public ElementListener(ModelElement element) {
      // Registration happens during construction, so a null element throws here and the listener
      // is never created.
      this.owner = element;
      this.owner.addListener(this);
    }


    /**
     * Detach listener from element.
     */
    public void detach() {
      Logger logger = Logger.getLogger(ElementListener.class.getName());

      try {
        // The owner is cleared after removal, so a second detach does nothing. dispose calls this
        // while holding the element's listener lock.
        if (this.owner != null) {
          this.owner.removeListener(this);
          this.owner = null;
        }
      } catch (NullPointerException npe) {
        logger.log(Level.WARNING, npe, npe::getMessage);
      }
    }


    /**
     * Delivers the element's present name again, so that a listener that keeps a copy of it pulls
     * the current value. A detached listener does nothing.
     */
    public void refresh() {
      if (this.owner != null) {
        onNameChanged(this.owner.getName(), this.owner.getName());
      }
    }

    /**
     * Gets the owner.
     *
     * @return the owner
     */
    public ModelElement getOwner() {
      return owner;
    }


    /**
     * On name changed.
     *
     * @param oldName the old name
     * @param newName the new name
     */
    public void onNameChanged(String oldName, String newName) {
    }


    /**
     * On description changed.
     *
     * @param description the description
     */
    public void onDescriptionChanged(String description) {
    }


    /**
     * On time changed.
     *
     * @param dateTime the date time
     */
    public void onTimeChanged(ZonedDateTime dateTime) {
    }


    /**
     * On refresh.
     */
    public void onRefresh() {
    }


    /**
     * On value changed.
     *
     * @param parameter the parameter
     */
    public void onValueChanged(Parameter<?> parameter) {
    }


    /**
     * On schematic changed.
     *
     * @param schematicProperties the schematic properties
     */
    public void onSchematicChanged(CanvasPosition schematicProperties) {
    }


    /**
     * On location changed.
     *
     * @param latitude the latitude
     * @param longitude the longitude
     */
    public void onLocationChanged(Angle latitude, Angle longitude) {
    }


    /**
     * On model changed.
     */
    public void onModelChanged() {
    }


    /**
     * On number changed.
     *
     * @param number the number
     */
    public void onNumberChanged(int number) {
    }


    /**
     * On notified.
     *
     * @param fromListener the from listener
     */
    public void onNotified(boolean fromListener) {
    }


    /**
     * On elevation changed.
     *
     * @param elevation the elevation
     */
    public void onElevationChanged(ParameterValue elevation) {
    }
}
