package hms.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import hec.heclib.util.HecDouble;

import hms.EmptyCheck;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.geo.Angle;
import hms.geo.AngleOwner;
import hms.model.data.DataPaths;
import hms.model.data.TextSize;
import hms.model.project.ElementType;
import hms.model.project.ProgressTracker;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a common base class for all model elements.
 */
@JsonInclude(value = Include.CUSTOM,
             valueFilter = EmptyCheck.class)
public abstract class ModelElement implements AngleOwner {

    /**
     * Name of this element.
     */
    private String name;

    /**
     * Descriptive text associated with this element.
     */
    protected String description;

    /**
     * Identifier number for this element.
     */
    protected int number;

    /**
     * The latitude.
     */
    protected Angle latitude;

    /**
     * The longitude.
     */
    protected Angle longitude;

    /**
     * Elevation of the element.
     */
    private ParameterValue elevation;

    /**
     * The schematic properties.
     */
    protected CanvasPosition schematicProperties;

    /**
     * Last modified date and time for this element.
     */
    private ZonedDateTime lastModified;

    /**
     * Notification of updates enabled.
     */
    private boolean notifyEnabled;

    /**
     * Shared by every element. Once checkFailed is set, checkAndWarn reports nothing more until it
     * is reset to false.
     */
    protected static boolean checkEnabled = false;
    protected static boolean checkFailed = false;

    /**
     * Per element. Listeners hear onNotified from warnOnce only once until clearWarned resets
     * this.
     */
    protected boolean warned = false;

    /**
     * List of listeners.
     */
    protected final List<ElementListener> listeners;

    /**
     * A tracker for the project updating.
     */
    private ProgressTracker project;


    /**
     * Constructor.
     */
    public ModelElement(String name, int number, double xSchematic, double ySchematic, double xLabelSchematic,
        double yLabelSchematic) {
      this.name = name;
      this.description = "";
      this.number = number;
      // The schematic position and angles are created with this element as owner. The listener
      // list is created only after them.
      setSchematicProperties(xSchematic, ySchematic, xLabelSchematic, yLabelSchematic);
      latitude = new Angle(this);
      longitude = new Angle(this);
      elevation = new ParameterValue(ParameterKind.ELEVATION);
      lastModified = ZonedDateTime.now();
      notifyEnabled = true;

      listeners = new ArrayList<>();
      project = null;
    }


    /**
     * Copy constructor.
     *
     * @param modelElement the modelelement
     */
    public ModelElement(ModelElement modelElement) {
      // A copy starts with notification disabled, so touch and refresh do nothing and lastModified
      // keeps the source's value until setNotifyEnabled(true). Listeners are never copied.
      notifyEnabled = false;
      // A null source yields an empty name, number 0, a zero schematic position and the current
      // time.
      if (modelElement != null) {
        name = modelElement.getName();
        description = modelElement.getDescription();
        number = modelElement.number;
        setSchematicProperties(modelElement.getSchematicProperties());
        // Location and elevation are new objects owned by this copy, so edits never reach the
        // source element.
        latitude = new Angle(this, modelElement.getLatitude());
        longitude = new Angle(this, modelElement.getLongitude());
        elevation = new ParameterValue(modelElement.getElevation());
        lastModified = modelElement.lastModified;
      } else {
        name = "";
        description =  new String();
        setSchematicProperties(0, 0, 0, 0);
        latitude = new Angle(this);
        longitude = new Angle(this);
        elevation = new ParameterValue(ParameterKind.ELEVATION);
        lastModified = ZonedDateTime.now();
      }

      listeners = new ArrayList<>();
      project = null;
    }


    protected void setSchematicProperties(double xSchematic, double ySchematic, double xLabelSchematic, double yLabelSchematic) {
      schematicProperties = new CanvasPosition(this, xSchematic, ySchematic, xLabelSchematic, yLabelSchematic);
    }


    protected void setSchematicProperties(CanvasPosition schematicProperties) {
      // A new CanvasPosition owned by this element is always built, so two elements never share
      // one position object.
      this.schematicProperties = new CanvasPosition(this, schematicProperties);
    }


    /**
     * Copying under the lock lets callbacks add or remove listeners without disturbing the
     * iteration. It also keeps callbacks from running while the list is locked.
     */
    protected List<ElementListener> snapshotListeners() {
      synchronized (listeners) {
        return new ArrayList<>(listeners);
      }
    }

    /**
     * Disposes of all references in fields of this object so that it is ready for the garbage collector.
     */
    public void dispose() {
      // detach removes the listener from this list, so iteration runs over a copy. The lock is
      // reentrant, which lets detach's removeListener call succeed on this thread.
      if (listeners != null && listeners.size() > 0) {
        synchronized (listeners) {
          List<ElementListener> listenerList = new ArrayList<>(listeners);
          for (ElementListener tempListener : listenerList) {
            tempListener.detach();
          }
          listeners.clear();
          listenerList = null;
        }
      }

      // After dispose, print and the location and schematic notifications reach null fields.
      // Elevation and the name are kept.
      schematicProperties = null;
      latitude = null;
      longitude = null;
      project = null;
    }


    /**
     * Sets the name of this element.
     *
     * @param name the element name
     */
    public void setName(String name) {
      // Names that the DataPaths name matcher treats as equal cause no change and no notification.
      if ((this.name != null) && (name != null) && DataPaths.getNameMatcher().equals(this.name, name)) {
        return;
      }
      int maxLength = TextSize.NAME.getMaxLength();
      if ((name != null) && (name.length() > maxLength)) {
        // Warning 10250 carries the name and the limit. The name is then shortened before it is
        // stored.
        ErrorProcessor.notifyError(10250, new Object[] { name, Integer.toString(TextSize.NAME.getMaxLength()) },
            ErrorLevel.WARNING,
            ErrorDestination.DISPLAYLIST);
        name = name.substring(0, maxLength);
      }
      String oldName = this.name;
      this.name = name;
      notifyNameChanged(oldName, name);
    }


    /**
     * Sets the element description.
     *
     * @param description the element description
     */
    public void setDescription(String description) {
      if ((this.description != null) && (description != null) && DataPaths.getNameMatcher().equals(this.description, description)) {
        return;
      }
      this.description = description;
      notifyDescriptionChanged(description);
    }


    /**
     * Sets the element elevation.
     *
     * @param elevation the element elevation
     * @return the status of the value update
     */
    public synchronized int setElevation(HecDouble elevation) {
      // An unchanged elevation returns 0 without any notification. Otherwise the status comes from
      // ParameterValue.setValue.
      if (this.elevation.getValue().equals(elevation)) {
        return 0;
      }
      int status = this.elevation.setValue(elevation);
      notifyElevationChanged(this.elevation);
      return status;
    }


    /**
     * Sets the number associated with this element.
     *
     * @param number the number for this element
     */
    public void setNumber(int number) {
      if (this.number == number) {
        return;
      }
      this.number = number;

      notifyNumberChanged(this.number);
    }


    /**
     * Returns the number assigned to this element.
     *
     * @return the element number
     */
    public int getNumber() {
      return this.number;
    }


    /**
     * Sets the check failed.
     *
     * @param checkFailed the new check failed
     */
    public static void setCheckFailed(boolean checkFailed) {
      ModelElement.checkFailed = checkFailed;
    }


    /**
     * Clear warned.
     */
    public void clearWarned() {
      warned = false;
    }


    /**
     * Returns the name associated with this element.
     *
     * @return the element name
     */
    @JsonGetter
    public String getName() {
      return name;
    }

    @JsonIgnore
    public String getEscapedName() {
      return StringUtil.escape(getName());
    }

    /**
     * Returns the description assigned to this element.
     *
     * @return the element description
     */
    public String getDescription() {
      return description;
    }


    /**
     * Gets the schematic properties.
     *
     * @return the schematic properties
     */
    @JsonGetter("schematicProperties")
    public CanvasPosition getSchematicProperties() {
      return schematicProperties;
    }


    /**
     * Gets the check enabled.
     *
     * @return the check enabled
     */
    public static boolean isCheckEnabled() {
      return checkEnabled;
    }


    /**
     * Gets the check failed.
     *
     * @return the check failed
     */
    public static boolean isCheckFailed() {
      return checkFailed;
    }


    /**
     * Gets the latitude.
     *
     * @return the latitude
     */
    @JsonGetter("latitude")
    public Angle getLatitude() {
      return latitude;
    }


    /**
     * Gets the longitude.
     *
     * @return the longitude
     */
    @JsonGetter("longitude")
    public Angle getLongitude() {
      return longitude;
    }


    /**
     * Returns the element elevation.
     *
     * @return the element elevation
     */
    public synchronized ParameterValue getElevation() {
      return elevation;
    }


    /**
     * Returns the category of this element.
     *
     * @return element category
     */
    public ElementType getCategory() {
      return ElementType.UNSPECIFIED;
    }


    /**
     * Gets the category name.
     *
     * @return the category name
     */
    public String getCategoryName() {
      return getCategory().toString();
    }


    @Override
    public boolean equals(Object obj) {
      // Elements are equal when their names match under the name matcher and their categories are
      // equal. A non-element argument or a null name gives false and a logged warning.
      Logger logger = Logger.getLogger(ModelElement.class.getName());

      if (obj == null) {
        return false;
      }

      try {
        ModelElement element = (ModelElement) obj;
        if (!DataPaths.getNameMatcher().equals(getName(), element.getName())) {
          return false;
        }
        if (!getCategory().equals(element.getCategory())) {
          return false;
        }
      } catch (NullPointerException npe) {
        logger.log(Level.WARNING, npe, npe::getMessage);
        return false;
      } catch (ClassCastException cce) {
        logger.log(Level.WARNING, cce, cce::getMessage);
        return false;
      }

      return true;
    }


    /**
     * Forces the last modified time for this element to the current time (unless notifyEnabled is false). Only forces listeners to be
     * notified of changes through the onTimeChanged invocation.
     */
    public void touch() {
      // With notification disabled, lastModified stays as it is and no listener is told.
      if (!notifyEnabled) {
        return;
      }

      lastModified = ZonedDateTime.now();

      // Tell listeners to process date/time update.
      List<ElementListener> listenerList = null;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onTimeChanged(lastModified);
      }

      return;
    }


    /**
     * Attempt to update last modified date. If property is newer than last modified date, update actual last modified date. Notify
     * listeners of successful updates.
     *
     * @param dateTime The property date/time.
     * @return True if property was successfully set. False if property was not set (e.g., property too old).
     */
    public boolean updateLastModified(ZonedDateTime dateTime) {
      // Unlike touch, this ignores notifyEnabled. A missing date becomes the current time, and an
      // equal timestamp is accepted because isBefore is strict.
      if (DateTimes.isMissing(dateTime)) {
        dateTime = ZonedDateTime.now();
      } else if (dateTime.isBefore(lastModified)) {
        return false;
      }

      lastModified = dateTime;

      // Tell listeners to process date/time update.
      List<ElementListener> listenerList = null;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onTimeChanged(lastModified);
      }

      return true;
    }


    /**
     * Sends a refresh (data changed) message to all listeners.
     */
    public void refresh() {
      if (!notifyEnabled) {
        return;
      }

      List<ElementListener> listenerList = null;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onRefresh();
      }
    }


    /**
     * Sets the last modified date for this element.
     *
     * @param dateTime The new last modified date and time.
     */
    public void setLastModified(ZonedDateTime dateTime) {
      // No listener is notified and no ordering check is made.
      lastModified = dateTime;
    }


    /**
     * Turns on/off update notification.
     *
     * @param enabled if set to false update notification is turned off, otherwise on.
     */
    public void setNotifyEnabled(boolean enabled) {
      notifyEnabled = enabled;
    }


    /**
     * Gets the last modified ZonedDateTime associated with this object.
     *
     * @return Last modified date.
     */
    public ZonedDateTime getLastModified() {
      return lastModified;
    }


    @Override
    public int hashCode() {
      // Combines name and category with the 17/31 scheme. A null name throws here.
      int seed = 17;
      seed = 31 * seed + getName().hashCode();
      seed = 31 * seed + getCategory().hashCode();
      return seed;
    }


    /**
     * Prints basic information about the element.
     *
     * @param out the output writer
     */
    public void print(PrintWriter out) {
      out.println(getCategory().toString() + ": " + getName());
      if (description.length() > 0) {
        out.println("     Description: " + description);
      }

      ZonedDateTime dateTime = getLastModified();
      if (DateTimes.isValid(dateTime)) {
        // Dates are printed in UTC whatever zone was stored. Elevation is shown to two decimals.
        ZonedDateTime utcDateTime = DateTimes.toUtc(dateTime);
        out.println("     Last Modified Date: " + DateTimes.formatDate(utcDateTime));
        out.println("     Last Modified Time: " + DateTimes.formatTime(utcDateTime));
      }
      if (latitude.hasValue()) {
        out.println("     Latitude Degrees:  " + latitude.getDegrees());
      }
      if (longitude.hasValue()) {
        out.println("     Longitude Degrees: " + longitude.getDegrees());
      }
      if (elevation.isDefined()) {
        out.println("     Elevation: " + elevation.format(2));
      }

      schematicProperties.writeDescription(out);

      return;
    }


    /**
     * Apply property settings to this element.
     *
     * @param parameters the parameters
     */
    public void applyProperties(List<ParameterLine> parameters) {
      ParameterValue elev = new ParameterValue();
      DateFields dateParts = DateFields.create();
      boolean foundDescription = false;

      for (ParameterLine line : parameters) {
        // Lines marked done are consumed and skipped by later readers of the same list. A line
        // with an empty value stays unconsumed.
        if (line.done) {
          continue;
        }

        // A line with a missing or empty key is consumed without effect.
        if (line.key == null || line.key.length() < 1) {
          line.done = true;
          continue;
        }

        // Only the first non-empty description is applied. Later description lines stay
        // unconsumed.
        if (line.key.compareToIgnoreCase("description") == 0 && !foundDescription) {
          if (line.value != null && line.value.length() > 0) {
            setDescription(line.value);
            line.done = true;
            foundDescription = true;
          }
        } else if (line.key.compareToIgnoreCase("lastmodifieddate") == 0) {
          if (line.value != null && line.value.length() > 0) {
            dateParts.setDate(line.value);
            line.done = true;
          }
        } else if (line.key.compareToIgnoreCase("lastmodifiedtime") == 0) {
          if (line.value != null && line.value.length() > 0) {
            dateParts.setTime(line.value);
            line.done = true;
          }
        } else if (line.key.compareToIgnoreCase("latitude") == 0) {
          if (line.value != null && line.value.length() > 0) {
            long longValue;
            // The plain latitude and longitude keys take a packed long, while the degrees keys
            // take a decimal. Malformed numbers throw NumberFormatException to the caller.
            longValue = Long.parseLong(line.value);
            this.getLatitude().setFromPacked(longValue);
            line.done = true;
          }
        } else if (line.key.compareToIgnoreCase("latitudedegrees") == 0) {
          if (line.value != null && line.value.length() > 0) {
            double dblValue;
            dblValue = Double.parseDouble(line.value);
            this.getLatitude().setDegrees(dblValue);
            line.done = true;
          }
        } else if (line.key.compareToIgnoreCase("longitude") == 0) {
          if (line.value != null && line.value.length() > 0) {
            long longValue;
            longValue = Long.parseLong(line.value);
            this.getLongitude().setFromPacked(longValue);
            line.done = true;
          }
        } else if (line.key.compareToIgnoreCase("longitudedegrees") == 0) {
          if (line.value != null && line.value.length() > 0) {
            double dblValue;
            dblValue = Double.parseDouble(line.value);
            this.getLongitude().setDegrees(dblValue);
            line.done = true;
          }
        } else if (line.key.equalsIgnoreCase("Elevation")) {
          if (line.value != null && line.value.length() > 0) {
            elev.setValue(line.value, 2);
            this.setElevation(elev.getValue());
            line.done = true;
          }
        } else if (line.key.compareToIgnoreCase("end") == 0) {
          // "end" is consumed and stops the loop. A land-surface-point key stops the loop without
          // being consumed, so a following reader still sees it.
          line.done = true;
          break;
        } else if (line.key.equalsIgnoreCase(ElementType.LAND_SURFACE_POINT.toString())) {
          break;
        }
        // Schematic properties are read from the whole list on each pass through the loop.
        getSchematicProperties().readProperties(parameters);
      }

      // lastModified changes only when both a date and a time were read, and no listener is
      // notified.
      if (dateParts.isComplete()) {
        setLastModified(DateTimes.parseZonedDateTime(dateParts.combine()));
      }

      return;
    }


    /**
     * Adds the given listener to this element.
     *
     * @param listener the listener to add
     */
    public void addListener(ElementListener listener) {
      synchronized (listeners) {
        listeners.add(listener);
      }
    }


    /**
     * Removes the given listener from this element.
     *
     * @param listener the listener to remove
     */
    public void removeListener(ElementListener listener) {
      synchronized (listeners) {
        listeners.remove(listener);
      }
    }


    /**
     * All listeners adjust their schematic properties when called.
     */
    public void notifySchematicChanged() {
      touch();

      List<ElementListener> listenerList;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onSchematicChanged(schematicProperties);
      }
    }


    /**
     * All listeners adjust their location when called.
     */
    @Override
    public void angleChanged() {
      touch();

      List<ElementListener> listenerList;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onLocationChanged(latitude, longitude);
      }
    }


    /**
     * All listeners are told that the model changed.
     */
    public void notifyModelChanged() {
      touch();

      List<ElementListener> listenerList;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onModelChanged();
      }
    }


    /**
     * All listeners adjust elevation when called.
     *
     * @param value the elevation value
     */
    private void notifyElevationChanged(ParameterValue value) {
      touch();

      // Callbacks run while this element's monitor is still held by setElevation, so a listener
      // calling another synchronized method here does not block on the same thread.
      for (ElementListener tempListener : snapshotListeners()) {
        tempListener.onElevationChanged(value);
      }
    }


    /**
     * All listeners adjust name when called.
     *
     * @param oldName the original name
     * @param newName the new name
     */
    private void notifyNameChanged(String oldName, String newName) {
      // touch comes first, so listeners see onTimeChanged before the specific change. touch is
      // skipped when notification is disabled, but the specific callbacks below still fire.
      touch();

      List<ElementListener> listenerList;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onNameChanged(oldName, newName);
      }
    }


    /**
     * All listeners adjust description when called.
     *
     * @param description the description
     */
    private void notifyDescriptionChanged(String description) {
      touch();

      List<ElementListener> listenerList;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onDescriptionChanged(description);
      }
    }


    /**
     * All listeners adjust number when called.
     *
     * @param number the number
     */
    private void notifyNumberChanged(int number) {
      touch();

      List<ElementListener> listenerList;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onNumberChanged(number);
      }
    }


    /**
     * Warn once.
     *
     * @param fromListener the from listener
     */
    protected void warnOnce(boolean fromListener) {
      if (!fromListener) {
        // Note 10251 is issued on every call not made from a listener, even after warned is set.
        ErrorProcessor.notifyError(10251,
            new Object[] { this.getName() },
            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
      }
      if (warned) {
        return;
      }
      warned = true;

      List<ElementListener> listenerList;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onNotified(fromListener);
      }
    }


    /**
     * Notify loaded.
     */
    protected void notifyLoaded() {
      // The progress tracker is advanced only when one is attached.
      if (project != null) {
        project.incrementPrimary();
      }

      List<ElementListener> listenerList;
      synchronized (listeners) {
        listenerList = new ArrayList<>(listeners);
      }
      for (ElementListener tempListener : listenerList) {
        tempListener.onNotified(true);
      }
    }


    /**
     * Reports the first failed check when checking is enabled.
     *
     * @return true if checking is enabled
     */
    public boolean checkAndWarn() {
      // The first element checked while checking is enabled reports note 10252. Every call returns
      // true while checking stays enabled.
      if (isCheckEnabled()) {
        if (!isCheckFailed()) {
          ErrorProcessor.notifyError(10252, new Object[] { this.getName() },
              ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
          setCheckFailed(true);
        }
        return true;
      }
      return false;
    }

}
