/*
 * Adapter for TimingControl change events: every callback does nothing by default, so a subclass
 * overrides only the events it needs. TimingControl calls them after modelModified, each with the
 * value just stored.
 */
package hms.model.project;

import hms.model.ModelObserver;

import java.time.LocalDateTime;
import java.util.TimeZone;

public class TimingControlListener extends ModelObserver {

   public TimingControlListener(TimingControl model) {
      super(model);
   }
   
   @Override
   public void detach() {
      super.detach();
   }
   
   public void onStartDateTimeChanged(LocalDateTime startDateTime) { }
   public void onEndDateTimeChanged(LocalDateTime endDateTime) { }
   public void onIntervalChanged(int interval) { }
   public void onTimeZoneChanged(TimeZone tz) { }
}
