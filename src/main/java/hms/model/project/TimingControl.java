/*
 * Holds a named simulation time window made of start and end date-times, an integer interval and
 * an optional time zone, and tells observers as each part changes. The text setters parse the date
 * and time halves separately and merge them into one stored LocalDateTime, so a date and a time
 * can arrive in either order. Every change that is not skipped calls modelModified, then passes
 * the new value to each TimingControlListener among the observers. load reads the name and
 * description itself and lets ControlFileLoader fill in the rest, save writes the values back as
 * keyed lines ending with "End:", and createSnapshot copies them into a TimeWindow.
 */
package hms.model.project;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelBase;
import hms.model.ModelObserver;
import hms.model.data.DataStore;
import hms.model.data.NameSorter;
import hms.model.text.HmsTextFiles;
import hms.util.ControlFileLoader;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds the information for a single Timing Control, which is associated
 * with a model run.
 */
public class TimingControl extends ModelBase implements Comparable {

   /**
    * The interval starts at 0, which setTimeInterval treats as holding no valid interval, so
    * setting the first real value refreshes no runs.
    */
   public TimingControl(String s) {
      super(s);
      timeInterval = 0;
   }
   
   /**
    * The zone is cloned, so later changes to the caller's TimeZone object do not reach this
    * control; a null zone leaves it unset.
    */
   public TimingControl(String s, TimeZone tz) {
      this(s);
      if (tz != null)
         timeZone = (TimeZone)tz.clone();
   }
   
   /**
    * The zone is cloned; the date-times can be shared because LocalDateTime is immutable.
    */
   public TimingControl(TimingControl tc) {
      super(tc);
      if (tc.getTimeZone() != null)
         timeZone = (TimeZone)tc.getTimeZone().clone();
      startDateTime = tc.startDateTime;
      endDateTime = tc.endDateTime;
      timeInterval = tc.timeInterval;
      fileName = tc.getFileName();
   }
   
   /**
    * Compare time controls by their names.
    * @param tc
    * @return Less than 0 if the name of this time control is less than the time control tc,
    * 0 if this time control has the same name as tc, and greater than 0 otherwise.
    */
   public int compareByName(TimingControl tc) {
      String name1 = this.name();
      String name2 = tc.name();
      return NameSorter.getComparator().compare(name1, name2);
   }
   
   /**
    * Returns null when the file cannot be opened or when ControlFileLoader reports a negative
    * status. The file is read twice: once here for the Control and Description keys, then in full
    * by the loader through its absolute path.
    */
   static public TimingControl load(String filePath) {
      TimingControl ret = null;
      File file = new File(filePath);
      BufferedReader reader = null;
      try {
         reader = HmsTextFiles.openReader(file);
      } catch (IOException e) {
         return ret;
      }
      
      List<ParameterLine> list = new ArrayList<ParameterLine>(10);
      StringUtil.parseLines(reader, list, false, false);
      
      String name = null;
      String description = null;
      // The scan stops once both keys are found. A missing description becomes "", because save
      // calls description.length().
      for (ParameterLine parameterLine : list) {
         if (parameterLine.key.equalsIgnoreCase("Control"))
            name = parameterLine.value;
         else if (parameterLine.key.equalsIgnoreCase("Description"))
            description = parameterLine.value;
         if (name != null && description != null)
            break;
      }
      if (description == null)
         description = "";
      
      // The reader is closed before the loader opens the same file again.
      try {
          reader.close();
      } catch (IOException e) {
          Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
      }
      
      TimingControl tc = new TimingControl(name);
      tc.setDescription(description);
      tc.setFileName(file.getName());
      // A negative result means loading failed, so the partly built control releases its
      // references and null is returned.
      if (new ControlFileLoader().loadControl(file.getAbsolutePath(), tc) < 0) {
          try {
              tc.releaseReferences();
              tc = null;
          } catch (NullPointerException ex) {
              Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
          }
      }
      
      ret = tc;
      
      return ret;
   }
   
   public void setStartDateTime(LocalDateTime val) {
      if (startDateTime != null && startDateTime.isEqual(val))
         return;
      startDateTime = val;
      notifyStartDateTimeChanged();
   }
   
   /**
    * An unchanged time is skipped unless the text begins with "24". Then, if a date is already
    * held and the parsed time lands at hour 0, the date moves forward a day: text that parses to
    * midnight on the 5th becomes 00:00 on the 6th. With no date yet, the epoch branch applies and
    * there is no roll.
    */
   public void setStartTime(String str) {
      LocalTime time = DateTimes.parseTimeFlexible(str);
      if (startDateTime != null && startDateTime.toLocalTime().equals(time) && !str.startsWith("24"))
         return;
      
      // With no date yet, the epoch date holds the time until setStartDate supplies a real date,
      // which keeps this time. A time that fails to parse clears the whole start, as a date does.
      if (time == null)
         startDateTime = null;
      else if (startDateTime == null)
         startDateTime = LocalDateTime.of(LocalDate.EPOCH, time);
      else {
         startDateTime = LocalDateTime.of(startDateTime.toLocalDate(), time);
         if (str.startsWith("24") && startDateTime.getHour() == 0)
            startDateTime = startDateTime.plusDays(1L);
      }
      
      notifyStartDateTimeChanged();
   }
   
   /**
    * A date that fails to parse clears the whole start, including any time already set. A time set
    * earlier is kept: 06:00 held on the epoch date, followed by 1 March 2020, gives
    * 2020-03-01T06:00. With no time yet, the result is midnight.
    */
   public void setStartDate(String str) {
      LocalDate date = DateTimes.parseDateFlexible(str);
      if (startDateTime != null && date != null) {
         if (startDateTime.toLocalDate().isEqual(date))
            return;
      }
      
      if (date != null) {
         if (startDateTime == null)
            startDateTime = date.atStartOfDay();
         else
            startDateTime = LocalDateTime.of(date, startDateTime.toLocalTime());
      } else
         startDateTime = null;
      
      notifyStartDateTimeChanged();
   }
   
   public void setEndDateTime(LocalDateTime val) {
      if (endDateTime != null && endDateTime.isEqual(val))
         return;
      endDateTime = val;
      notifyEndDateTimeChanged();
   }
   
   /**
    * Mirrors setStartTime for the end value, including the one-day roll for text beginning with
    * "24" when the result is at hour 0.
    */
   public void setEndTime(String str) {
      LocalTime time = DateTimes.parseTimeFlexible(str);
      if (endDateTime != null && endDateTime.toLocalTime().equals(time) && !str.startsWith("24"))
         return;
      
      if (time == null)
         endDateTime = null;
      else if (endDateTime == null)
         endDateTime = LocalDateTime.of(LocalDate.EPOCH, time);
      else {
         endDateTime = LocalDateTime.of(endDateTime.toLocalDate(), time);
         if (str.startsWith("24") && endDateTime.getHour() == 0)
            endDateTime = endDateTime.plusDays(1L);
      }
      
      notifyEndDateTimeChanged();
   }
   
   /**
    * Mirrors setStartDate: a date that fails to parse clears the whole end, and a time held
    * earlier is kept.
    */
   public void setEndDate(String str) {
      LocalDate date = DateTimes.parseDateFlexible(str);
      if (endDateTime != null && date != null) {
         if (endDateTime.toLocalDate().isEqual(date))
            return;
      }
      
      if (date != null) {
         if (endDateTime == null)
            endDateTime = date.atStartOfDay();
         else
            endDateTime = LocalDateTime.of(date, endDateTime.toLocalTime());
      } else
         endDateTime = null;
      
      notifyEndDateTimeChanged();
   }
   
   /**
    * Runs are refreshed while the old interval is still stored. An old value of 0 or below skips
    * the refresh.
    */
   public void setTimeInterval(int val) {
      if (timeInterval == val)
         return;
      // If we are overwriting a valid interval, first refresh runs using
      // this timing control.
      if (timeInterval > 0)
         refreshRunsNamed();
      
      timeInterval = val;
      notifyIntervalChanged();
   }
   
   /**
    * When no zone is held, any call stores its argument and notifies, even a call with null.
    */
   public synchronized void setTimeZone(TimeZone tz) {
      if (timeZone != null && timeZone.equals(tz))
         return;
      timeZone = tz;
      notifyTimeZoneChanged(timeZone);
   }
   
   public synchronized LocalDateTime getStartDateTime() {
      return startDateTime;
   }
   
   public synchronized LocalDateTime getEndDateTime() {
      return endDateTime;
   }
   
   public synchronized int getTimeInterval() {
      return timeInterval;
   }
   
   /**
    * Private, so outside this class the zone is read only through the TimeWindow from
    * createSnapshot.
    */
   private synchronized TimeZone getTimeZone() {
      return timeZone;
   }
   
   /**
    * Both overrides return the fixed DateTimes.minDateTime, whatever has changed on this control.
    */
   @Override
   public ZonedDateTime getLastComponentModifiedTime() {
      return DateTimes.minDateTime;
   }

   @Override
   public ZonedDateTime getLastDependentModifiedTime() {
      return DateTimes.minDateTime;
   }
   
   public void setFileName(String file) {
      fileName = file;
   }
   
   public String getFileName() {
      return fileName;
   }

   /**
    * Returns 0 on success and also when saving is not permitted (warning 10215). Returns -1 when
    * the file is not writable (10953) or a write fails (10954). If creating a missing file fails,
    * the error is only logged, and the canWrite check then reports it.
    */
   public int save(String precipPathName) {
      if (!savePermitted()) {
         ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         return 0;
      }
      int iRet = 0;
      File f = new File(precipPathName);
      if (!f.exists()) {
         try {
            f.createNewFile();
         } catch (IOException e) {
             Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
         }
      }
      if (!f.canWrite()) {
         Object[] oa = new Object[1];
         oa[0] = precipPathName;
         ErrorProcessor.notifyError(10953, oa, ErrorLevel.ERROR,
               ErrorDestination.DISPLAYLIST);
         return -1;
      }
      
      PrintWriter writer = null;
      try {
         writer = new PrintWriter(new FileWriter(f));
         writer.println("Control: " + this.name);
         // An empty description is left out, and load turns its absence back into "".
         if (description.length() > 0)
            writer.println("     Description: " + description);
         // Base-class values are written between the description and the version lines.
         super.saveValues(writer);
         writer.println("     Version: " + AppVersion.getVersionString(3));
         TimeZone tz = getTimeZone();
         if (tz != null) {
            writer.println("     Time Zone ID: " + tz.getID());
            // getRawOffset is in milliseconds and leaves out daylight saving.
            writer.println("     Time Zone GMT Offset: " + tz.getRawOffset());
         }
         if (startDateTime != null) {
            writer.println("     Start Date: " + DateTimes.formatDateTimeLocal(startDateTime));
            writer.println("     Start Time: " + DateTimes.formatHourMinute(startDateTime));
         }
         if (endDateTime != null) {
            writer.println("     End Date: " + DateTimes.formatDateTimeLocal(endDateTime));
            writer.println("     End Time: " + DateTimes.formatHourMinute(endDateTime));
         }
         // Integer.MIN_VALUE counts as unset and is left out; the default 0 is still written.
         if (timeInterval != Integer.MIN_VALUE) {
            writer.println("     Time Interval: " + timeInterval);
         }
         writer.println("End:");
         // PrintWriter hides write errors, so checkError turns a failed write into an IOException
         // that goes down the same reporting path.
         if (writer.checkError())
            throw new IOException("Error writing " + precipPathName);
      } catch (IOException e) {
         System.out.println("File IO Exception: " + precipPathName);
         System.out.println(e.getMessage());
         e.printStackTrace();
         Object[] oa = new Object[1];
         oa[0] = precipPathName;
         ErrorProcessor.notifyError(10954, oa, ErrorLevel.ERROR,
               ErrorDestination.DISPLAYLIST);
         iRet = -1;
      } finally {
         if (writer != null)
            writer.close();
      }
      return iRet;
   }
   
   /**
    * Refresh any runs in the run manager that use this time control.
    */
   private void refreshRunsNamed() {
      // Names are matched ignoring case, so a run whose control name differs only in case is
      // refreshed too.
      for (SimulationRun run : DataStore.getProject().getRunManager().getRuns()) {
         if (name.compareToIgnoreCase(run.getControlName()) == 0)
            run.refresh();
      }
   }
   
   /**
    * Notify observers that the start date/time has changed.
    */
   private void notifyStartDateTimeChanged() {
      modelModified();
      List<ModelObserver> list = null;
      // The observer list is copied under its lock, so callbacks run without holding the lock and
      // can attach or detach observers without disturbing the loop. Observers that are not
      // TimingControlListener are skipped.
      synchronized (observers) {
         list = new ArrayList<ModelObserver>(observers);
      }
      list.stream()
          .filter(TimingControlListener.class::isInstance)
          .map(TimingControlListener.class::cast)
          .forEach(tracker -> tracker.onStartDateTimeChanged(startDateTime));
   }
   
   /**
    * Notify observers that the end date/time has changed.
    */
   private void notifyEndDateTimeChanged() {
      modelModified();
      List<ModelObserver> list = null;
      synchronized (observers) {
         list = new ArrayList<ModelObserver>(observers);
      }
      list.stream()
          .filter(TimingControlListener.class::isInstance)
          .map(TimingControlListener.class::cast)
          .forEach(tracker -> tracker.onEndDateTimeChanged(endDateTime));
   }
   
   /**
    * Notify observers that the time interval has changed.
    */
   private void notifyIntervalChanged() {
      modelModified();
      List<ModelObserver> list = null;
      synchronized (observers) {
         list = new ArrayList<ModelObserver>(observers);
      }
      list.stream()
          .filter(TimingControlListener.class::isInstance)
          .map(TimingControlListener.class::cast)
          .forEach(tracker -> tracker.onIntervalChanged(timeInterval));
   }
   
   /**
    * Notify observers that the time zone has changed.
    */
   private void notifyTimeZoneChanged(TimeZone tz) {
      modelModified();
      List<ModelObserver> list = null;
      synchronized (observers) {
         list = new ArrayList<ModelObserver>(observers);
      }
      // The zone passed in is sent, which is the value setTimeZone has just stored.
      list.stream().filter(TimingControlListener.class::isInstance).map(TimingControlListener.class::cast)
      .forEach(tracker -> tracker.onTimeZoneChanged(tz));
   }
   /**
    * Create a snapshot of the model at the current state.
    * @return An instance of TimeWindow with the following values initialized: startTime,
    * endTime, timeInterval, and time zone.
    */
   public TimeWindow createSnapshot() {
      // Each value is read through its own synchronized getter.
      TimeWindow snapshot = new TimeWindow(getStartDateTime(), getEndDateTime(), getTimeInterval());
      snapshot.setTimeZone(getTimeZone());
      return snapshot;
   }

   @Override
   public int compareTo(Object otherObject) {
      // The cast throws ClassCastException for any argument that is not a TimingControl.
      TimingControl other = (TimingControl)otherObject;
      return this.compareByName(other);
   }

   /**
    * A null start or end means unset; when only a time has been given, the epoch date fills in for
    * the date.
    */
   private LocalDateTime startDateTime;
   private LocalDateTime endDateTime;
   private int timeInterval;
   private TimeZone timeZone;
   /**
    * Holds only the file's name without its directory, as load sets it from File.getName().
    */
   private String fileName;
}
